/*
 * Immutable value set once in the constructor; ConfirmDialog reads text when building, icon for
 * the button's start drawable and listener on each click.
 */
package dialogmodel;

import dialog.ConfirmDialog;

/** A button of a ConfirmDialog: its text, its icon (drawable resource) and what it does. */
public final class DialogButton {
    public final String text;
    public final int icon;
    public final ConfirmDialog.DialogListener listener;

    public DialogButton(String text, int icon, ConfirmDialog.DialogListener listener) {
        this.text = text;
        this.icon = icon;
        this.listener = listener;
    }
}
