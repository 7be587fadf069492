/*
 * Success listener for a Task with no result that does nothing.
 */
package com.fennotro;

import com.google.android.gms.tasks.OnSuccessListener;

public final class NoOpSuccessListener implements OnSuccessListener<Void> {
    @Override
    public final void onSuccess(Void unused) {
    }
}
