/*
 * Click listener that closes the AlertDialog given to its constructor each time the view it is set
 * on is clicked.
 */
package com.fennotro.ui;

import android.view.View;

public final class DismissAction implements android.view.View.OnClickListener {
    public final androidx.appcompat.app.AlertDialog dialog;

    public DismissAction(androidx.appcompat.app.AlertDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        dialog.dismiss();
    }
}
