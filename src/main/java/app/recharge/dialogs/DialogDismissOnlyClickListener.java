package app.recharge.dialogs;

import android.view.View;

import androidx.appcompat.app.g_2;

/**
 * Only dismisses dialog, and the host activity stays as it is.
 */
public final class DialogDismissOnlyClickListener implements View.OnClickListener {
    public final g_2 dialog;
    public DialogDismissOnlyClickListener(g_2 dialog) {
        this.dialog = dialog;
    }
    @Override
    public void onClick(View view) {
        dialog.dismiss();
    }
}
