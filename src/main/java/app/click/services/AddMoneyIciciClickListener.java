/*
 * Closes the given dialog and starts the imported add-money activity from Service with a plain
 * intent that carries no extras.
 */
package app.click.services;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.fennotro.services.Service;
import com.fennotro.wallet.AddMoneyICICI;

public final class AddMoneyIciciClickListener implements View.OnClickListener {
    public final Service service;
    public final AlertDialog dialog;

    public AddMoneyIciciClickListener(Service service, AlertDialog dialog) {
        this.service = service;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        // Dismissing first means the dialog is gone when the user returns to Service.
        dialog.dismiss();
        service.startActivity(new Intent(service, AddMoneyICICI.class));
    }
}
