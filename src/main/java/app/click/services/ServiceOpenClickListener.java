/*
 * Routes a tap on a service entry of AllServices1. Five service ids are tied to a status key in
 * HomeActivity.serviceStatuses: 9 to DMT, 27 to TELDEVIK_DMT, 16 to AePS, 29 to TELDEVIK_AEPS and
 * 28 to MATM. When that key is enabled, MoneyTransferAEPSNew opens with the id as the ServiceID
 * extra. When it is not, the id is stored on the activity and an ApiRequest is sent. Any other id
 * does nothing.
 */
package app.click.services;

import android.content.Intent;
import android.view.View;

import request.ApiRequest;

import com.fennotro.HomeActivity;
import com.fennotro.data.ServiceStatus;
import com.fennotro.money_transfer.MoneyTransferAEPSNew;
import com.fennotro.services.AllServices1;

import java.util.HashMap;

public final class ServiceOpenClickListener implements View.OnClickListener {
    public final AllServices1 services;
    public final ServiceStatus status;

    public ServiceOpenClickListener(AllServices1 services, ServiceStatus status) {
        this.services = services;
        this.status = status;
    }

    @Override
    public final void onClick(View view) {
        Intent intent;
        // Ids are compared as exact strings, so an id such as "09" or " 9" matches none of the
        // branches.
        if (status.getService_id().equals(String.valueOf(9))) {
            if (ServiceStatus.getServiceStatus("DMT", HomeActivity.serviceStatuses)) {
                intent = new Intent(services, MoneyTransferAEPSNew.class);
                intent.putExtra("ServiceID", status.getService_id());
                services.startActivity(intent);
                // Each enabled branch returns here, so the request at the end runs only for a
                // known id whose status check came back false.
                return;
            }
        } else if (status.getService_id().equals(String.valueOf(27))) {
            if (ServiceStatus.getServiceStatus("TELDEVIK_DMT", HomeActivity.serviceStatuses)) {
                intent = new Intent(services, MoneyTransferAEPSNew.class);
                intent.putExtra("ServiceID", status.getService_id());
                services.startActivity(intent);
                return;
            }
        } else if (status.getService_id().equals(String.valueOf(16))) {
            if (ServiceStatus.getServiceStatus("AePS", HomeActivity.serviceStatuses)) {
                intent = new Intent(services, MoneyTransferAEPSNew.class);
                intent.putExtra("ServiceID", status.getService_id());
                services.startActivity(intent);
                return;
            }
        } else if (status.getService_id().equals(String.valueOf(29))) {
            if (ServiceStatus.getServiceStatus("TELDEVIK_AEPS", HomeActivity.serviceStatuses)) {
                intent = new Intent(services, MoneyTransferAEPSNew.class);
                intent.putExtra("ServiceID", status.getService_id());
                services.startActivity(intent);
                return;
            }
        } else {
            // An id outside the five known ones ends the click here, with no screen opened and no
            // request sent.
            if (!status.getService_id().equals(String.valueOf(28))) {
                return;
            }
            if (ServiceStatus.getServiceStatus("MATM", HomeActivity.serviceStatuses)) {
                intent = new Intent(services, MoneyTransferAEPSNew.class);
                intent.putExtra("ServiceID", status.getService_id());
                services.startActivity(intent);
                return;
            }
        }
        // Service not enabled here: remember its id and send the request instead
        services.serviceId = status.getService_id();
        // This is reached only after serviceId holds this entry's id. The activity fills three
        // argument slots, and the empty map adds no request parameters.
        new ApiRequest(services, services, new HashMap<>(), services, Boolean.TRUE, 2).send();
    }
}
