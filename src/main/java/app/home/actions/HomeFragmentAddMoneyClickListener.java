package app.home.actions;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.g_2;

import com.fennotro.ui.HomeFragment;
import com.fennotro.wallet.AddMoney;

/**
 * Opens AddMoney from a HomeFragment dialog.
 */
public final class HomeFragmentAddMoneyClickListener implements View.OnClickListener {

  public final HomeFragment fragment;
  public final g_2 dialog;

  public HomeFragmentAddMoneyClickListener(HomeFragment fragment, g_2 dialog) {
    this.fragment = fragment;
    this.dialog = dialog;
  }

  @Override
  public void onClick(View v) {
    // Dismissed first so the dialog is not still showing when the user returns.
    dialog.dismiss();
    fragment.startActivity(new Intent(fragment.requireContext(), AddMoney.class));
  }
}
