/*
 * Checks the wallet before a utility bill payment. After dismissing the dialog it parses the
 * balance in amountField and the bill amount in amountView. A smaller balance shows a low-balance
 * toast; otherwise submitRequest is called with the activity's validatePinFlag.
 */
package app.recharge.listeners;

import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.fennotro.data.AppUtils;
import com.fennotro.recharge.more_services.UtilitiesPaymentsConfirm;

import in.srplus.R;

import java.math.BigDecimal;

public final class UtilitiesWalletCheckListener implements View.OnClickListener {
    public final UtilitiesPaymentsConfirm confirmActivity;
    public final AlertDialog dialog;
    public final TextView amountField;

    public UtilitiesWalletCheckListener(UtilitiesPaymentsConfirm confirmActivity, AlertDialog dialog, TextView amountField) {
        this.confirmActivity = confirmActivity;
        this.dialog = dialog;
        this.amountField = amountField;
    }

    @Override
    public final void onClick(View v) {
        UtilitiesPaymentsConfirm activity = confirmActivity;
        AlertDialog dialog = this.dialog;
        dialog.dismiss();
        TextView amountField = this.amountField;
        BigDecimal walletBalance;
        // An empty or non-numeric balance counts as zero, which blocks any positive bill amount.
        try {
            walletBalance = new BigDecimal(amountField.getText().toString().trim());
        } catch (Exception e) {
            walletBalance = BigDecimal.ZERO;
        }
        BigDecimal billAmount;
        // An unreadable bill amount also becomes zero, so any balance of zero or more lets the
        // request proceed.
        try {
            billAmount = new BigDecimal(activity.amountView.getText().toString().trim());
        } catch (Exception e) {
            billAmount = BigDecimal.ZERO;
        }
        // compareTo ignores scale, so 75.50 against 75.5 counts as equal and proceeds.
        if (walletBalance.compareTo(billAmount) < 0) {
            AppUtils.showToast(activity, activity.getResources().getString(R.string.your_wallet_balance_is_low));
        } else {
            activity.submitRequest(activity.validatePinFlag);
        }
    }
}
