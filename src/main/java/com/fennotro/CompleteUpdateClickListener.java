/*
 * Tap handler that asks the home activity's shared app update manager to finish installing an
 * already downloaded update. It keeps no state other than that activity.
 */
package com.fennotro;

import android.view.View;

/** Completes a downloaded in-app update. */
public final class CompleteUpdateClickListener implements View.OnClickListener {
    public final HomeActivity homeActivity;

    public CompleteUpdateClickListener(HomeActivity homeActivity) {
        this.homeActivity = homeActivity;
    }

    @Override
    public void onClick(View view) {
        homeActivity.appUpdateManager.completeUpdate();
    }
}
