/*
 * Handles the balance-check tap in two steps: while the host has no location, it starts location
 * updates, and once one is stored, a later tap sends the AEPS New request through ResponseHandler.
 */
package app.aeps.listeners;

import android.view.View;

import com.fennotro.data.ApiUrls;
import com.fennotro.money_transfer.MoneyTransferAEPSNew;

import app.response.ResponseHandler;

import java.util.HashMap;

/** Fetches the location when none is known yet, otherwise sends the AEPS New request. */
public final class BalanceCheckClick implements View.OnClickListener {

    public final MoneyTransferAEPSNew host;

    public BalanceCheckClick(MoneyTransferAEPSNew host) {
        this.host = host;
    }

    @Override
    public void onClick(View v) {
        // Both coordinates at exactly 0 count as unknown; Double.compareTo treats -0.0 as less
        // than 0.0, so a negative zero is taken as known. Both fields must be non-null.
        if (host.longitude.compareTo(0d) == 0 && host.latitude.compareTo(0d) == 0) {
            host.startLocationUpdates();
        } else {
            // Starts with an empty parameter map; the host fills three of the constructor's roles.
            new ResponseHandler(
                    host,
                    host,
                    ApiUrls.AEPS_NEW_URL,
                    new HashMap<>(),
                    host,
                    true,
                    24)
                    .execute();
        }
    }
}
