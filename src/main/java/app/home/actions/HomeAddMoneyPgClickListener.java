/*
 * Closes the given dialog and then opens the AddMoneyPG screen from the HomeFragment1 fragment.
 */
package app.home.actions;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.fennotro.payment_gateway.razorpay.AddMoneyPG;
import com.fennotro.ui.HomeFragment1;

public final class HomeAddMoneyPgClickListener implements View.OnClickListener {

  public final HomeFragment1 fragment;
  public final AlertDialog dialog;

  public HomeAddMoneyPgClickListener(HomeFragment1 fragment, AlertDialog dialog) {
    this.fragment = fragment;
    this.dialog = dialog;
  }

  @Override
  public void onClick(View v) {
    // Dismissing before the screen starts keeps the dialog from staying open behind it when the
    // user comes back.
    dialog.dismiss();
    fragment.startActivity(new Intent(fragment.requireContext(), AddMoneyPG.class));
  }
}
