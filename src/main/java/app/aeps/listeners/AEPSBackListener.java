/*
 * Routes a click to the activity's onBackPressed, so the view acts like the system back button for
 * that screen.
 */
package app.aeps.listeners;

import android.view.View;

import com.fennotro.money_transfer.MoneyTransferAEPS;

public final class AEPSBackListener implements View.OnClickListener {
    public final MoneyTransferAEPS activity;

    public AEPSBackListener(MoneyTransferAEPS activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        activity.onBackPressed();
    }
}
