/*
 * Handles the server reply to an edit-member upload. The raw body is decrypted with
 * AppUtils.decryptAes. A null result is logged to Crashlytics and shown as a generic error dialog.
 * A decrypted string is first compared against whole-string status codes and is otherwise read as
 * a JSON object. In that JSON, a non-empty error array is shown in a dialog. Otherwise the status
 * field chooses between a success toast that closes the screen and a failure toast. The progress
 * dialog kept on the shared holder is closed before any of this.
 */
package com.fennotro.other_services;

import android.content.Intent;

import com.android.volley.Response;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.fennotro.EnterPIN;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.StatusCodes2;

import in.srplus.R;

import com.android.volley.NetworkResponse;

import dialog.ConfirmationDialog;

import org.json.JSONArray;
import org.json.JSONObject;

import dialogmodel.DialogButton;

public final class EditMemberResponseListener implements Response.Listener<NetworkResponse> {
    public final EditMember.EditMemberHolder holder;

    public EditMemberResponseListener(EditMember.EditMemberHolder holder) {
        this.holder = holder;
    }

    @Override
    public final void onResponse(NetworkResponse response) {
        // The dialog is closed first, so the spinner is gone before any toast, dialog or new
        // screen appears. A failed dismiss is only logged, so handling of the reply continues.
        if (this.holder.progressDialog != null && this.holder.progressDialog.isShowing())
            try {
                this.holder.progressDialog.dismiss();
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        // The body bytes are turned into text with the platform default charset. The same raw
        // string is sent to Crashlytics if it cannot be decrypted.
        String ResponseData = new String(response.data);
        final String output = AppUtils.decryptAes(ResponseData);

        // A null result from decryptAes means the body could not be decrypted; the final else
        // branch handles that case.
        if (output != null) {
            // These replies are bare code strings rather than JSON, so they are compared first.
            // Any match here skips the JSON parsing below.
            if (output.equals(StatusCodes2.CODE_45.toString()) || output.equals(StatusCodes2.INVALID_REQUEST.toString())) {
                AppUtils.showToast(holder.editMember, holder.editMember.getResources().getString(R.string.invalid_request));
            }
            else if (output.equals(StatusCodes2.SOMETHING_WENT_WRONG.toString())) {
                AppUtils.showToast(holder.editMember, holder.editMember.getResources().getString(R.string.something_went_wrong));
            }
            else if (output.equals(StatusCodes2.PIN_REQUIRED.toString())) {
                // When a PIN is required, the EnterPIN screen is started without finishing this
                // one, so the edit screen stays underneath it.
                holder.editMember.startActivity(new Intent(holder.editMember, EnterPIN.class));
            }
            else if (output.equals(StatusCodes2.INVALID_PASSWORD.toString())) {
                AppUtils.showToast(holder.editMember, holder.editMember.getResources().getString(R.string.invalid_password));
                // After the toast the user is logged out. The deactivated-account code does the
                // same, and CODE_95 logs out without any message.
                AppUtils.logout(holder.editMember);
            }
            else if (output.equals(StatusCodes2.ACCOUNT_DEACTIVATED.toString())) {
                AppUtils.showToast(holder.editMember, holder.editMember.getResources().getString(R.string.your_account_has_been_deactivated));
                AppUtils.logout(holder.editMember);
            }
            else if(output.equals(StatusCodes2.CODE_95.toString())) {
                AppUtils.logout(holder.editMember);
            }
            else {
                // Every other reply must be a JSON object with both a status string and an error
                // array. If either key is missing or the text is not JSON, the catch shows the
                // no-response toast.
                try {
                    JSONObject jsonObject = new JSONObject(output);
                    String status = jsonObject.getString("status");
                    JSONArray errorCodes = jsonObject.getJSONArray("error");
                    // The error array is checked before the status, so a non-empty array shows the
                    // dialog whatever the status says.
                    if (errorCodes.length() > 0) {
                        StringBuilder errorMessages = new StringBuilder();
                        for (int i = 0; i < errorCodes.length(); i++) {
                            // Entries are joined one per line, each as its raw JSON text; for
                            // example, two error objects give {...}, a newline, then {...}.
                            if (i > 0) {
                                errorMessages.append("\n");
                            }
                            JSONObject errorObj = errorCodes.getJSONObject(i);
                            errorMessages.append(errorObj.toString());
                        }

                        // Both buttons use listeners that only dismiss the dialog
                        // (OkDialogListener and CancelDialogListener), so the edit screen stays
                        // open afterwards.
                        ConfirmationDialog confirmationDialog = new ConfirmationDialog(
                                holder.editMember,
                                holder.editMember.getResources().getString(R.string.error),
                                errorMessages.toString(),
                                false,
                                new DialogButton(
                                        holder.editMember.getResources().getString(R.string.ok),
                                        R.drawable.ic_baseline_check_30,
                                        new OkDialogListener()
                                ),
                                new DialogButton(
                                        holder.editMember.getResources().getString(R.string.cancel),
                                        R.drawable.ic_baseline_close_24,
                                        new CancelDialogListener()
                                )
                        );
                        confirmationDialog.show();
                    }
                    else if (status.equals(StatusCodes2.CODE_27.toString())) {
                        AppUtils.showToast(holder.editMember, holder.editMember.getResources().getString(R.string.member_updated_successfully));
                        holder.editMember.finish();
                    }
                    else if (status.equals(StatusCodes2.CODE_35.toString()))
                        AppUtils.showToast(holder.editMember, holder.editMember.getResources().getString(R.string.failed_to_update_member));
                } catch (Exception e) {
                    e.printStackTrace();
                    AppUtils.showToast(holder.editMember, holder.editMember.getResources().getString(R.string.no_response));
                }
            }
        }
        else {
            // The URL and the undecryptable body are logged before the exception is recorded, so
            // both appear with that Crashlytics report.
            FirebaseCrashlytics.getInstance().log(ApiUrls.editMemberUrl);
            FirebaseCrashlytics.getInstance().log(ResponseData);
            FirebaseCrashlytics.getInstance().recordException(new RuntimeException("Decryption Error"));

            // Both buttons of this dialog only dismiss it and take no further action.
            ConfirmationDialog confirmationDialog = new ConfirmationDialog(
                    holder.editMember,
                    holder.editMember.getResources().getString(R.string.error),
                    holder.editMember.getResources().getString(R.string.error_msg),
                    false,
                    new DialogButton(
                            holder.editMember.getResources().getString(R.string.ok),
                            R.drawable.ic_baseline_check_30,
                            new DecryptionErrorOkListener()
                    ),
                    new DialogButton(
                            holder.editMember.getResources().getString(R.string.cancel),
                            R.drawable.ic_baseline_close_24,
                            new DecryptionErrorCancelListener()
                    )
            );
            confirmationDialog.show();
        }
    }
}
