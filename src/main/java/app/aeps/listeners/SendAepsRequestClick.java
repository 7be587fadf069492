/*
 * Sends the AEPS request on each tap, with no precondition, through a new ResponseHandler built
 * around the MoneyTransferAEPS host.
 */
package app.aeps.listeners;

import android.view.View;

import com.fennotro.data.ApiUrls;
import com.fennotro.money_transfer.MoneyTransferAEPS;

import app.response.ResponseHandler;

import java.util.HashMap;

/** Sends the AEPS request for {@link MoneyTransferAEPS}. */
public final class SendAepsRequestClick implements View.OnClickListener {

    public final MoneyTransferAEPS host;

    public SendAepsRequestClick(MoneyTransferAEPS host) {
        this.host = host;
    }

    @Override
    public void onClick(View v) {
        // Same shape as SendAeps2RequestClick, but with AEPS_URL and a different final integer
        // argument.
        new ResponseHandler(
                host,
                host,
                ApiUrls.AEPS_URL,
                new HashMap<>(),
                host,
                true,
                1)
                .execute();
    }
}
