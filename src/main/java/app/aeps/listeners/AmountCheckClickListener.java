/*
 * Click handler on MoneyTransferAEPS3 that checks for a location fix first. With none, it asks the
 * user to enable location; otherwise it sends a request to ApiUrls.LOCATION_URL.
 */
package app.aeps.listeners;

import android.view.View;

import app.response.ResponseHandler;

import com.fennotro.data.ApiUrls;
import com.fennotro.money_transfer.MoneyTransferAEPS3;

import java.util.HashMap;

public final class AmountCheckClickListener implements View.OnClickListener {
    public final MoneyTransferAEPS3 activity;

    public AmountCheckClickListener(MoneyTransferAEPS3 activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // No fix means both coordinates are exactly zero; a point with only one zero coordinate
        // goes ahead to the request.
        if (activity.longitude.compareTo(0D) == 0 && activity.latitude.compareTo(0D) == 0) {
            activity.showEnableLocationDialog();
        } else {
            new ResponseHandler(activity, activity, ApiUrls.LOCATION_URL, new HashMap<>(), activity, Boolean.TRUE, 24).execute();
        }
    }
}
