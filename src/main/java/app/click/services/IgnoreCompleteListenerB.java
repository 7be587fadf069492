/*
 * Completion callback for a Task<Void> with an empty body; neither success nor failure is acted
 * on.
 */
package app.click.services;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

public final class IgnoreCompleteListenerB implements OnCompleteListener<Void> {
    @Override
    public final void onComplete(Task<Void> task) {
    }
}
