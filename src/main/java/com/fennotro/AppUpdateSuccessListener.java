package com.fennotro;

import android.content.IntentSender;

import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.android.play.core.tasks.OnSuccessListener;

/**
 * Fires once the Play app-update check completes: when a newer build is available and the
 * immediate update is allowed, kicks off the update flow.
 */
public final class AppUpdateSuccessListener implements OnSuccessListener {
    public final HomeActivity homeActivity;

    public AppUpdateSuccessListener(HomeActivity homeActivity) {
        this.homeActivity = homeActivity;
    }

    @Override
    public void onSuccess(Object result) {
        // The listener is raw-typed, so the result arrives as an Object and is cast here.
        AppUpdateInfo appUpdateInfo = (AppUpdateInfo) result;
        if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
            try {
                // Request code 2 comes back to homeActivity's onActivityResult, so keep the two
                // values in step.
                homeActivity.appUpdateManager.startUpdateFlowForResult(appUpdateInfo, AppUpdateType.IMMEDIATE, homeActivity, 2);
            } catch (IntentSender.SendIntentException ex) {
                // A failed launch is only logged. No update starts and the app carries on.
                ex.printStackTrace();
            }
        }
    }
}
