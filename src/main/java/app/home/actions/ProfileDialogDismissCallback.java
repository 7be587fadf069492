/*
 * Confirm-dialog callback whose only action is to dismiss the dialog it receives.
 */
package app.home.actions;

import dialog.ConfirmDialog;

public final class ProfileDialogDismissCallback implements ConfirmDialog.DialogListener {

  @Override
  public void onClick(ConfirmDialog dialog) {
    dialog.dismiss();
  }
}
