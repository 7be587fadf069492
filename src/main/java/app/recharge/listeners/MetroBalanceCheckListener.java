/*
 * Checks the wallet balance before a metro recharge. After closing the dialog, it compares the
 * balance in balanceView with the amount in MetroConfirm. It then shows a low-balance toast or
 * calls submitRecharge with checkState.
 */
package app.recharge.listeners;

import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.fennotro.data.AppUtils;
import com.fennotro.recharge.more_services.MetroConfirm;

import in.srplus.R;

import java.math.BigDecimal;

public final class MetroBalanceCheckListener implements View.OnClickListener{

    public final MetroConfirm activity;
    public final AlertDialog dialog;
    public final TextView balanceView;

    public MetroBalanceCheckListener(MetroConfirm activity, AlertDialog dialog, TextView balanceView) {
        this.activity = activity;
        this.dialog = dialog;
        this.balanceView = balanceView;
    }

    @Override
    public final void onClick(View v) {
        dialog.dismiss();
        // Text that does not parse, such as an empty field, is ignored, and the value stays zero.
        BigDecimal balance = BigDecimal.ZERO;
        try {
            balance = new BigDecimal(balanceView.getText().toString().trim());
        } catch (Exception ignored) { }
        BigDecimal amount = BigDecimal.ZERO;
        try {
            amount = new BigDecimal(activity.amountText.getText().toString().trim());
        } catch (Exception ignored) {}
        // The recharge goes ahead when balance equals or exceeds amount. A balance of 20 against
        // an amount of 30 shows the toast. An amount that does not parse counts as zero, so any
        // balance of zero or more passes.
        if (balance.compareTo(amount) < 0) {
            AppUtils.showToast(activity, activity.getResources().getString(R.string.your_wallet_balance_is_low));
        } else {
            activity.submitRecharge(activity.checkState);
        }
    }
}
