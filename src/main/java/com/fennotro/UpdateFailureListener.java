/*
 * Receives failures from update-info tasks and only prints their stack traces.
 */
package com.fennotro;

import com.google.android.play.core.tasks.OnFailureListener;

public final class UpdateFailureListener implements OnFailureListener {
    @Override
    public final void onFailure(Exception exception) {
        exception.printStackTrace();
    }
}
