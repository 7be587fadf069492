package app.aeps.listeners;

import android.content.Intent;
import android.view.View;

import com.fennotro.money_transfer.MoneyTransfer;
import com.fennotro.money_transfer.dmt.go_processing.GPMobileVerification;

/** Opens Go Processing mobile verification. */
public final class OpenGpMobileVerification implements View.OnClickListener {

    public final MoneyTransfer host;

    public OpenGpMobileVerification(MoneyTransfer host) {
        this.host = host;
    }

    @Override
    public void onClick(View v) {
        // Started from the plain MoneyTransfer host, with no extras.
        host.startActivity(new Intent(host, GPMobileVerification.class));
    }
}
