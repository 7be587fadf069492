/*
 * On click it dismisses the dialog, builds one encrypted parameter from the transaction id, and
 * sends it to ApiUrls.AEPS_RECEIPT with the AEPSActivity as context and result callback.
 */
package listeners;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.money_transfer.aeps.instant_pay.AEPSActivity;

import java.util.HashMap;

/**
 * Print button of the cash withdrawal result: closes the dialog and asks for the transaction's
 * receipt, which the screen opens as AEPSReceipt.
 */
public final class PrintReceiptClickListener implements View.OnClickListener {
    public final AEPSActivity activity;
    public final AlertDialog dialog;
    public final String transactionID;

    public PrintReceiptClickListener(AEPSActivity activity, AlertDialog dialog, String transactionID) {
        this.activity = activity;
        this.dialog = dialog;
        this.transactionID = transactionID;
    }

    @Override
    public final void onClick(View view) {
        dialog.dismiss();
        HashMap<String, String> params = new HashMap<>();
        // The id travels as "txn_id", encrypted like every other request value.
        params.put("txn_id", AppUtils.encryptAes(transactionID));
        // Marks requestReceipt as the current request before sending, since the same activity
        // receives the reply.
        activity.currentRequest = activity.requestReceipt;
        new ApiRequestTask(activity, activity, ApiUrls.AEPS_RECEIPT, params, activity, true).sendRequest();
    }
}
