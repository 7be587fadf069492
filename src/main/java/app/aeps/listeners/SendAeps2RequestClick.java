/*
 * Sends the AEPS2 request on each tap, with no precondition, through a new ResponseHandler built
 * around the MoneyTransferAEPS2 host.
 */
package app.aeps.listeners;

import android.view.View;

import com.fennotro.data.ApiUrls;
import com.fennotro.money_transfer.MoneyTransferAEPS2;

import app.response.ResponseHandler;

import java.util.HashMap;

/** Sends the AEPS request for {@link MoneyTransferAEPS2}. */
public final class SendAeps2RequestClick implements View.OnClickListener {

    public final MoneyTransferAEPS2 host;

    public SendAeps2RequestClick(MoneyTransferAEPS2 host) {
        this.host = host;
    }

    @Override
    public void onClick(View v) {
        // A new handler is created per tap with an empty parameter map, and the host fills three
        // of the constructor's roles.
        new ResponseHandler(
                host,
                host,
                ApiUrls.AEPS2_URL,
                new HashMap<>(),
                host,
                true,
                3)
                .execute();
    }
}
