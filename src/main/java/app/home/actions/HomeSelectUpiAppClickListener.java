/*
 * Closes the given dialog and then opens the SelectUPIApp screen from the HomeFragment3 fragment.
 */
package app.home.actions;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.fennotro.ui.HomeFragment3;
import com.fennotro.wallet.SelectUPIApp;

public final class HomeSelectUpiAppClickListener implements View.OnClickListener {

  public final HomeFragment3 fragment;
  public final AlertDialog dialog;

  public HomeSelectUpiAppClickListener(HomeFragment3 fragment, AlertDialog dialog) {
    this.fragment = fragment;
    this.dialog = dialog;
  }

  @Override
  public void onClick(View v) {
    // The dialog is dismissed first so it is not still showing when the user returns from the new
    // screen.
    dialog.dismiss();
    fragment.startActivity(new Intent(fragment.requireContext(), SelectUPIApp.class));
  }
}
