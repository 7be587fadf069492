/*
 * Opens the details of a past landline recharge. A type equal to status code two or five opens the
 * wallet transaction history, and any other type opens the transaction report. Either screen
 * receives the recharge id as the extra recharge_id.
 */
package app.recharge.dialogs;

import android.content.Intent;
import android.view.View;

import com.fennotro.data.StatusCodes;
import com.fennotro.recharge.Landline;
import com.fennotro.reports.TransactionReport;
import com.fennotro.wallet.TransactionHistory;

public final class LandlineHistoryClick implements View.OnClickListener {
    public final Landline landline;
    public final String type;
    public final String rechargeId;


    public LandlineHistoryClick(Landline landline, String type, String rechargeId) {
        this.landline = landline;
        this.type = type;
        this.rechargeId = rechargeId;
    }

    @Override
    public final void onClick(View it) {
        var type = this.type;
        var transId = this.rechargeId;
        var activity = this.landline;
        Intent intent;
        // type must be non-null, because equals is called on it; the test is exact string equality
        // with the codes' string forms.
        if (type.equals(StatusCodes.CODE_TWO.toString()) || type.equals(StatusCodes.CODE_FIVE.toString())) {
            intent = new Intent(activity, TransactionHistory.class);
        } else {
            intent = new Intent(activity, TransactionReport.class);
        }
        intent.putExtra("recharge_id", transId);
        activity.startActivity(intent);
    }
}
