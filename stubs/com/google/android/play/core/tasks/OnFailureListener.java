/* Stand-in for Play Core's tasks.OnFailureListener (in-app update), members the app calls only. */
package com.google.android.play.core.tasks;

public interface OnFailureListener {
    void onFailure(Exception exception);
}
