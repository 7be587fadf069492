/*
 * Turns the encrypted reply to a profile update into user feedback. It closes the shared progress
 * dialog and decrypts the body with AppUtils.decryptAes. It then compares the plain text with
 * fixed StatusCodes2 values before it tries to read the text as JSON. Known codes lead to a toast,
 * the PIN screen or logout; a JSON body either shows its error list in a dialog or, on success,
 * finishes the owning activity. A body that fails to decrypt is logged to Crashlytics and answered
 * with an error dialog.
 */
package com.fennotro.profile;

import android.content.Intent;

import com.android.volley.Response;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.fennotro.EnterPIN;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.StatusCodes2;

import dialog.ConfirmationDialog;

import dialogmodel.DialogButton;

import in.srplus.R;

import com.android.volley.NetworkResponse;

import org.json.JSONArray;
import org.json.JSONObject;

/** Top-level volley response listener that parses the e-KYC profile response. Holds only the shared progress-dialog state. */
public final class EKYCProfileResponseListener implements Response.Listener<NetworkResponse> {

    public final EKYCProfile.LoadingDialog holder;

    public EKYCProfileResponseListener(EKYCProfile.LoadingDialog holder) {
        this.holder = holder;
    }

    @Override
    public void onResponse(NetworkResponse response) {
        if (holder.dialog != null && holder.dialog.isShowing()) {
            try {
                holder.dialog.dismiss();
            } catch (Exception ignored) {
                ignored.printStackTrace();
            }
        }

        // The raw bytes become text through the platform default charset before decryption.
        String encryptData = new String(response.data);
        String response_data = AppUtils.decryptAes(encryptData);
        if (response_data != null) {
            // Bare status codes are compared as whole strings before any JSON parsing is tried.
            if (response_data.equals(StatusCodes2.CODE_45.toString()) || response_data.equals(StatusCodes2.INVALID_REQUEST.toString())) {
                AppUtils.showToast(holder.owner, holder.owner.getResources().getString(R.string.invalid_request));
            } else if (response_data.equals(StatusCodes2.SOMETHING_WENT_WRONG.toString())) {
                AppUtils.showToast(holder.owner, holder.owner.getResources().getString(R.string.something_went_wrong));
            } else if (response_data.equals(StatusCodes2.PIN_REQUIRED.toString())) {
                // A required PIN opens EnterPIN on top, without finishing the owner.
                Intent i = new Intent(holder.owner, EnterPIN.class);
                holder.owner.startActivity(i);
            } else {
                // Credential and account failures end the session through AppUtils.logout; CODE_95
                // does the same without a toast.
                if (response_data.equals(StatusCodes2.INVALID_PASSWORD.toString())) {
                    AppUtils.showToast(holder.owner, holder.owner.getResources().getString(R.string.invalid_password));
                    AppUtils.logout(holder.owner);
                } else if (response_data.equals(StatusCodes2.ACCOUNT_DEACTIVATED.toString())) {
                    AppUtils.showToast(holder.owner, holder.owner.getResources().getString(R.string.your_account_has_been_deactivated));
                    AppUtils.logout(holder.owner);
                } else if (response_data.equals(StatusCodes2.CODE_95.toString())) {
                    AppUtils.logout(holder.owner);
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(response_data);
                        // status is read before the error list, so a body without status throws
                        // and shows no_response even if it carries errors; a missing error key
                        // ends the same way.
                        String status = jsonObject.getString("status");
                        JSONArray jsonArray_error = jsonObject.getJSONArray("error");
                        if (jsonArray_error.length() > 0) {
                            StringBuilder error_text = new StringBuilder();
                            // Each error object is written as its JSON text, one per line; for
                            // example [{"a":1},{"b":2}] becomes {"a":1} and {"b":2} on two lines.
                            for (int j = 0; j < jsonArray_error.length(); j++) {
                                if (j > 0) {
                                    error_text.append("\n");
                                }
                                error_text.append(jsonArray_error.getJSONObject(j).toString());
                            }
                            // Both buttons only dismiss this dialog; the owner activity stays
                            // open.
                            new ConfirmationDialog(holder.owner, holder.owner.getResources().getString(R.string.error), error_text.toString(), false, new DialogButton(holder.owner.getResources().getString(R.string.ok), R.drawable.ic_baseline_check_30, new DialogOkListener()), new DialogButton(holder.owner.getResources().getString(R.string.cancel), R.drawable.ic_baseline_close_24, new DialogCancelListener())).show();
                        } else {
                            // Only CODE_34 with an empty error list counts as success; isKycView
                            // picks which message is shown before the owner is finished.
                            if (status.equals(StatusCodes2.CODE_34.toString())) {
                                String msg;
                                if (holder.owner.isKycView) {
                                    msg = holder.owner.getResources().getString(R.string.kyc_view_message);
                                } else {
                                    msg = holder.owner.getResources().getString(R.string.profile_updated_successfully);
                                }
                                AppUtils.showToast(holder.owner, msg);
                                holder.owner.finish();
                            } else {
                                // Any other status with no errors is reported as a failed update,
                                // and the screen stays open.
                                AppUtils.showToast(holder.owner, holder.owner.getResources().getString(R.string.profile_update_failed));
                            }
                        }
                    } catch (Exception e) {
                        // Catches JSON errors and anything else thrown while the dialog or toasts
                        // above are built.
                        e.printStackTrace();
                        AppUtils.showToast(holder.owner, holder.owner.getResources().getString(R.string.no_response));
                    }
                }
            }
        } else {
            // A null decrypt result records the endpoint and the undecrypted body as log lines,
            // which are attached to the non-fatal exception recorded next.
            FirebaseCrashlytics.getInstance().log(ApiUrls.UPDATE_PROFILE);
            FirebaseCrashlytics.getInstance().log(encryptData);
            FirebaseCrashlytics.getInstance().recordException(new RuntimeException("Decryption Error"));
            // A generic error dialog follows, and both of its buttons only dismiss it.
            new ConfirmationDialog(holder.owner, holder.owner.getResources().getString(R.string.error), holder.owner.getResources().getString(R.string.error_msg), false, new DialogButton(holder.owner.getResources().getString(R.string.ok), R.drawable.ic_baseline_check_30, new DecryptErrorOkListener()), new DialogButton(holder.owner.getResources().getString(R.string.cancel), R.drawable.ic_baseline_close_24, new DecryptErrorCancelListener())).show();
        }
    }
}
