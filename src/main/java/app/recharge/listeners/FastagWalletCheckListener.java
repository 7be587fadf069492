/*
 * Checks the wallet before a Fastag recharge. After dismissing the dialog it parses the balance in
 * amountField and the amount in txtAmount. A smaller balance shows a low-balance toast; otherwise
 * doRecharge is called with the activity's checkToken.
 */
package app.recharge.listeners;

import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.fennotro.data.AppUtils;
import com.fennotro.recharge.more_services.FastagConfirm;

import in.srplus.R;

import java.math.BigDecimal;

public final class FastagWalletCheckListener implements View.OnClickListener {
    public final FastagConfirm confirmActivity;
    public final AlertDialog dialog;
    public final TextView amountField;

    public FastagWalletCheckListener(FastagConfirm confirmActivity, AlertDialog dialog, TextView amountField) {
        this.confirmActivity = confirmActivity;
        this.dialog = dialog;
        this.amountField = amountField;
    }

    @Override
    public final void onClick(View v) {
        FastagConfirm activity = confirmActivity;
        AlertDialog dialog = this.dialog;
        dialog.dismiss();
        TextView amountField = this.amountField;
        BigDecimal walletBalance;
        // An empty or non-numeric balance becomes zero, which blocks any positive recharge amount.
        try {
            walletBalance = new BigDecimal(amountField.getText().toString().trim());
        } catch (Exception e) {
            walletBalance = BigDecimal.ZERO;
        }
        BigDecimal rechargeAmount;
        try {
            rechargeAmount = new BigDecimal(activity.txtAmount.getText().toString().trim());
        } catch (Exception e) {
            rechargeAmount = BigDecimal.ZERO;
        }
        // compareTo ignores scale, so 50.0 against 50 counts as equal and proceeds; only a
        // strictly smaller balance shows the toast.
        if (walletBalance.compareTo(rechargeAmount) < 0) {
            AppUtils.showToast(activity, activity.getResources().getString(R.string.your_wallet_balance_is_low));
        } else {
            activity.doRecharge(activity.checkToken);
        }
    }
}
