package app.recharge.dialogs;

import android.view.View;

import androidx.appcompat.app.g_2;

import com.fennotro.recharge.ElectricityEuronet;

/**
 * Dismisses dialog and then ends ElectricityEuronet.
 */
public final class EuronetFinishClickListener implements View.OnClickListener {
    public final ElectricityEuronet euronet;
    public final g_2 dialog;
    public EuronetFinishClickListener(ElectricityEuronet euronet, g_2 dialog) {
        this.euronet = euronet;
        this.dialog = dialog;
    }
    @Override
    public void onClick(View view) {
        // Dismissing before finish() keeps the dialog from outliving its activity.
        dialog.dismiss();
        euronet.finish();
    }
}
