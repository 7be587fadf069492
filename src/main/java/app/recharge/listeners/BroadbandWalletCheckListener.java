/*
 * Decides whether a Broadband payment may be paid from the wallet. After dismissing the dialog it
 * compares the balance text in amountField with the amount the user entered. A smaller balance
 * shows a low-balance toast; otherwise submitRecharge is called with the activity's pinFlag.
 */
package app.recharge.listeners;

import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.fennotro.data.AppUtils;
import com.fennotro.recharge.more_services.BroadbandConfirm;

import in.srplus.R;

import java.math.BigDecimal;

public final class BroadbandWalletCheckListener implements View.OnClickListener {
    public final BroadbandConfirm confirmActivity;
    public final AlertDialog dialog;
    public final TextView amountField;

    public BroadbandWalletCheckListener(BroadbandConfirm confirmActivity, AlertDialog dialog, TextView amountField) {
        this.confirmActivity = confirmActivity;
        this.dialog = dialog;
        this.amountField = amountField;
    }

    @Override
    public final void onClick(View v) {
        BroadbandConfirm activity = confirmActivity;
        AlertDialog dialog = this.dialog;
        dialog.dismiss();
        TextView amountField = this.amountField;
        BigDecimal walletBalance;
        // Text that is not a valid decimal, including an empty field, counts as zero, so an
        // unreadable balance blocks any positive amount.
        try {
            walletBalance = new BigDecimal(amountField.getText().toString().trim());
        } catch (Exception e) {
            walletBalance = BigDecimal.ZERO;
        }
        BigDecimal billAmount;
        try {
            billAmount = new BigDecimal(activity.amountInput.getText().toString().trim());
        } catch (Exception e) {
            billAmount = BigDecimal.ZERO;
        }
        // compareTo ignores scale, so a balance of 100.00 against an amount of 100 counts as equal
        // and proceeds; only a strictly smaller balance shows the toast.
        if (walletBalance.compareTo(billAmount) < 0) {
            AppUtils.showToast(activity, activity.getResources().getString(R.string.your_wallet_balance_is_low));
        } else {
            activity.submitRecharge(activity.pinFlag);
        }
    }
}
