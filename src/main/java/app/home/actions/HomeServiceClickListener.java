/*
 * Routes a tap on a home service tile by the type of its ServiceItem. A type matching
 * ResultConstants.code1 opens AddMoneyOptions. A type matching code2 wraps the item in a
 * ServiceStatus and picks a target by service id. Ids 1, 2 and 4 open SelectOperator with a
 * ServiceType label, and 6 opens SelectCircle. A fixed group of ids hands off to the fragment's
 * money-transfer flow, and any other id opens SelectOperatorNew. Any other type does nothing.
 */
package app.home.actions;

import android.content.Intent;
import android.view.View;

import com.fennotro.data.ResultConstants;
import com.fennotro.data.ServiceItem;
import com.fennotro.data.ServiceStatus;
import com.fennotro.recharge.SelectCircle;
import com.fennotro.recharge.SelectOperator;
import com.fennotro.services.SelectOperatorNew;
import com.fennotro.ui.HomeFragment;
import com.fennotro.wallet.AddMoneyOptions;

public final class HomeServiceClickListener implements View.OnClickListener {
    public final HomeFragment fragment;
    public final ServiceItem serviceItem;

    @Override
    public void onClick(View container) {
        // equals is called on type itself, so a null type throws NullPointerException. A type that
        // matches neither code falls through with no action.
        String type = serviceItem.type;
        if (type.equals(ResultConstants.code1.toString())) {
            fragment.startActivity(new Intent(fragment.requireContext(), AddMoneyOptions.class));
        } else if (type.equals(ResultConstants.code2.toString())) {
            // This local ServiceStatus is used only to read back the id and name, and its boolean
            // argument is always true here.
            ServiceStatus serviceStatus = new ServiceStatus(serviceItem.serviceId, true, serviceItem.serviceName);
            Intent intent;
            // Ids are compared as strings. For example, serviceId "1" matches String.valueOf(1),
            // but "01" matches no branch and reaches the SelectOperatorNew fallback.
            if (serviceStatus.getService_id().equals(String.valueOf(1))) {
                intent = new Intent(fragment.requireContext(), SelectOperator.class);
                intent.putExtra("ServiceType", "Prepaid-Mobile");
            } else if (serviceStatus.getService_id().equals(String.valueOf(2))) {
                intent = new Intent(fragment.requireContext(), SelectOperator.class);
                intent.putExtra("ServiceType", "Postpaid-Mobile");
            } else if (serviceStatus.getService_id().equals(String.valueOf(4))) {
                intent = new Intent(fragment.requireContext(), SelectOperator.class);
                intent.putExtra("ServiceType", "DTH");
            } else if (serviceStatus.getService_id().equals(String.valueOf(6))) {
                intent = new Intent(fragment.requireContext(), SelectCircle.class);
                intent.putExtra("isStateView", true);
            } else if (serviceStatus.getService_id().equals(String.valueOf(9))
                    || serviceStatus.getService_id().equals(String.valueOf(27))
                    || serviceStatus.getService_id().equals(String.valueOf(16))
                    || serviceStatus.getService_id().equals(String.valueOf(29))
                    || serviceStatus.getService_id().equals(String.valueOf(28))
                    || serviceStatus.getService_id().equals(String.valueOf(30))) {
                // These services are handled by the fragment itself
                fragment.startMoneyTransferFlow();
                // Returning skips the shared startActivity below, because this branch builds no
                // intent.
                return;
            } else {
                // Fallback for every other code2 id. The raw id and name are forwarded as the
                // ServiceID and ServiceName extras.
                intent = new Intent(fragment.requireContext(), SelectOperatorNew.class);
                intent.putExtra("ServiceID", serviceStatus.getService_id());
                intent.putExtra("ServiceName", serviceStatus.getService_name());
            }
            // Reached by every code2 branch except the money-transfer one.
            fragment.startActivity(intent);
        }
    }

    public HomeServiceClickListener(HomeFragment fragment, ServiceItem serviceItem) {
        this.fragment = fragment;
        this.serviceItem = serviceItem;
    }
}
