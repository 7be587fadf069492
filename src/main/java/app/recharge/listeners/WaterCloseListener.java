/*
 * Dismisses the dialog and then finishes the Water activity when the bound view is clicked.
 */
package app.recharge.listeners;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.fennotro.recharge.more_services.Water;

public final class WaterCloseListener implements View.OnClickListener {
    public final Water water;
    public final AlertDialog dialog;

    public WaterCloseListener(Water water, AlertDialog dialog) {
        this.water = water;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        // Dismissing first closes the dialog while its activity is still alive.
        this.dialog.dismiss();
        this.water.finish();
    }
}
