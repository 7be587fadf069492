/*
 * Click handler that keeps a HomeFragment1 and an AlertDialog. On click it dismisses the dialog,
 * then starts the AddMoneyICICI activity from the fragment's context.
 */
package app.home.actions;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.fennotro.ui.HomeFragment1;
import com.fennotro.wallet.AddMoneyICICI;

public final class HomeFragment1AddMoneyIciciListener implements View.OnClickListener {
    public final HomeFragment1 fragment;
    public final AlertDialog dialog;

    public HomeFragment1AddMoneyIciciListener(HomeFragment1 fragment, AlertDialog dialog) {
        this.fragment = fragment;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        // requireContext throws IllegalStateException if the fragment is no longer attached when
        // the click arrives.
        fragment.startActivity(new Intent(fragment.requireContext(), AddMoneyICICI.class));
    }
}
