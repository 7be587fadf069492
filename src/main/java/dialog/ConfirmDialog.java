/*
 * Builds an AlertDialog from the stored title, message, cancelable flag and up to two
 * DialogButtons, shows it, then takes over its buttons so a click reaches that button's listener
 * with this object. show() is the only place alertDialog is set, and dismiss() reads it, so
 * dismiss() before show() does nothing. Each show() builds a fresh dialog and overwrites the
 * reference to the previous one.
 */
package dialog;

import android.content.Context;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;

import dialogmodel.DialogButton;

/**
 * A dialog with a title, a message and up to two buttons (DialogButton: text, icon, listener).
 * A button's click goes to its listener with this dialog; the dialog closes only when the listener
 * dismisses it.
 */
public abstract class ConfirmDialog {

    /** What a dialog button does when clicked. */
    public interface DialogListener {
        void onClick(ConfirmDialog dialog);
    }

    public final Context context;
    public final String title;
    public final String message;
    public final boolean cancelable;
    public final DialogButton positiveButton;
    public final DialogButton negativeButton;
    public AlertDialog alertDialog;

    public ConfirmDialog(Context context, String title, String message, boolean cancelable,
                         DialogButton positiveButton, DialogButton negativeButton) {
        this.context = context;
        this.title = title;
        this.message = message;
        this.cancelable = cancelable;
        this.positiveButton = positiveButton;
        this.negativeButton = negativeButton;
    }

    public void show() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setCancelable(cancelable);
        if (positiveButton != null) {
            // The null listener only makes the builder add the button; its icon and click handling
            // are set later in bind.
            builder.setPositiveButton(positiveButton.text, null);
        }
        if (negativeButton != null) {
            builder.setNegativeButton(negativeButton.text, null);
        }
        alertDialog = builder.create();
        alertDialog.show();
        // The button views are read only after show(), once the dialog has built them; bind skips
        // any side that had no DialogButton.
        bind(alertDialog.getButton(AlertDialog.BUTTON_POSITIVE), positiveButton);
        bind(alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE), negativeButton);
    }

    private void bind(Button button, DialogButton dialogButton) {
        if (button == null || dialogButton == null) {
            return;
        }
        button.setCompoundDrawablesWithIntrinsicBounds(dialogButton.icon, 0, 0, 0);
        // This handler replaces the dialog's own, so a click no longer closes the dialog by
        // itself; with a null listener a click does nothing at all.
        button.setOnClickListener(view -> {
            if (dialogButton.listener != null) {
                dialogButton.listener.onClick(this);
            }
        });
    }

    public void dismiss() {
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
    }

}
