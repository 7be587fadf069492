package com.fennotro.other_services.create_package;

import o8.c_2;

/**
 * The no button of the update confirmation: it closes the dialog without sending anything.
 */
public final class UpdateCancelListener implements c_2.a_2 {
    @Override
    public void a(c_2 dialog) {
        dialog.a();
    }
}
