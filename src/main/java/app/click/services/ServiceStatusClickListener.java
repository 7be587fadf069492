/*
 * Click handler for a service entry that passes the AllServices1 activity and its ServiceStatus to
 * the static openSelectOperator; the clicked view is not used.
 */
package app.click.services;

import android.view.View;

import com.fennotro.data.ServiceStatus;
import com.fennotro.services.AllServices1;

public final class ServiceStatusClickListener implements View.OnClickListener {
    public final AllServices1 services;
    public final ServiceStatus status;

    public ServiceStatusClickListener(AllServices1 services, ServiceStatus status) {
        this.services = services;
        this.status = status;
    }

    @Override
    public final void onClick(View view) {
        AllServices1.openSelectOperator(services, status);
    }
}
