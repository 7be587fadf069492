/*
 * Click handler that keeps a HomeFragment and an AlertDialog. On click it dismisses the dialog,
 * then starts the AddMoneyHDFCBank activity from the fragment's context.
 */
package app.home.actions;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.fennotro.payment_gateway.hdfc_bank.AddMoneyHDFCBank;
import com.fennotro.ui.HomeFragment;

public final class HomeFragmentHdfcBankListener implements View.OnClickListener {
    public final HomeFragment fragment;
    public final AlertDialog dialog;

    public HomeFragmentHdfcBankListener(HomeFragment fragment, AlertDialog dialog) {
        this.fragment = fragment;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        // requireContext throws IllegalStateException if the fragment is no longer attached when
        // the click arrives.
        fragment.startActivity(new Intent(fragment.requireContext(), AddMoneyHDFCBank.class));
    }
}
