/*
 * Click handler for one ServiceStatus entry that leaves all handling to the static
 * AllServices1.openSelectOperator, passing the activity along.
 */
package app.click.services;

import android.view.View;

import com.fennotro.data.ServiceStatus;
import com.fennotro.services.AllServices1;

public final class ServiceStatusSelectListener implements View.OnClickListener {
    public final AllServices1 services;
    public final ServiceStatus status;

    public ServiceStatusSelectListener(AllServices1 services, ServiceStatus status) {
        this.services = services;
        this.status = status;
    }

    @Override
    public final void onClick(View view) {
        AllServices1.openSelectOperator(services, status);
    }
}
