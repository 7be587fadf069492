/*
 * Checks the wallet balance before a loan is submitted. After closing the dialog, it compares the
 * balance in balanceView with the amount typed into LoanConfirm. It then shows a low-balance toast
 * or calls submitLoan with pinStatus.
 */
package app.recharge.listeners;

import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.fennotro.data.AppUtils;
import com.fennotro.recharge.more_services.LoanConfirm;

import in.srplus.R;

import java.math.BigDecimal;

public final class LoanBalanceCheckListener implements View.OnClickListener{

    public final LoanConfirm activity;
    public final AlertDialog dialog;
    public final TextView balanceView;

    public LoanBalanceCheckListener(LoanConfirm activity, AlertDialog dialog, TextView balanceView) {
        this.activity = activity;
        this.dialog = dialog;
        this.balanceView = balanceView;
    }

    @Override
    public final void onClick(View v) {
        dialog.dismiss();
        // If BigDecimal cannot parse the text, the exception is ignored and the value stays zero.
        BigDecimal balance = BigDecimal.ZERO;
        try {
            balance = new BigDecimal(balanceView.getText().toString().trim());
        } catch (Exception ignored) { }
        BigDecimal amount = BigDecimal.ZERO;
        try {
            amount = new BigDecimal(activity.amountInput.getText().toString().trim());
        } catch (Exception ignored) { }
        // With balance 50 and amount 75.5 the result is -1, so the toast shows. With 75.5 against
        // 75.50 the two compare equal, so the loan is submitted.
        if (balance.compareTo(amount) < 0) {
            AppUtils.showToast(activity, activity.getResources().getString(R.string.your_wallet_balance_is_low));
        } else {
            activity.submitLoan(activity.pinStatus);
        }
    }
}
