/*
 * Confirmation-dialog callback that dismisses the dialog and then opens the app's market details
 * page through an ACTION_VIEW intent.
 */
package com.fennotro;

import android.content.Intent;
import android.net.Uri;

import dialog.ConfirmDialog;

/** Dialog callback that opens the app's Play Store page when the user accepts. */
public final class OpenPlayStoreCallback implements ConfirmDialog.DialogListener {
    public final HomeActivity homeActivity;

    public OpenPlayStoreCallback(HomeActivity homeActivity) {
        this.homeActivity = homeActivity;
    }

    @Override
    public void onClick(ConfirmDialog confirmDialog) {
        confirmDialog.dismiss();
        // If no app can handle the market URI, the exception is only printed and the user stays on
        // the home screen.
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=in.srplus"));
            homeActivity.startActivity(intent);
        } catch (Exception ex) { ex.printStackTrace(); }
    }
}
