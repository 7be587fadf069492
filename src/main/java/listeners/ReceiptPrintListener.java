/*
 * On click it dismisses the dialog and sends the encrypted orderID to ApiUrls.AEPS_RECEIPT, with
 * the TeldevikAEPSActivity as context and result callback.
 */
package listeners;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.money_transfer.aeps.teldevik.TeldevikAEPSActivity;

import java.util.HashMap;

/**
 * Print button of the cash withdrawal result: closes the dialog and asks for the order's
 * receipt, which the screen opens as AEPSReceipt.
 */
public final class ReceiptPrintListener implements View.OnClickListener {
    public final TeldevikAEPSActivity activity;
    public final AlertDialog dialog;
    public final String orderID;

    public ReceiptPrintListener(TeldevikAEPSActivity activity, AlertDialog dialog, String orderID) {
        this.activity = activity;
        this.dialog = dialog;
        this.orderID = orderID;
    }

    @Override
    public final void onClick(View view) {
        dialog.dismiss();
        HashMap<String, String> params = new HashMap<>();
        // The order id is sent under the "txn_id" key.
        params.put("txn_id", AppUtils.encryptAes(orderID));
        // requestType is set before the request goes out, since the same activity receives this
        // reply and the replies to its other requests.
        activity.requestType = activity.RECEIPT_REQUEST;
        new ApiRequestTask(activity, activity, ApiUrls.AEPS_RECEIPT, params, activity, true).sendRequest();
    }
}
