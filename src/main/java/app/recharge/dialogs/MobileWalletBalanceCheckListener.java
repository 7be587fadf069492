/*
 * Balance gate before a mobile recharge. It parses the wallet balance TextView and the
 * MobileRechargeConfirm amount as BigDecimal. A short balance shows a low-balance toast; otherwise
 * submitRecharge runs with the screen's checkToken.
 */
package app.recharge.dialogs;

import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.fennotro.data.AppUtils;
import com.fennotro.recharge.MobileRechargeConfirm;

import in.srplus.R;

import java.math.BigDecimal;

public final class MobileWalletBalanceCheckListener implements View.OnClickListener {
    public final MobileRechargeConfirm activity;
    public final AlertDialog dialog;
    public final TextView tvWalletBalance;

    public MobileWalletBalanceCheckListener(
            MobileRechargeConfirm activity,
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
            // Empty or non-numeric balance text becomes zero, so it blocks any positive amount.
            walletBalance = new BigDecimal(tvWalletBalance.getText().toString().trim());
        } catch (Exception e) {
            walletBalance = BigDecimal.ZERO;
        }

        BigDecimal amount;
        try {
            // A blank or unparsable amount becomes zero, which any non-negative balance passes.
            amount = new BigDecimal(activity.amountInput.getText().toString().trim());
        } catch (Exception e) {
            amount = BigDecimal.ZERO;
        }

        // compareTo ignores scale, so only a strictly smaller balance blocks. For example, 20
        // against 20.0 submits, while 19 against 20 gives -1 and shows the toast.
        if (walletBalance.compareTo(amount) < 0) {
            AppUtils.showToast(activity, activity.getResources().getString(R.string.your_wallet_balance_is_low));
        } else {
            activity.submitRecharge(activity.checkToken);
        }
    }
}
