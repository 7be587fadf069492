/*
 * Handles the confirm button of the DTH screen's reset dialog. It closes the dialog, then returns
 * the recharge form to a blank state through fields the activity exposes, and finishes with the
 * activity's static operator image refresh.
 */
package app.evvania.ui;

import android.view.View;

import com.fennotro.recharge.evvania.AdisDTHActivity;

public final class ResetFormDialogListener implements View.OnClickListener {
    public final AdisDTHActivity activity;
    public final androidx.appcompat.app.AlertDialog dialog;

    public ResetFormDialogListener(AdisDTHActivity activity, androidx.appcompat.app.AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        // Clears number, amount and name and hides plan details, then refreshes the operator logo.
        activity.txtCustomerNumber.setText("");
        activity.txtAmount.setText("");
        activity.planDetailsView.setVisibility(View.GONE);
        activity.tvCustName.setText("");
        AdisDTHActivity.refreshOperatorImage(activity);
    }
}
