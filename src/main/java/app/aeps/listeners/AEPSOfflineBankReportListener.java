/*
 * Opens an offline bank transfer report screen from a MoneyTransferAEPS activity, using a bare
 * Intent with no extras and no dialog to close.
 */
package app.aeps.listeners;

import android.content.Intent;
import android.view.View;

import com.fennotro.money_transfer.MoneyTransferAEPS;
import com.fennotro.money_transfer.aeps.eko.EkoOfflineBankTransferReport;

public final class AEPSOfflineBankReportListener implements View.OnClickListener {
    public final MoneyTransferAEPS activity;

    public AEPSOfflineBankReportListener(MoneyTransferAEPS activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        activity.startActivity(new Intent(activity, EkoOfflineBankTransferReport.class));
    }
}
