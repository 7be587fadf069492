/*
 * Guards service submission on ServiceConfirm. After closing the dialog, it compares the balance
 * shown in amountField with the amount typed on the confirm screen, then either shows a
 * low-balance toast or calls submitService.
 */
package app.click.services;

import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.fennotro.data.AppUtils;
import com.fennotro.services.ServiceConfirm;

import in.srplus.R;

import java.math.BigDecimal;

public final class BalanceCheckClickListener implements View.OnClickListener {
    public final ServiceConfirm confirm;
    public final AlertDialog dialog;
    public final TextView amountField;

    public BalanceCheckClickListener(ServiceConfirm confirm, AlertDialog dialog, TextView amountField) {
        this.confirm = confirm;
        this.dialog = dialog;
        this.amountField = amountField;
    }

    @Override
    public final void onClick(View view) {
        dialog.dismiss();
        BigDecimal walletBalance;
        // Text that is empty or not a plain number, for example "1,200", becomes zero instead of
        // throwing.
        try {
            walletBalance = new BigDecimal(amountField.getText().toString().trim());
        } catch (Exception e) {
            walletBalance = BigDecimal.ZERO;
        }
        BigDecimal amount;
        try {
            amount = new BigDecimal(confirm.amountInput.getText().toString().trim());
        } catch (Exception e) {
            amount = BigDecimal.ZERO;
        }
        // The service is submitted when the balance is equal to or above the amount. A balance of
        // 100 and an amount of 100.00 compare as equal, so that case submits. Two unparsable
        // fields give 0 against 0, which also submits.
        if (walletBalance.compareTo(amount) < 0) {
            AppUtils.showToast(confirm, confirm.getResources().getString(R.string.your_wallet_balance_is_low));
        } else {
            confirm.submitService();
        }
    }
}
