/*
 * Success listener for a Void task that does nothing.
 */
package app.listeners;

import com.google.android.gms.tasks.OnSuccessListener;

public final class VoidSuccessHandler implements OnSuccessListener<Void> {
    @Override
    public final void onSuccess(Void ignore) {
    }
}
