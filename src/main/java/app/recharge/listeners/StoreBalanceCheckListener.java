/*
 * Checks the wallet balance before a Google Play Store recharge. After closing the dialog, it
 * compares the balance in balanceView with the amount in GooglePlayStoreConfirm. It then shows a
 * low-balance toast or calls submitRecharge with pinValidationFlag.
 */
package app.recharge.listeners;

import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.fennotro.data.AppUtils;
import com.fennotro.recharge.more_services.GooglePlayStoreConfirm;

import in.srplus.R;

import java.math.BigDecimal;

public final class StoreBalanceCheckListener implements View.OnClickListener{

    public final GooglePlayStoreConfirm activity;
    public final AlertDialog dialog;
    public final TextView balanceView;

    public StoreBalanceCheckListener(GooglePlayStoreConfirm activity, AlertDialog dialog, TextView balanceView) {
        this.activity = activity;
        this.dialog = dialog;
        this.balanceView = balanceView;
    }

    @Override
    public final void onClick(View v) {
        dialog.dismiss();
        // A failed parse, as with blank or non-numeric text, is ignored and leaves the value at
        // zero.
        BigDecimal balance = BigDecimal.ZERO;
        try {
            balance = new BigDecimal(balanceView.getText().toString().trim());
        } catch (Exception ignored) { }
        BigDecimal amount = BigDecimal.ZERO;
        try {
            amount = new BigDecimal(activity.amountView.getText().toString().trim());
        } catch (Exception ignored) { }
        // compareTo ignores scale, so a balance of 100 and an amount of 100.00 count as equal and
        // the recharge is submitted. A balance of 99.99 shows the toast instead.
        if (balance.compareTo(amount) < 0) {
            AppUtils.showToast(activity, activity.getResources().getString(R.string.your_wallet_balance_is_low));
        } else {
            activity.submitRecharge(activity.pinValidationFlag);
        }
    }
}
