/*
 * Click listener that dismisses its dialog and then, only when the held activity is a
 * UpiGatewayOrder, finishes that activity too; other activities stay open.
 */
package com.fennotro.data;

import android.app.Activity;
import android.view.View;

import com.fennotro.payment_gateway.upi_gateway.UpiGatewayOrder;

public final class UpiOrderDismissListener implements View.OnClickListener {
	public final androidx.appcompat.app.AlertDialog dialog;
	public final Activity activity;

	public UpiOrderDismissListener(androidx.appcompat.app.AlertDialog dialog, Activity activity) {
		this.dialog = dialog;
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		dialog.dismiss();
		if (activity instanceof UpiGatewayOrder) {
			activity.finish();
		}
	}
}
