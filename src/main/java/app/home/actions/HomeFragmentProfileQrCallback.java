/*
 * ConfirmDialog listener for HomeFragment. On click it dismisses the dialog it receives, then
 * opens ProfileNew with the boolean extra is_qr_view set to true.
 */
package app.home.actions;

import android.content.Intent;

import dialog.ConfirmDialog;
import com.fennotro.profile.ProfileNew;
import com.fennotro.ui.HomeFragment;

public final class HomeFragmentProfileQrCallback implements ConfirmDialog.DialogListener {
    public final HomeFragment fragment;

    public HomeFragmentProfileQrCallback(HomeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(ConfirmDialog dialog) {
        dialog.dismiss();
        Intent intent = new Intent(fragment.requireContext(), ProfileNew.class);
        // The HomeFragment3 variant sends the same extra but targets Profile1 instead of
        // ProfileNew.
        intent.putExtra("is_qr_view", true);
        fragment.startActivity(intent);
    }
}
