package app.home.actions;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.g_2;

import com.fennotro.ui.HomeFragment3;
import com.fennotro.wallet.SelectUPIApp;

/**
 * Opens SelectUPIApp from a HomeFragment3 dialog.
 */
public final class HomeSelectUpiAppClickListener implements View.OnClickListener {

  public final HomeFragment3 fragment;
  public final g_2 dialog;

  public HomeSelectUpiAppClickListener(HomeFragment3 fragment, g_2 dialog) {
    this.fragment = fragment;
    this.dialog = dialog;
  }

  @Override
  public void onClick(View v) {
    // Dismissed before the new screen starts, so the dialog is gone on return.
    dialog.dismiss();
    fragment.startActivity(new Intent(fragment.requireContext(), SelectUPIApp.class));
  }
}
