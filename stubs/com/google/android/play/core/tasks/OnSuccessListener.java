/* Stand-in for Play Core's tasks.OnSuccessListener (in-app update), members the app calls only. */
package com.google.android.play.core.tasks;

public interface OnSuccessListener<ResultT> {
    void onSuccess(ResultT result);
}
