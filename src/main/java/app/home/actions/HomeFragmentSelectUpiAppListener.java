/*
 * Click handler that keeps a HomeFragment and an AlertDialog. On click it dismisses the dialog,
 * then starts the SelectUPIApp activity from the fragment's context.
 */
package app.home.actions;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.fennotro.ui.HomeFragment;
import com.fennotro.wallet.SelectUPIApp;

public final class HomeFragmentSelectUpiAppListener implements View.OnClickListener {
    public final HomeFragment fragment;
    public final AlertDialog dialog;

    public HomeFragmentSelectUpiAppListener(HomeFragment fragment, AlertDialog dialog) {
        this.fragment = fragment;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        // requireContext throws IllegalStateException if the fragment is detached when the click
        // arrives.
        fragment.startActivity(new Intent(fragment.requireContext(), SelectUPIApp.class));
    }
}
