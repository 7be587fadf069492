package app.recharge.dialogs;

import android.view.View;

import androidx.appcompat.app.g_2;

import com.fennotro.recharge.DTHActivity;

/**
 * Dismisses dialog and then ends DTHActivity.
 */
public final class DthCloseClickListener implements View.OnClickListener {
    public final DTHActivity activity;
    public final g_2 dialog;
    public DthCloseClickListener(DTHActivity activity, g_2 dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }
    @Override
    public void onClick(View view) {
        // Dismissing comes before finish() so the dialog does not outlive its activity.
        dialog.dismiss();
        activity.finish();
    }
}
