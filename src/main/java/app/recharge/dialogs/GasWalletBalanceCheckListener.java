/*
 * Balance gate before a gas bill payment. It parses the wallet balance TextView and the
 * GasBillConfirm amount as BigDecimal. A short balance shows a low-balance toast; otherwise
 * submitRecharge runs with pinStatus.
 */
package app.recharge.dialogs;

import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.fennotro.data.AppUtils;
import com.fennotro.recharge.GasBillConfirm;

import in.srplus.R;

import java.math.BigDecimal;

public final class GasWalletBalanceCheckListener implements View.OnClickListener {
    public final GasBillConfirm activity;
    public final AlertDialog dialog;
    public final TextView tvWalletBalance;

    public GasWalletBalanceCheckListener(
            GasBillConfirm activity,
            AlertDialog dialog,
            TextView tvWalletBalance
    ) {
        this.activity = activity;
        this.dialog = dialog;
        this.tvWalletBalance = tvWalletBalance;
    }

    @Override public void onClick(View v) {
        dialog.dismiss();
        BigDecimal walletBalance;
        try {
            // Text that is empty or not a number becomes zero, so a blank balance fails against
            // any amount above zero.
            walletBalance = new BigDecimal(tvWalletBalance.getText().toString().trim());
        } catch (Exception e) {
            walletBalance = BigDecimal.ZERO;
        }

        BigDecimal amount;
        try {
            // A blank or unparsable amount becomes zero, and any non-negative balance then passes.
            amount = new BigDecimal(activity.amountEditText.getText().toString().trim());
        } catch (Exception e) {
            amount = BigDecimal.ZERO;
        }

        // Equal values pass because only a result below zero blocks. For example, a balance of 50
        // with an amount of 50.00 compares as 0 and submits, while 49.99 against 50 shows the
        // toast.
        if (walletBalance.compareTo(amount) < 0) {
            AppUtils.showToast(activity, activity.getResources().getString(R.string.your_wallet_balance_is_low));
        } else {
            activity.submitRecharge(activity.pinStatus);
        }
    }
}
