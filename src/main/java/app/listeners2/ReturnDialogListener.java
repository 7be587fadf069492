/*
 * Opens the return form for one ordered product as a bottom sheet. Each click builds a fresh
 * ReturnFormHolder, inflates return_layout, stores its views in the holder, fills them, shows the
 * dialog and wires the submit button to a SubmitReturnListener that shares the same holder. The
 * holder later receives the request's result, so it must hold the dialog and the reason field
 * before submit can be pressed.
 */
package app.listeners2;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.fennotro.ViewUtils;
import com.fennotro.data.AppUtils;
import com.fennotro.ecommerce.OrdersDetailsActivity;

import in.srplus.R;

public final class ReturnDialogListener implements View.OnClickListener {
    public final OrdersDetailsActivity activity;
    public final String orderId;
    public final String productDetailsId;
    public final String productImageUrl;
    public final String productName;
    public final String amount;
    public final TextView amountSource;
    public final TextView quantitySource;

    public ReturnDialogListener(OrdersDetailsActivity activity, String orderId, String productDetailsId, String productImageUrl, String productName, TextView amountSource, TextView quantitySource, String amount) {
        this.activity = activity;
        this.orderId = orderId;
        this.productDetailsId = productDetailsId;
        this.productImageUrl = productImageUrl;
        this.productName = productName;
        this.amountSource = amountSource;
        this.quantitySource = quantitySource;
        this.amount = amount;
    }

    @Override
    public final void onClick(View v) {
        // Show the return form
        String variantText = ViewUtils.getTextViewValue(amountSource);
        String quantityText = ViewUtils.getTextViewValue(quantitySource);
        // Besides context, activity and the two ids, the holder stores only the last argument,
        // amount, which SubmitReturnListener later sends.
        ReturnFormHolder holder = new ReturnFormHolder(
                activity,
                activity,
                orderId,
                productDetailsId,
                productImageUrl,
                productName,
                variantText,
                quantityText,
                amount
        );

        View view = LayoutInflater.from(activity).inflate(R.layout.return_layout, null);
        holder.productImage = view.findViewById(R.id.ivProductImage);
        holder.productNameView = view.findViewById(R.id.tvProductName);
        holder.variantView = view.findViewById(R.id.tvProductVariant);
        holder.quantityView = view.findViewById(R.id.tvQuantity);
        holder.reasonInput = view.findViewById(R.id.txtReason);
        holder.submitButton = view.findViewById(R.id.submit);
        holder.amountView = view.findViewById(R.id.tvAmount);

        AppUtils.loadAppImage(activity, holder.productImage, productImageUrl);
        holder.productNameView.setText(productName);
        holder.variantView.setText(variantText);
        holder.quantityView.setText(quantityText);
        holder.amountView.setText(amount);

        // The dialog is stored on the holder so that a successful submit can dismiss it.
        holder.dialog = new BottomSheetDialog(activity);
        holder.dialog.setContentView(view);
        holder.dialog.show();

        // The submit button is wired last, after every holder field it reads has been set.
        holder.submitButton.setOnClickListener(new SubmitReturnListener(holder));
    }
}
