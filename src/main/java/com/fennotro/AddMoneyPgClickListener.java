/*
 * Tap handler for a home-screen dialog. It dismisses the dialog and then opens the AddMoneyPG
 * activity from the payment_gateway razorpay package, using the home activity as the launching
 * context.
 */
package com.fennotro;

import android.content.Intent;
import android.view.View;

import com.fennotro.payment_gateway.razorpay.AddMoneyPG;

/** Opens the payment-gateway add-money screen and closes the dialog. */
public final class AddMoneyPgClickListener implements View.OnClickListener {
    public final HomeActivity homeActivity;
    public final androidx.appcompat.app.AlertDialog dialog;

    public AddMoneyPgClickListener(HomeActivity homeActivity, androidx.appcompat.app.AlertDialog dialog) {
        this.homeActivity = homeActivity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
        Intent intent = new Intent(homeActivity, AddMoneyPG.class);
        homeActivity.startActivity(intent);
    }
}
