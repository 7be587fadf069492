/*
 * Stateless completion callback; it checks neither success nor failure of the task.
 */
package listeners;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

/** Completion of removing the location updates: nothing further is done. */
public final class LocationUpdatesRemovedListener implements OnCompleteListener<Void> {
    @Override
    public void onComplete(Task<Void> task) {
    }
}
