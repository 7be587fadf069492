package com.fennotro.money_transfer.aeps.teldevik;

import o8.c_2;

/**
 * Negative-button action for the decryption error dialog; does nothing but call a() on it.
 */
public final class CancelDialogListener implements c_2.a_2 {
    @Override
    public final void a(c_2 dialog) {
        dialog.a();
    }
}
