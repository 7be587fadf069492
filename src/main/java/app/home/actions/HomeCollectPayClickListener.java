/*
 * Closes the given dialog and then opens the CollectPayRequest screen from the HomeFragment1
 * fragment.
 */
package app.home.actions;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.fennotro.ui.HomeFragment1;
import com.fennotro.wallet.CollectPayRequest;

public final class HomeCollectPayClickListener implements View.OnClickListener {

  public final HomeFragment1 fragment;
  public final AlertDialog dialog;

  public HomeCollectPayClickListener(HomeFragment1 fragment, AlertDialog dialog) {
    this.fragment = fragment;
    this.dialog = dialog;
  }

  @Override
  public void onClick(View v) {
    // Dismissing before the screen starts keeps the dialog from staying open behind it when the
    // user comes back.
    dialog.dismiss();
    fragment.startActivity(new Intent(fragment.requireContext(), CollectPayRequest.class));
  }
}
