/*
 * ConfirmDialog listener for HomeFragment3. On click it dismisses the dialog it receives, then
 * opens Profile1 with the boolean extra is_qr_view set to true.
 */
package app.home.actions;

import android.content.Intent;

import dialog.ConfirmDialog;
import com.fennotro.profile.Profile1;
import com.fennotro.ui.HomeFragment3;

public final class HomeFragment3ProfileQrCallback implements ConfirmDialog.DialogListener {
    public final HomeFragment3 fragment;

    public HomeFragment3ProfileQrCallback(HomeFragment3 fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(ConfirmDialog dialog) {
        dialog.dismiss();
        Intent intent = new Intent(fragment.requireContext(), Profile1.class);
        // The HomeFragment variant sends the same extra but targets ProfileNew instead of
        // Profile1.
        intent.putExtra("is_qr_view", true);
        fragment.startActivity(intent);
    }
}
