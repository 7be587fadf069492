/*
 * Shows a bottom-sheet form for rating and reviewing one product, and saves it. showReviewDialog
 * inflates the form, optionally pre-fills it from the existing rating and review, and wires the
 * save button, which validates input and sends an encrypted request to ApiUrls.SAVE_REVIEW with
 * this object as the callback. navigateAfterLogin handles the reply and dismisses the dialog only
 * on success; it relies on dialog having been set by showReviewDialog, the only place the request
 * starts.
 */
package app.listeners2;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;

import com.github.florent37.shapeofview.shapes.RoundRectView;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.LoginResultCallback;
import com.fennotro.data.StatusCodes2;

import forms.FormUtils;

import in.srplus.R;

import java.math.BigDecimal;
import java.util.HashMap;

public final class ReviewDialog implements LoginResultCallback {
    public final Context context;
    public final Activity activity;
    /**
     * Unboxed in showReviewDialog, so it must not be null; when it is true, the form starts from
     * ratingText and reviewText.
     */
    public final Boolean allowEdit;
    public final String ratingText;
    public final String reviewText;
    public final String productId;
    public final String ratingId;

    public BottomSheetDialog dialog;
    public RatingBar ratingBar;
    public EditText reviewInput;
    public RoundRectView saveButton;

    public ReviewDialog(Context context, Activity activity, Boolean allowEdit, String ratingText, String reviewText, String productId, String ratingId) {
        this.context = context;
        this.activity = activity;
        this.allowEdit = allowEdit;
        this.ratingText = ratingText;
        this.reviewText = reviewText;
        this.productId = productId;
        this.ratingId = ratingId;
    }

    /**
     * Each call creates a new view and dialog and replaces these fields, so the callback dismisses
     * only the latest dialog.
     */
    public final void showReviewDialog() {
        // Open review dialog
        View view = LayoutInflater.from(context).inflate(R.layout.review_layout, null);

        ratingBar = view.findViewById(R.id.ratingBar);
        reviewInput = view.findViewById(R.id.txtReview);
        saveButton = view.findViewById(R.id.saveView);

        if(allowEdit) {
            BigDecimal rating;
            try {
                rating = new BigDecimal(ratingText);
            } catch (Exception e) {
                // A null or non-numeric ratingText shows zero stars, while "3.5", for example,
                // shows three and a half.
                rating = BigDecimal.ZERO;
            }
            ratingBar.setRating(rating.floatValue());
            reviewInput.setText(reviewText);
        }

        dialog = new BottomSheetDialog(context);
        dialog.setContentView(view);
        dialog.show();

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Boolean cancel = Boolean.FALSE;

                // Only the first failing check is reported: a zero rating is caught before an
                // empty review, and either one stops the request.
                if(ratingBar.getRating() == 0) {
                    AppUtils.showToast(context, context.getResources().getString(R.string.please_give_rating));
                    ratingBar.requestFocus();
                    cancel = Boolean.TRUE;
                } else if(FormUtils.textEquals(reviewInput, "")) {
                    AppUtils.showToast(context, context.getResources().getString(R.string.please_write_a_review));
                    reviewInput.requestFocus();
                    cancel = Boolean.TRUE;
                }

                if(!cancel) {
                    // Send request to save review
                    HashMap<String, String> requestParams = new HashMap<>();
                    requestParams.put("product_id", AppUtils.encryptAes(productId));
                    requestParams.put("rating_id", AppUtils.encryptAes(ratingId));
                    // The float rating is sent as its decimal string, so four stars goes as "4.0"
                    // before encryption.
                    requestParams.put("rating", AppUtils.encryptAes(String.valueOf(ratingBar.getRating())));
                    // Leading and trailing spaces are dropped before the review is encrypted.
                    requestParams.put("review", AppUtils.encryptAes(reviewInput.getText().toString().trim()));

                    // ReviewDialog.this is the callback, because a plain this inside the anonymous
                    // listener would refer to the listener.
                    ApiRequestTask requestTask = new ApiRequestTask(context, activity, ApiUrls.SAVE_REVIEW, requestParams, ReviewDialog.this, Boolean.TRUE);
                    requestTask.sendRequest();
                }
            }
        });
    }

    @Override
    public final void navigateAfterLogin(String statusCode, boolean isError) {
        // Check if review is submitted
        if(!isError) {
            // Error results are ignored; any non-error code other than CODE_27 counts as a failure
            // and leaves the dialog open.
            if(statusCode.equals(StatusCodes2.CODE_27.toString())) {
                AppUtils.showToast(context, context.getResources().getString(R.string.submitted));
                dialog.dismiss();
            } else {
                AppUtils.showToast(context, context.getResources().getString(R.string.failed_to_submit));
            }
        }
    }
}
