/*
 * Completion listener for a Task with no result value that ignores the outcome, whether the task
 * succeeded or failed.
 */
package com.fennotro.money_transfer.dmt.eko;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

public final class NoOpCompleteListener implements OnCompleteListener<Void> {
    @Override
    public void onComplete(@NonNull Task<Void> task) {
        // No operation
    }
}
