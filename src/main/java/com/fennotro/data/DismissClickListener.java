/*
 * Click listener that dismisses the AlertDialog given to it whenever its view is clicked.
 */
package com.fennotro.data;

import android.view.View;

public final class DismissClickListener implements View.OnClickListener {
	public final androidx.appcompat.app.AlertDialog dialog;

	public DismissClickListener(Application application, androidx.appcompat.app.AlertDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View v) {
		dialog.dismiss();
	}
}
