/*
 * Click handler that hands the AllServices1 activity and the entry's ServiceStatus to
 * AllServices1.openSelectOperator, which does the rest of the work.
 */
package app.click.services;

import android.view.View;

import com.fennotro.data.ServiceStatus;
import com.fennotro.services.AllServices1;

public final class ServiceStatusLongPressListener implements View.OnClickListener {
    public final AllServices1 services;
    public final ServiceStatus status;

    public ServiceStatusLongPressListener(AllServices1 services, ServiceStatus status) {
        this.services = services;
        this.status = status;
    }

    @Override
    public final void onClick(View view) {
        AllServices1.openSelectOperator(services, status);
    }
}
