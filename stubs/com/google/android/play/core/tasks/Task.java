/*
 * Stand-in for Play Core's tasks.Task (in-app update). The stand-in's tasks are already complete:
 * a listener added is called at once with the result or the failure.
 */
package com.google.android.play.core.tasks;

public class Task<ResultT> {
    public final ResultT result;
    public final Exception exception;

    public Task(ResultT result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    public Task<ResultT> addOnSuccessListener(OnSuccessListener<? super ResultT> listener) {
        // The listener runs inside this call on the caller's thread, while Play Core posts it to
        // the main thread.
        if (exception == null)
            listener.onSuccess(result);
        return this;
    }

    public Task<ResultT> addOnFailureListener(OnFailureListener listener) {
        if (exception != null)
            listener.onFailure(exception);
        return this;
    }
}
