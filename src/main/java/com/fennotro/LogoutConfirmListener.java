/*
 * Logout confirmation handler. It closes the dialog, sends the logout request through
 * ApiRequestTask with the home activity in every context and callback slot, and then calls
 * AppUtils.logout.
 */
package com.fennotro;

import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;

import java.util.HashMap;

import dialog.ConfirmDialog;

/**
 * Confirms the logout: sends the logout request to the server, then hands off to AppUtils.logout.
 */
public final class LogoutConfirmListener implements ConfirmDialog.DialogListener {
    public final HomeActivity homeActivity;

    public LogoutConfirmListener(HomeActivity homeActivity) {
        this.homeActivity = homeActivity;
    }

    @Override
    public void onClick(ConfirmDialog confirmDialog) {
        confirmDialog.dismiss();
        // The logout request carries no parameters, so the map stays empty.
        HashMap<String, String> params = new HashMap<>();

        new ApiRequestTask(homeActivity, homeActivity, ApiUrls.LOGOUT_URL, params, homeActivity, true).sendRequest();

        // This runs straight after sendRequest returns, within the same click.
        AppUtils.logout(homeActivity);
    }
}
