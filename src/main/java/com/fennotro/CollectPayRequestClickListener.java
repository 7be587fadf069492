/*
 * Tap handler for a home-screen dialog. It dismisses the dialog first and then starts the
 * CollectPayRequest activity from the home activity, so one tap both closes the chooser and
 * navigates.
 */
package com.fennotro;

import android.content.Intent;
import android.view.View;

import com.fennotro.wallet.CollectPayRequest;

/** Opens the collect-pay-request screen and closes the dialog. */
public final class CollectPayRequestClickListener implements View.OnClickListener {
    public final HomeActivity homeActivity;
    public final androidx.appcompat.app.AlertDialog dialog;

    public CollectPayRequestClickListener(HomeActivity homeActivity, androidx.appcompat.app.AlertDialog dialog) {
        this.homeActivity = homeActivity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
        Intent intent = new Intent(homeActivity, CollectPayRequest.class);
        homeActivity.startActivity(intent);
    }
}
