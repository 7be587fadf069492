/*
 * Dismisses the dialog and then checks the wallet balance before paying an electricity bill. It
 * parses a balance from amountField and the requested amount from the bill activity's txtAmount,
 * both as BigDecimal. If the balance is lower, it shows a low-balance toast. Otherwise it calls
 * submitBill with the activity's checkToken.
 */
package app.recharge.dialogs;

import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.fennotro.data.AppUtils;
import com.fennotro.recharge.ElectricityBill;

import in.srplus.R;

import java.math.BigDecimal;

public final class ElectricityBalanceCheckClickListener implements View.OnClickListener {
    public final ElectricityBill bill;
    public final AlertDialog dialog;
    public final TextView amountField;
    public ElectricityBalanceCheckClickListener(ElectricityBill bill, AlertDialog dialog, TextView amountField) {
        this.bill = bill;
        this.dialog = dialog;
        this.amountField = amountField;
    }
    @Override
    public void onClick(View view) {
        ElectricityBill activity = bill;
        dialog.dismiss();
        BigDecimal walletBalance;
        BigDecimal enteredAmount;
        // Each field is trimmed and parsed on its own. Text that fails to parse, such as blank or
        // non-numeric input, counts as zero.
        try {
            walletBalance = new BigDecimal(amountField.getText().toString().trim());
        } catch (Exception e) {
            walletBalance = BigDecimal.ZERO;
        }
        try {
            enteredAmount = new BigDecimal(activity.txtAmount.getText().toString().trim());
        } catch (Exception e) {
            enteredAmount = BigDecimal.ZERO;
        }
        // compareTo ignores scale, so 100.0 against 100 counts as equal and the bill is submitted.
        // For example, a balance of 100.50 against 150 returns -1 and shows the toast. An
        // unparsable amount becomes zero, so it passes the check whenever the balance is zero or
        // more.
        if (walletBalance.compareTo(enteredAmount) < 0) {
            AppUtils.showToast(activity, activity.getResources().getString(R.string.your_wallet_balance_is_low));
        } else {
            activity.submitBill(activity.checkToken);
        }
    }
}
