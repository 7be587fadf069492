/*
 * Task failure listener that only prints the exception's stack trace.
 */
package app.listeners;

import com.google.android.gms.tasks.OnFailureListener;

public final class PrintErrorFailureListener implements OnFailureListener {
    @Override
    public final void onFailure(Exception e) {
        e.printStackTrace();
    }
}
