/*
 * Dismisses the dialog, then asks the system for the POST_NOTIFICATIONS permission on behalf of
 * HomeActivity.
 */
package com.fennotro;

import androidx.core.app.ActivityCompat;
import dialog.ConfirmDialog;

import android.Manifest;

public final class NotificationPermissionRequest implements ConfirmDialog.DialogListener {

    public final HomeActivity homeActivity;

    public NotificationPermissionRequest(HomeActivity homeActivity) {
        this.homeActivity = homeActivity;
    }

    @Override
    public final void onClick(ConfirmDialog dialog) {
        dialog.dismiss();
        // The answer comes back to the activity's permission-result callback tagged with request
        // code 999.
        ActivityCompat.requestPermissions(homeActivity, new String[]{Manifest.permission.POST_NOTIFICATIONS}, 999);
    }
}
