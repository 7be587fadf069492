/*
 * Tap handler for a home-screen dialog. It closes the dialog and then starts the AddMoneyICICI
 * activity from the home activity, so the user leaves the dialog for that screen.
 */
package com.fennotro;

import android.content.Intent;
import android.view.View;

import com.fennotro.wallet.AddMoneyICICI;

/** Opens the ICICI add-money screen and closes the dialog. */
public final class AddMoneyIciciClickListener implements View.OnClickListener {
    public final HomeActivity homeActivity;
    public final androidx.appcompat.app.AlertDialog dialog;

    public AddMoneyIciciClickListener(HomeActivity homeActivity, androidx.appcompat.app.AlertDialog dialog) {
        this.homeActivity = homeActivity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
        Intent intent = new Intent(homeActivity, AddMoneyICICI.class);
        homeActivity.startActivity(intent);
    }
}
