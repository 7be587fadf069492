package com.fennotro.other_services.create_package;

import o8.c_2;

/**
 * The no button of the unsaved-changes prompt: it closes the dialog and stays on the screen with
 * the edits kept.
 */
public final class BackCancelListener implements c_2.a_2 {
    @Override
    public void a(c_2 dialog) {
        dialog.a();
    }
}
