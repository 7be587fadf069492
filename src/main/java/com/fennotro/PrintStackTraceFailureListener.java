/*
 * Logs the stack trace of any Play services task failure it is attached to.
 */
package com.fennotro;

import com.google.android.gms.tasks.OnFailureListener;

public final class PrintStackTraceFailureListener implements OnFailureListener {
    @Override
    public final void onFailure(Exception obj) {
        obj.printStackTrace();
    }

}
