/*
 * Play services failure listener that only prints the exception's stack trace.
 */
package com.fennotro.data;

import com.google.android.gms.tasks.OnFailureListener;

public final class FirebaseTokenFailureListener implements OnFailureListener {
    @Override
    public final void onFailure(Exception e) {
        e.printStackTrace();
    }
}
