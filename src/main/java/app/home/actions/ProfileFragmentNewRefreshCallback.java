/*
 * When the user confirms, this closes the dialog, sends a logout request with no parameters
 * through ApiRequestTask, and then logs the user out locally.
 */
package app.home.actions;

import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.ui.ProfileFragmentNew;

import java.util.HashMap;

import dialog.ConfirmDialog;

public final class ProfileFragmentNewRefreshCallback implements ConfirmDialog.DialogListener {

  public final ProfileFragmentNew fragment;

  public ProfileFragmentNewRefreshCallback(ProfileFragmentNew fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onClick(ConfirmDialog dialog) {
    dialog.dismiss();
    HashMap<String, String> params = new HashMap<>();
    ApiRequestTask apiRequestTask =
        new ApiRequestTask(
            fragment.requireContext(),
            fragment.requireActivity(),
            ApiUrls.LOGOUT_URL,
            params,
            fragment,
            true);
    apiRequestTask.sendRequest();
    // Local logout is called right after sendRequest returns, without checking the request's
    // result.
    AppUtils.logout(fragment.requireContext());
  }
}
