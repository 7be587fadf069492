/*
 * Sends a network request from a MoneyTransferAEPS activity. It first sets the activity's
 * requestState, then posts the current user's mobile number, passed through AppUtils.encryptAes,
 * to ApiUrls.MATM_2FA_MOBILE_REQUEST.
 */
package app.aeps.listeners;

import android.view.View;

import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.money_transfer.MoneyTransferAEPS;

import java.util.HashMap;

public final class AEPSMobileRequestListener implements View.OnClickListener {
    public final MoneyTransferAEPS activity;

    public AEPSMobileRequestListener(MoneyTransferAEPS activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // Set before sendRequest, so requestState already equals stateRegister when the request
        // task runs with this activity.
        activity.requestState = activity.stateRegister;
        HashMap<String, String> params = new HashMap<>();
        params.put("mobile_number", AppUtils.encryptAes(AppUtils.currentUser.getMobile()));
        new ApiRequestTask(activity, activity, ApiUrls.MATM_2FA_MOBILE_REQUEST, params, activity, true).sendRequest();
    }
}
