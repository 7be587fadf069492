/*
 * Click handler for the wallet add-money option. It dismisses the given AlertDialog, then reads
 * the KYC status of AppUtils.currentUser. When that status equals the string form of
 * StatusCodes3.STATUS_TWO, it opens AddMoneyCashfree with a wallet flag. Otherwise it asks
 * HomeFragment3 to show its KYC-not-verified dialog.
 */
package app.home.actions;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.fennotro.data.AppUtils;
import com.fennotro.data.StatusCodes3;
import com.fennotro.payment_gateway.cashfree.AddMoneyCashfree;
import com.fennotro.ui.HomeFragment3;

public final class HomeFragment3CashfreeWalletListener implements View.OnClickListener {
    public final HomeFragment3 fragment;
    public final AlertDialog dialog;

    public HomeFragment3CashfreeWalletListener(HomeFragment3 fragment, AlertDialog dialog) {
        this.fragment = fragment;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // The dialog closes before the status check, so it is gone on both branches. A null status
        // throws NullPointerException at the equals call.
        dialog.dismiss();
        // Wallet payments are only offered once the user's KYC status matches
        if (AppUtils.currentUser.getKyc_status().equals(StatusCodes3.STATUS_TWO.toString())) {
            Intent intent = new Intent(fragment.requireContext(), AddMoneyCashfree.class);
            // This boolean key is the only difference from the card and net-banking listeners that
            // share this check.
            intent.putExtra("wallet", true);
            fragment.startActivity(intent);
        } else {
            // The option dialog is already closed here, so only the KYC notice remains.
            HomeFragment3.showKycNotVerifiedDialog(fragment);
        }
    }
}
