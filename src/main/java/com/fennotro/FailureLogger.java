/*
 * Prints the stack trace of a failed Play Services Task; nothing else.
 */
package com.fennotro;

import com.google.android.gms.tasks.OnFailureListener;

public final class FailureLogger implements OnFailureListener {
    @Override
    public final void onFailure(Exception e) {
        e.printStackTrace();
    }
}
