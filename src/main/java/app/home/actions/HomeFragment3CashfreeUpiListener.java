/*
 * Click handler that dismisses the given AlertDialog and opens AddMoneyCashfree with the upi extra
 * set to true. Unlike the card, net-banking and wallet Cashfree listeners, it makes no KYC status
 * check first.
 */
package app.home.actions;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.fennotro.payment_gateway.cashfree.AddMoneyCashfree;
import com.fennotro.ui.HomeFragment3;

public final class HomeFragment3CashfreeUpiListener implements View.OnClickListener {
    public final HomeFragment3 fragment;
    public final AlertDialog dialog;

    public HomeFragment3CashfreeUpiListener(HomeFragment3 fragment, AlertDialog dialog) {
        this.fragment = fragment;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        // Goes straight to the gateway screen, so this path works whatever the user's KYC status
        // is.
        Intent intent = new Intent(fragment.requireContext(), AddMoneyCashfree.class);
        intent.putExtra("upi", true);
        fragment.startActivity(intent);
    }
}
