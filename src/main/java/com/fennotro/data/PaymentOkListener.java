/*
 * Click handler holding the AlertDialog and Activity it was built with. A click acts on the dialog
 * alone, so finishing or refreshing the screen has to happen elsewhere.
 */
package com.fennotro.data;

import android.app.Activity;
import android.view.View;

/**
 * OK of the money-added popup: dismisses the dialog; the screen under it stays open.
 */
public final class PaymentOkListener implements View.OnClickListener {
	public final androidx.appcompat.app.AlertDialog dialog;
	public final Activity activity;

	public PaymentOkListener(androidx.appcompat.app.AlertDialog dialog, Activity activity) {
		this.dialog = dialog;
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		dialog.dismiss();
	}
}
