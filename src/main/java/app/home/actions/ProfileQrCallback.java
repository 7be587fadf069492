/*
 * When the user confirms, this closes the dialog and opens the ProfileNew screen with the
 * is_qr_view extra set to true.
 */
package app.home.actions;

import android.content.Intent;

import com.fennotro.profile.ProfileNew;
import com.fennotro.ui.HomeFragment2;

import dialog.ConfirmDialog;

public final class ProfileQrCallback implements ConfirmDialog.DialogListener {

  public final HomeFragment2 fragment;

  public ProfileQrCallback(HomeFragment2 fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onClick(ConfirmDialog dialog) {
    // Dismissing first keeps the dialog from still showing when the user returns from the profile
    // screen.
    dialog.dismiss();
    Intent intent = new Intent(fragment.requireContext(), ProfileNew.class);
    intent.putExtra("is_qr_view", true);
    fragment.startActivity(intent);
  }
}
