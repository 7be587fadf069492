/*
 * Holds one return form's state and receives the result of its return request.
 * ReturnDialogListener fills the view fields and the dialog after construction,
 * SubmitReturnListener reads the reason and ids from it, and navigateAfterLogin reacts to the
 * server's status code.
 */
package app.listeners2;

import android.app.Activity;
import android.content.Context;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.florent37.shapeofview.shapes.RoundRectView;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.fennotro.data.AppUtils;
import com.fennotro.data.LoginResultCallback;
import com.fennotro.data.StatusCodes2;
import com.fennotro.ecommerce.OrdersDetailsActivity;

import in.srplus.R;

public final class ReturnFormHolder implements LoginResultCallback {
    public final Context context;
    public final Activity activity;
    public final String orderId;
    public final String productDetailsId;
    /**
     * Taken from the constructor's last argument and sent as the request's amount.
     */
    public final String amount;
    /**
     * Null until ReturnDialogListener assigns it, as are the view fields below.
     */
    public BottomSheetDialog dialog;
    public ImageView productImage;
    public TextView productNameView;
    public TextView variantView;
    public EditText reasonInput;
    public RoundRectView submitButton;
    public TextView quantityView;
    public TextView amountView;

    public ReturnFormHolder(OrdersDetailsActivity context, OrdersDetailsActivity activity, String orderId, String productDetailsId, String productImageUrl, String productName, String amount, String quantity, String amountText) {
        this.context = context;
        this.activity = activity;
        this.orderId = orderId;
        this.productDetailsId = productDetailsId;
        this.amount = amountText;
    }

    @Override
    public final void navigateAfterLogin(String statusCode, boolean isError) {
        // Check if return is submitted
        if(!isError) {
            // statusCode must be non-null. Only CODE_27 closes the form and reloads the order
            // details; CODE_35, "3", "4" and "5" just show a message, and any other code or an
            // error result does nothing.
            if(statusCode.equals(StatusCodes2.CODE_27.toString())) {
                AppUtils.showToast(context, context.getResources().getString(R.string.submitted));
                // Dismissing needs dialog to have been set; activity was supplied as an
                // OrdersDetailsActivity, so the cast below always succeeds.
                dialog.dismiss();
                ((OrdersDetailsActivity)activity).requestOrderDetails();
            } else if(statusCode.equals(StatusCodes2.CODE_35.toString())) {
                AppUtils.showToast(context, context.getResources().getString(R.string.failed_to_submit));
            } else if(statusCode.equals("3")) {
                AppUtils.showToast(context, context.getResources().getString(R.string.product_is_already_returned));
            } else if(statusCode.equals("4")) {
                AppUtils.showToast(context, context.getResources().getString(R.string.product_should_be_returned_within_7_days_after_delivery));
            } else if(statusCode.equals("5")) {
                AppUtils.showToast(context, context.getResources().getString(R.string.product_is_not_delivered));
            }
        }
    }
}
