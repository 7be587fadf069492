/*
 * Completion listener for a Void task that ignores the result, success and failure alike.
 */
package app.listeners;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

public final class NoOpCompleteListener implements OnCompleteListener<Void> {
    @Override
    public final void onComplete(Task<Void> task) {
    }
}
