/*
 * Completion callback for a Play services Task that ignores the outcome, whether the task
 * succeeded or failed.
 */
package app.home.actions;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

public final class NoOpCompleteListener implements OnCompleteListener<Void> {

  @Override
  public void onComplete(Task<Void> task) {
  }
}
