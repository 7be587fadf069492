/*
 * Click handler that keeps a HomeFragment3 and an AlertDialog. On click it dismisses the dialog,
 * then starts the AddMoney activity from the fragment's context.
 */
package app.home.actions;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.fennotro.ui.HomeFragment3;
import com.fennotro.wallet.AddMoney;

public final class HomeFragment3AddMoneyListener implements View.OnClickListener {
    public final HomeFragment3 fragment;
    public final AlertDialog dialog;

    public HomeFragment3AddMoneyListener(HomeFragment3 fragment, AlertDialog dialog) {
        this.fragment = fragment;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        // requireContext throws IllegalStateException if the fragment is detached when this runs.
        fragment.startActivity(new Intent(fragment.requireContext(), AddMoney.class));
    }
}
