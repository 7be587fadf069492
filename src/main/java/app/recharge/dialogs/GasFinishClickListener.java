package app.recharge.dialogs;

import android.view.View;

import androidx.appcompat.app.g_2;

import com.fennotro.recharge.Gas;

/**
 * Dismisses dialog and then ends Gas.
 */
public final class GasFinishClickListener implements View.OnClickListener {
    public final Gas gas;
    public final g_2 dialog;
    public GasFinishClickListener(Gas gas, g_2 dialog) {
        this.gas = gas;
        this.dialog = dialog;
    }
    @Override
    public void onClick(View view) {
        // Comes before finish() so the dialog does not outlive Gas.
        dialog.dismiss();
        gas.finish();
    }
}
