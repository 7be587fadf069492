/*
 * Task failure callback that only prints the exception's stack trace; nothing is retried or shown
 * to the user.
 */
package app.click.services;

import com.google.android.gms.tasks.OnFailureListener;

public final class PrintStackFailureListener implements OnFailureListener {
    @Override
    public final void onFailure(Exception e) {
        e.printStackTrace();
    }
}
