/*
 * Failure listener that prints the stack trace when a second-carousel slide's download URL lookup
 * fails.
 */
package app.evvania.ui;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnFailureListener;

public final class ErrorLogListener2 implements OnFailureListener {
    @Override
    public void onFailure(@NonNull Exception e) {
        e.printStackTrace();
    }
}
