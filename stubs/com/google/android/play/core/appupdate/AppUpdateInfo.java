/* Stand-in for Play Core's appupdate.AppUpdateInfo (in-app update), members the app calls only. */
package com.google.android.play.core.appupdate;

public class AppUpdateInfo {
    public final int updateAvailability;
    public final int installStatus;

    public AppUpdateInfo(int updateAvailability, int installStatus) {
        this.updateAvailability = updateAvailability;
        this.installStatus = installStatus;
    }

    public int updateAvailability() {
        return updateAvailability;
    }

    public int installStatus() {
        return installStatus;
    }

    /**
     * The type is ignored here: any type counts as allowed whenever an update is available, while
     * Play Core checks each type on its own.
     */
    public boolean isUpdateTypeAllowed(int appUpdateType) {
        return updateAvailability == com.google.android.play.core.install.model.UpdateAvailability.UPDATE_AVAILABLE;
    }
}
