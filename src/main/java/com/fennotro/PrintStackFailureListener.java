/*
 * Failure callback for a Google Play services Task that only prints the exception's stack trace.
 */
package com.fennotro;

import com.google.android.gms.tasks.OnFailureListener;

public final class PrintStackFailureListener implements OnFailureListener {
    @Override
    public final void onFailure(Exception exception) {
        exception.printStackTrace();
    }
}
