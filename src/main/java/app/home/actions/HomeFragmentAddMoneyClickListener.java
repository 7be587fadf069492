/*
 * Closes the given dialog and then opens the AddMoney screen from the HomeFragment fragment.
 */
package app.home.actions;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.fennotro.ui.HomeFragment;
import com.fennotro.wallet.AddMoney;

public final class HomeFragmentAddMoneyClickListener implements View.OnClickListener {

  public final HomeFragment fragment;
  public final AlertDialog dialog;

  public HomeFragmentAddMoneyClickListener(HomeFragment fragment, AlertDialog dialog) {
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
