/*
 * Concrete subclass of ConfirmDialog that adds no state or behaviour; it only passes the six
 * arguments to the parent, and screens then call show() on it.
 */
package dialog;

import android.content.Context;

import dialogmodel.DialogButton;

/**
 * The confirmation dialog the screens open: title, message, cancelable or not, a positive and a
 * negative button.
 */
public final class ConfirmationDialog extends ConfirmDialog {

    public ConfirmationDialog(Context context, String title, String message, boolean cancelable,
                              DialogButton positiveButton, DialogButton negativeButton) {
        super(context, title, message, cancelable, positiveButton, negativeButton);
    }
}
