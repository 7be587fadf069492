/*
 * Validates and sends a return request for the form held in a ReturnFormHolder; the holder is also
 * the request's callback, so its navigateAfterLogin shows the outcome.
 */
package app.listeners2;

import android.view.View;

import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;

import forms.FormUtils;

import in.srplus.R;

import java.util.HashMap;

// Submit return
public final class SubmitReturnListener implements View.OnClickListener {
    public final ReturnFormHolder holder;

    public SubmitReturnListener(ReturnFormHolder holder) {
        this.holder = holder;
    }

    @Override
    public final void onClick(View v) {
        Boolean cancel = Boolean.FALSE;

        // An empty reason shows a message, focuses the field and sends nothing; reasonInput must
        // already have been set by ReturnDialogListener.
        if(FormUtils.textEquals(holder.reasonInput, "")) {
            AppUtils.showToast(holder.context, holder.context.getResources().getString(R.string.please_enter_reason));
            holder.reasonInput.requestFocus();
            cancel = Boolean.TRUE;
        }

        if(!cancel) {
            // Send request for return
            HashMap<String, String> requestParams = new HashMap<>();
            requestParams.put("order_id", AppUtils.encryptAes(holder.orderId));
            requestParams.put("product_details_id", AppUtils.encryptAes(holder.productDetailsId));
            // The reason goes in under "reason" through FormUtils.putText, while the ids and
            // amount are encrypted here.
            FormUtils.putText(holder.reasonInput, requestParams, "reason");
            requestParams.put("amount", AppUtils.encryptAes(holder.amount));

            // Each valid tap sends its own request, and the form stays open until a success status
            // dismisses it.
            new ApiRequestTask(holder.context, holder.activity, ApiUrls.RETURN_PRODUCT, requestParams, holder, Boolean.TRUE).sendRequest();
        }
    }
}
