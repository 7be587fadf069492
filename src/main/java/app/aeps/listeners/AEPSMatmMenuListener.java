package app.aeps.listeners;

import android.content.Intent;
import android.view.View;

import com.fennotro.money_transfer.MoneyTransferAEPS;
import com.fennotro.money_transfer.matm.teldevik.MATMMenu;

/**
 * Opens MATMMenu from a MoneyTransferAEPS activity with a bare Intent; the listener holds only the
 * activity reference.
 */
public final class AEPSMatmMenuListener implements View.OnClickListener {
    public final MoneyTransferAEPS activity;

    public AEPSMatmMenuListener(MoneyTransferAEPS activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        activity.startActivity(new Intent(activity, MATMMenu.class));
    }
}
