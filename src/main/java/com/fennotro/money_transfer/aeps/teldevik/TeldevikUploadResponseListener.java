/*
 * Handles the upload's reply. It first closes the progress dialog and decrypts the raw body. A
 * decrypted string equal to one of several StatusCodes2 values leads to a toast, the PIN entry
 * screen, or a logout. Any other string is parsed as JSON with "status" and "message"; status "1"
 * shows the message, returns RESULT_OK and finishes the upload screen, while other statuses only
 * show the message. When decryption yields null, the URL and raw body are logged to Crashlytics
 * and an error dialog is shown whose OK and Cancel buttons only dismiss it.
 */
package com.fennotro.money_transfer.aeps.teldevik;

import android.app.Activity;
import android.content.Intent;

import com.android.volley.Response;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.fennotro.EnterPIN;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.StatusCodes2;

import in.srplus.R;

import com.android.volley.NetworkResponse;

import org.json.JSONObject;

public final class TeldevikUploadResponseListener implements Response.Listener<NetworkResponse> {

    public final TeldevikAEPSUploadDocuments.ProgressDialogHolder holder;

    @Override
    public final void onResponse(NetworkResponse response) {
        TeldevikAEPSUploadDocuments.ProgressDialogHolder holder = this.holder;
        TeldevikAEPSUploadDocuments activity = this.holder.activity;

        if (holder.dialog != null && holder.dialog.isShowing()) {
            try {
                holder.dialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The body bytes are turned into a string with the platform default charset before
        // decryption.
        String encryptedResponse = new String(response.data);
        String decryptedResponse = AppUtils.decryptAes(encryptedResponse);

        if (decryptedResponse != null) {
            // The comparisons run in order. CODE_45 and INVALID_REQUEST both show the
            // invalid_request toast, and CODE_95 logs out without any message.
            if (decryptedResponse.equals(StatusCodes2.CODE_45.toString())) {
                AppUtils.showToast(activity, activity.getResources().getString(R.string.invalid_request));
            } else if (decryptedResponse.equals(StatusCodes2.INVALID_REQUEST.toString())) {
                AppUtils.showToast(activity, activity.getResources().getString(R.string.invalid_request));
            } else if (decryptedResponse.equals(StatusCodes2.SOMETHING_WENT_WRONG.toString())) {
                AppUtils.showToast(activity, activity.getResources().getString(R.string.something_went_wrong));
            } else if (decryptedResponse.equals(StatusCodes2.PIN_REQUIRED.toString())) {
                activity.startActivity(new Intent(activity, EnterPIN.class));
            } else if (decryptedResponse.equals(StatusCodes2.INVALID_PASSWORD.toString())) {
                // The toast is shown before the logout so the reason is displayed as the session
                // ends.
                AppUtils.showToast(activity, activity.getResources().getString(R.string.invalid_password));
                AppUtils.logout(activity);
            } else if (decryptedResponse.equals(StatusCodes2.ACCOUNT_DEACTIVATED.toString())) {
                AppUtils.showToast(activity, activity.getResources().getString(R.string.your_account_has_been_deactivated));
                AppUtils.logout(activity);
            } else if (decryptedResponse.equals(StatusCodes2.CODE_95.toString())) {
                AppUtils.logout(activity);
            } else {
                try {
                    // A body that is not JSON, or lacks "status" or "message", throws and shows
                    // the no_response toast. For example, {"status":"0","message":"Failed"} shows
                    // "Failed" and leaves the upload screen open.
                    JSONObject object = new JSONObject(decryptedResponse);
                    String status = object.getString("status");
                    String message = object.getString("message");

                    if (status.equals("1")) {
                        AppUtils.showToast(activity, message);
                        // The class set on this intent plays no part in the result; setResult only
                        // reports RESULT_OK to the caller.
                        Intent intent = new Intent(activity, TeldevikAEPSBeneficiaries.class);
                        activity.setResult(Activity.RESULT_OK, intent);
                        activity.finish();
                    }
                    else {
                        AppUtils.showToast(activity, message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    AppUtils.showToast(activity, activity.getResources().getString(R.string.no_response));
                }
            }
        } else {
            // The URL and the undecryptable body are logged before the exception is recorded, so
            // the Crashlytics report carries both.
            FirebaseCrashlytics.getInstance().log(ApiUrls.TELDEVIK_AEPS_UPLOAD_DOCUMENTS_URL);
            FirebaseCrashlytics.getInstance().log(encryptedResponse);
            FirebaseCrashlytics.getInstance().recordException(new RuntimeException("Decryption Error"));
            String title = activity.getResources().getString(R.string.error);
            String message = activity.getResources().getString(R.string.error_msg);
            String positiveButton = activity.getResources().getString(R.string.ok);
            OkDialogListener okDialogListener = new OkDialogListener();
            dialogmodel.DialogButton positiveDialogButton = new dialogmodel.DialogButton(positiveButton, R.drawable.ic_baseline_check_30, okDialogListener);
            String negativeButton = activity.getResources().getString(R.string.cancel);
            CancelDialogListener cancelDialogListener = new CancelDialogListener();
            dialogmodel.DialogButton negativeDialogButton = new dialogmodel.DialogButton(negativeButton, R.drawable.ic_baseline_close_24, cancelDialogListener);
            new dialog.ConfirmationDialog(activity, title, message, false, positiveDialogButton, negativeDialogButton).show();
        }
    }

    public TeldevikUploadResponseListener(TeldevikAEPSUploadDocuments.ProgressDialogHolder holder) {
        this.holder = holder;
    }
}
