/*
 * Task failure listener that prints the exception's stack trace and does nothing else.
 */
package app.listeners;

import com.google.android.gms.tasks.OnFailureListener;

public final class ErrorLogFailureListener implements OnFailureListener {
    @Override
    public final void onFailure(Exception and_ex) {
        and_ex.printStackTrace();
    }
}
