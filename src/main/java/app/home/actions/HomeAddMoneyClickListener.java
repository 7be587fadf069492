/*
 * Closes the given dialog and then opens the AddMoney screen from the HomeFragment1 fragment.
 */
package app.home.actions;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.fennotro.ui.HomeFragment1;
import com.fennotro.wallet.AddMoney;

public final class HomeAddMoneyClickListener implements View.OnClickListener {

  public final HomeFragment1 fragment;
  public final AlertDialog dialog;

  public HomeAddMoneyClickListener(HomeFragment1 fragment, AlertDialog dialog) {
    this.fragment = fragment;
    this.dialog = dialog;
  }

  @Override
  public void onClick(View v) {
    // The dialog is dismissed first so it is not still showing when the user returns from the new
    // screen.
    dialog.dismiss();
    fragment.startActivity(new Intent(fragment.requireContext(), AddMoney.class));
  }
}
