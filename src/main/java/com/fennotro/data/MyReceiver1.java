/*
 * Broadcast receiver that turns each ComponentName extra of the received intent into that app's
 * label and icon, and stores them in AddMoneyNew's static upiAppName and upiAppIcon.
 */
package com.fennotro.data;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.fennotro.wallet.AddMoneyNew;

import java.util.Objects;

public class MyReceiver1 extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {
        // Each extra is cast to ComponentName, and extras of other types throw and are skipped.
        // The last resolvable key sets AddMoneyNew.upiAppName and upiAppIcon.
        if (intent.getExtras() != null) {
            Objects.requireNonNull(intent.getExtras());
            for (String key : intent.getExtras().keySet()) {
                try {
                    ComponentName componentName = (ComponentName) intent.getExtras().get(key);
                    PackageManager packageManager = context.getPackageManager();
                    // A null extra, or a package that isn't installed, throws inside
                    // getApplicationInfo before either field is set, leaving both unchanged. The
                    // label cast also needs a String.
                    AddMoneyNew.upiAppName = (String) packageManager.getApplicationLabel(packageManager.getApplicationInfo(componentName.getPackageName(), PackageManager.GET_META_DATA));
                    AddMoneyNew.upiAppIcon = packageManager.getApplicationIcon(packageManager.getApplicationInfo(componentName.getPackageName(), PackageManager.GET_META_DATA));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
