/*
 * Dismisses the dialog given at construction each time the view this listener is set on is
 * clicked.
 */
package com.fennotro.ui;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

public final class DismissDialogClickListener implements android.view.View.OnClickListener {
   public final AlertDialog dialog;

   @Override
   public void onClick(View view) {
      this.dialog.dismiss();
   }

   public DismissDialogClickListener(AlertDialog dialog) {
      this.dialog = dialog;
   }

}
