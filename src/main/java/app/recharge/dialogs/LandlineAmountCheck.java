/*
 * Closes the dialog, then checks that the balance shown in a text field covers the bill amount
 * before the landline recharge is submitted. Each value is parsed as a decimal, and a value that
 * fails to parse counts as zero. If the balance is short, a low-balance toast is shown instead.
 */
package app.recharge.dialogs;

import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.fennotro.data.AppUtils;
import com.fennotro.recharge.LandlineBillConfirm;

import in.srplus.R;

import java.math.BigDecimal;

public final class LandlineAmountCheck implements View.OnClickListener{
    public final LandlineBillConfirm activity;
    public final AlertDialog dialog;
    public final TextView amountField;



    public LandlineAmountCheck(LandlineBillConfirm activity, AlertDialog dialog, TextView amountField) {
        this.activity = activity;
        this.dialog = dialog;
        this.amountField = amountField;
    }

    @Override
    public final void onClick(View it) {
        var activity = this.activity;
        dialog.dismiss();

        // Compare the shown wallet balance with the recharge amount
        BigDecimal beforeBalance = BigDecimal.ZERO;
        try {
            // Empty or non-numeric text leaves the balance at zero, so any positive amount is then
            // reported as too much.
            beforeBalance = new BigDecimal(amountField.getText().toString().trim());
        } catch (Exception ignored) {}

        BigDecimal amountToRecharge = BigDecimal.ZERO;
        try {
            amountToRecharge = new BigDecimal(activity.amount);
        } catch (Exception ignored) {}

        // An equal balance passes: 100.00 against 100 compares as 0 because compareTo ignores
        // scale, so the recharge goes ahead.
        if (beforeBalance.compareTo(amountToRecharge) < 0) {
            AppUtils.showToast(activity, activity.getResources().getString(R.string.your_wallet_balance_is_low));
        } else {
            activity.submitRecharge(activity.pinValidated);
        }
    }
}
