/*
 * Dismisses the bottom sheet and starts the add-money activity shared by the five mode listeners,
 * passing isDmt as "isDMT" and the fixed paymentMode value 11.
 */
package app.wallet.listeners;

import android.content.Intent;
import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.fennotro.payment_gateway.payumoney.AddMoneyPayUMoney;

public final class PayUMoneyMode11ClickListener implements View.OnClickListener {

    public final WalletActionOptions options;
    public final BottomSheetDialog dialog;

    public PayUMoneyMode11ClickListener(WalletActionOptions options, BottomSheetDialog dialog) {
        this.options = options;
        this.dialog = dialog;
    }
    @Override
    public final void onClick(View v) {
        dialog.dismiss();
        Intent payUWallet = new Intent(options.context, AddMoneyPayUMoney.class);
        payUWallet.putExtra("isDMT", options.isDmt);
        // The literal 11 is the only thing that sets this listener apart from its four siblings,
        // which send 7, 8, 9 and 10 to the same activity; the receiver must read the "paymentMode"
        // key.
        payUWallet.putExtra("paymentMode", 11);
        options.context.startActivity(payUWallet);
    }
}
