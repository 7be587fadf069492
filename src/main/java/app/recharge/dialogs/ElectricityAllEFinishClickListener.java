package app.recharge.dialogs;

import android.view.View;

import androidx.appcompat.app.g_2;

import com.fennotro.recharge.ElectricityAllERecharge;

/**
 * Dismisses dialog and then ends ElectricityAllERecharge.
 */
public final class ElectricityAllEFinishClickListener implements View.OnClickListener {
    public final ElectricityAllERecharge recharge;
    public final g_2 dialog;
    public ElectricityAllEFinishClickListener(ElectricityAllERecharge recharge, g_2 dialog) {
        this.recharge = recharge;
        this.dialog = dialog;
    }
    @Override
    public void onClick(View view) {
        // Comes before finish() so the dialog does not outlive the finishing activity.
        dialog.dismiss();
        recharge.finish();
    }
}
