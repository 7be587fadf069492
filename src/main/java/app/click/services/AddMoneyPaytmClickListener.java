/*
 * Closes the given dialog and starts the add-money activity from the imported payment gateway
 * package, using a plain intent with no extras.
 */
package app.click.services;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.fennotro.payment_gateway.paytm.AddMoneyPaytm;
import com.fennotro.services.Service;

public final class AddMoneyPaytmClickListener implements View.OnClickListener {
    public final Service service;
    public final AlertDialog dialog;

    public AddMoneyPaytmClickListener(Service service, AlertDialog dialog) {
        this.service = service;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        // Dismissing first means the dialog is gone when the user returns to Service.
        dialog.dismiss();
        service.startActivity(new Intent(service, AddMoneyPaytm.class));
    }
}
