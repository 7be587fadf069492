/*
 * Provides a completion callback for void Tasks that ignores the result, including failures.
 */
package app.aeps.listeners;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

/** Ignores task completion callbacks. */
public final class NoOpTaskListener implements OnCompleteListener<Void> {

    /**
     * The Task is neither read nor checked.
     */
    @Override
    public void onComplete(Task<Void> task) {
    }
}
