package app.evvania.ui;

import android.view.View;

import com.fennotro.recharge.evvania.AdisDTHActivity;

/**
 * Closes the dialog and resets the DTH form.
 */
public final class ResetFormDialogListener implements View.OnClickListener {
    public final AdisDTHActivity activity;
    public final androidx.appcompat.app.g_2 dialog;

    public ResetFormDialogListener(AdisDTHActivity activity, androidx.appcompat.app.g_2 dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        // Clears number, amount and name and hides plan details, then calls refreshForm.
        activity.customerNumberInput.setText("");
        activity.amountInput.setText("");
        activity.planDetailsView.setVisibility(View.GONE);
        activity.customerNameView.setText("");
        activity.refreshForm();
    }
}
