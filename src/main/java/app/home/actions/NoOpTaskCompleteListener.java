/*
 * Completion listener for a Task<Void> whose handler ignores the task, whether it succeeded or
 * failed.
 */
package app.home.actions;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

public final class NoOpTaskCompleteListener implements OnCompleteListener<Void> {
    @Override
    public void onComplete(Task<Void> task) {
    }
}
