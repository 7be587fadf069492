package com.fennotro;

/**
 * Callback whose only action is calling a() on the dialog passed in.
 */
public final class DialogDismissNoOp implements o8.c_2.a_2 {

    @Override
    public final void a(o8.c_2 dialog) {
        dialog.a();
    }
}
