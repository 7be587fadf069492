/*
 * Dismisses the dialog, sends the user to the device home screen, finishes the home activity and
 * then ends the app process with System.exit.
 */
package com.fennotro;

import dialog.ConfirmDialog;

import android.content.Intent;

public final class RestartAppCallback implements ConfirmDialog.DialogListener {

    public final HomeActivity homeActivity;

    public RestartAppCallback(HomeActivity homeActivity) {
        this.homeActivity = homeActivity;
    }

    @Override
    public final void onClick(ConfirmDialog dialog) {
        dialog.dismiss();
        Intent i = new Intent(Intent.ACTION_MAIN);
        i.addCategory(Intent.CATEGORY_HOME);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        homeActivity.startActivity(i);
        homeActivity.finish();
        // Runs only after startActivity and finish, so the home-screen intent has already been
        // sent when the process ends.
        System.exit(0);
    }
}
