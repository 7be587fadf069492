/*
 * Checks the wallet before a water bill payment. After dismissing the dialog it parses the balance
 * in amountField and the amount in amountText. A smaller balance shows a low-balance toast;
 * otherwise submitRecharge is called with the activity's checkToken.
 */
package app.recharge.listeners;

import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.fennotro.data.AppUtils;
import com.fennotro.recharge.more_services.WaterConfirm;

import in.srplus.R;

import java.math.BigDecimal;

public final class WaterWalletCheckListener implements View.OnClickListener {
    public final WaterConfirm confirmActivity;
    public final AlertDialog dialog;
    public final TextView amountField;

    public WaterWalletCheckListener(WaterConfirm confirmActivity, AlertDialog dialog, TextView amountField) {
        this.confirmActivity = confirmActivity;
        this.dialog = dialog;
        this.amountField = amountField;
    }

    @Override
    public final void onClick(View v) {
        WaterConfirm activity = confirmActivity;
        AlertDialog dialog = this.dialog;
        dialog.dismiss();
        TextView amountField = this.amountField;
        BigDecimal walletBalance;
        // An empty or non-numeric balance counts as zero, which blocks any positive amount.
        try {
            walletBalance = new BigDecimal(amountField.getText().toString().trim());
        } catch (Exception e) {
            walletBalance = BigDecimal.ZERO;
        }

        BigDecimal rechargeAmount;
        try {
            rechargeAmount = new BigDecimal(activity.amountText.getText().toString().trim());
        } catch (Exception e) {
            rechargeAmount = BigDecimal.ZERO;
        }
        // compareTo ignores scale, so 30.00 against 30 counts as equal and proceeds; only a
        // strictly smaller balance shows the toast.
        if (walletBalance.compareTo(rechargeAmount) < 0) {
            AppUtils.showToast(activity, activity.getResources().getString(R.string.your_wallet_balance_is_low));
        } else {
            activity.submitRecharge(activity.checkToken);
        }
    }
}
