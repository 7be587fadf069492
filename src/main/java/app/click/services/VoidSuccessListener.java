/*
 * Success callback for a Task<Void> that ignores the result and does nothing.
 */
package app.click.services;

import com.google.android.gms.tasks.OnSuccessListener;

public final class VoidSuccessListener implements OnSuccessListener<Void> {
    @Override
    public final void onSuccess(Void unused) {
    }
}
