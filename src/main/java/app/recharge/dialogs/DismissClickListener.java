/*
 * Click handler that only closes the dialog it was built with. It holds no other state and starts
 * nothing.
 */
package app.recharge.dialogs;

import android.view.View;

public final class DismissClickListener implements View.OnClickListener {
    public final androidx.appcompat.app.AlertDialog dialog;

    public DismissClickListener(androidx.appcompat.app.AlertDialog dialog) {
        this.dialog = dialog;
    }

    @Override public void onClick(View v) {
        dialog.dismiss();
    }
}
