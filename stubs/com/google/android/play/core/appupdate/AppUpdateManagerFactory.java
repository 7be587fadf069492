/* Stand-in for Play Core's appupdate.AppUpdateManagerFactory (in-app update). */
package com.google.android.play.core.appupdate;

import android.content.Context;

public final class AppUpdateManagerFactory {
    public static AppUpdateManager create(Context context) {
        return new AppUpdateManager();
    }
}
