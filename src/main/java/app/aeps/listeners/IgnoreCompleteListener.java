/*
 * Completion callback for a Task<Void> that does nothing, so the task's outcome is ignored.
 */
package app.aeps.listeners;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

public final class IgnoreCompleteListener implements OnCompleteListener<Void> {
    @Override
    public final void onComplete(Task<Void> task) {
    }
}
