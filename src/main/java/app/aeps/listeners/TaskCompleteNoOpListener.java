/*
 * Completion callback for a Play services Task<Void> that ignores the outcome, whether the task
 * succeeded or failed.
 */
package app.aeps.listeners;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

public final class TaskCompleteNoOpListener implements OnCompleteListener<Void> {
    @Override
    public final void onComplete(Task<Void> task) {
        // intentionally blank
    }
}
