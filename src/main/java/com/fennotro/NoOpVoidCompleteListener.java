/*
 * Completion listener for a Task with no result that ignores the outcome, whether success or
 * failure.
 */
package com.fennotro;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

public final class NoOpVoidCompleteListener implements OnCompleteListener<Void> {
    @Override
    public final void onComplete(Task<Void> task) {
    }
}
