/*
 * Checks the wallet before a gift voucher purchase. After dismissing the dialog it parses the
 * balance in amountField and the amount in the GiftVouchersConfirm activity's amountText. A
 * smaller balance shows a low-balance toast; otherwise submitRecharge is called with the
 * activity's checkToken.
 */
package app.recharge.listeners;

import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.fennotro.data.AppUtils;
import com.fennotro.recharge.more_services.GiftVouchersConfirm;

import in.srplus.R;

import java.math.BigDecimal;

public final class GiftVouchersWalletCheckListener implements View.OnClickListener {
    public final GiftVouchersConfirm confirmActivity;
    public final AlertDialog dialog;
    public final TextView amountField;

    public GiftVouchersWalletCheckListener(GiftVouchersConfirm confirmActivity, AlertDialog dialog, TextView amountField) {
        this.confirmActivity = confirmActivity;
        this.dialog = dialog;
        this.amountField = amountField;
    }

    @Override
    public final void onClick(View v) {
        GiftVouchersConfirm activity = confirmActivity;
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
        // An unreadable amount also becomes zero, so any balance of zero or more lets the purchase
        // proceed.
        try {
            rechargeAmount = new BigDecimal(activity.amountText.getText().toString().trim());
        } catch (Exception e) {
            rechargeAmount = BigDecimal.ZERO;
        }
        // compareTo ignores scale, so 200.00 against 200 counts as equal and proceeds.
        if (walletBalance.compareTo(rechargeAmount) < 0) {
            AppUtils.showToast(activity, activity.getResources().getString(R.string.your_wallet_balance_is_low));
        } else {
            activity.submitRecharge(activity.checkToken);
        }
    }
}
