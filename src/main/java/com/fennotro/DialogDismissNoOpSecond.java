package com.fennotro;

public final class DialogDismissNoOpSecond implements o8.c_2.a_2 {
    @Override
    public final void a(o8.c_2 dialog) {
        // Callback whose only action is calling a() on the dialog passed in.
        dialog.a();
    }
}
