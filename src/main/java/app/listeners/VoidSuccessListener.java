/*
 * Success listener for a Void task that ignores the notification.
 */
package app.listeners;

import com.google.android.gms.tasks.OnSuccessListener;

public final class VoidSuccessListener implements OnSuccessListener<Void> {
    @Override
    public final void onSuccess(Void aVoid) {
    }
}
