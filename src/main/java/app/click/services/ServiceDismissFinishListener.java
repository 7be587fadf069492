/*
 * Click handler that closes the given dialog and then finishes the Service activity, taking the
 * user off that screen.
 */
package app.click.services;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.fennotro.services.Service;

public final class ServiceDismissFinishListener implements View.OnClickListener {
    public final Service service;
    public final AlertDialog dialog;

    public ServiceDismissFinishListener(Service service, AlertDialog dialog) {
        this.service = service;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        // The dialog is dismissed before finish() so it is not left attached to the closing
        // activity's window.
        dialog.dismiss();
        service.finish();
    }
}
