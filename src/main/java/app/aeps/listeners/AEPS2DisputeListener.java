/*
 * Opens DisputeSummary from a MoneyTransferAEPS2 activity, with the boolean extra isDMT set to
 * true.
 */
package app.aeps.listeners;

import android.content.Intent;
import android.view.View;

import com.fennotro.money_transfer.MoneyTransferAEPS2;
import com.fennotro.other_services.DisputeSummary;

public final class AEPS2DisputeListener implements View.OnClickListener {
    public final MoneyTransferAEPS2 activity;

    public AEPS2DisputeListener(MoneyTransferAEPS2 activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        Intent intent = new Intent(activity, DisputeSummary.class);
        // This flag is the only data passed, and the key string has to stay in step with the
        // screen that reads it.
        intent.putExtra("isDMT", true);
        activity.startActivity(intent);
    }
}
