/*
 * Handles the reply to a profile update. After closing the progress dialog, it decrypts the raw
 * body and first compares the whole text with fixed StatusCodes2 values, which lead to toasts, the
 * PIN screen or logout. Any other text is parsed as JSON: a non-empty "error" array becomes a
 * dialog listing the image limits that were rejected. An empty array counts as success only when
 * "status" equals CODE_34. A body that fails to decrypt is logged to Crashlytics and reported in a
 * generic error dialog.
 */
package com.fennotro.profile;

import android.app.Dialog;
import android.content.Intent;

import com.android.volley.Response;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.fennotro.EnterPIN;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.StatusCodes2;

import request.ApiRequest;
import com.android.volley.NetworkResponse;
import dialog.ConfirmationDialog;
import dialogmodel.DialogButton;

import in.srplus.R;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ProfileUpdateResponseListener implements Response.Listener<NetworkResponse> {
    /**
     * Helper holding the progress dialog and the Profile activity that every branch reports to.
     */
    public final Profile.ProgressDialogHelper profileContext;

    public ProfileUpdateResponseListener(Profile.ProgressDialogHelper profileContext) {
        this.profileContext = profileContext;
    }

    @Override
    public final void onResponse(NetworkResponse response) {
        final Profile.ProgressDialogHelper progressDialogHelper = this.profileContext;

        // The dialog is closed before decryption, so it goes away even if a later step throws.
        Dialog progressDialog = progressDialogHelper.progressDialog;
        if (progressDialog != null && progressDialog.isShowing()) {
            try {
                progressDialogHelper.progressDialog.dismiss();
            } catch(Exception e) {
                e.printStackTrace();
            }
        }

        // Bytes are decoded with the platform default charset before decryption.
        String encResp = new String(response.data);
        String responseBody = AppUtils.decryptAes(encResp);

        final Profile profileActivity = progressDialogHelper.getProfile();

        // A null result marks a body that could not be decrypted; that case is handled in the last
        // branch.
        if (responseBody != null) {
            // These checks compare the entire decrypted body, so a JSON reply never matches them;
            // CODE_45 and INVALID_REQUEST share one message.
            if (responseBody.equals(StatusCodes2.CODE_45.toString()) || responseBody.equals(StatusCodes2.INVALID_REQUEST.toString())) {
                AppUtils.showToast(profileActivity, profileActivity.getResources().getString(R.string.invalid_request));
            } else if (responseBody.equals(StatusCodes2.SOMETHING_WENT_WRONG.toString())) {
                AppUtils.showToast(profileActivity, profileActivity.getResources().getString(R.string.something_went_wrong));
            } else if (responseBody.equals(StatusCodes2.PIN_REQUIRED.toString())) {
                Intent intent = new Intent(profileActivity, EnterPIN.class);
                profileActivity.startActivity(intent);
            } else if (responseBody.equals(StatusCodes2.INVALID_PASSWORD.toString())) {
                AppUtils.showToast(profileActivity, profileActivity.getResources().getString(R.string.invalid_password));
                AppUtils.logout(profileActivity);
            } else if (responseBody.equals(StatusCodes2.ACCOUNT_DEACTIVATED.toString())) {
                AppUtils.showToast(profileActivity, profileActivity.getResources().getString(R.string.your_account_has_been_deactivated));
                AppUtils.logout(profileActivity);
            } else if (responseBody.equals(StatusCodes2.CODE_95.toString())) {
                AppUtils.logout(profileActivity);
            } else {
                try {
                    JSONObject jsonObject = new JSONObject(responseBody);
                    // status is read before the error array, so a reply lacking either key throws
                    // and ends in the no_response toast.
                    String status = jsonObject.getString("status");

                    JSONArray errorArray = jsonObject.getJSONArray("error");
                    if (errorArray.length() > 0) {
                        StringBuilder stringBuilder = new StringBuilder();
                        for (int i = 0; i < errorArray.length(); i++){
                            // Entries are separated by a blank line; an entry with none of the
                            // three file keys adds no text but still gets the separator when it is
                            // not first.
                            if (i > 0) stringBuilder.append("\n\n");

                            JSONObject errorObject = errorArray.getJSONObject(i);
                            // The checks run in else-if order, so an entry naming both aadhar_file
                            // and pan_file reports only the Aadhaar limits.
                            if (errorObject.has("aadhar_file")) {
                                stringBuilder.append(profileActivity.getResources().getString(R.string.aadhaar_image_msg)).append("\n");
                                // Each message is followed by the activity's limits with resource
                                // labels, e.g. limits 800, 600 and 200 give a line like "<width>:
                                // 800 <height>: 600 <size>: 200 KB".
                                stringBuilder.append(profileActivity.getResources().getString(R.string.width) + ": " + profileActivity.AADHAAR_IMAGE_WIDTH);
                                stringBuilder.append(" " + profileActivity.getResources().getString(R.string.height) + ": " + profileActivity.AADHAAR_IMAGE_HEIGHT);
                                stringBuilder.append(" " + profileActivity.getResources().getString(R.string.size) + ": " + profileActivity.MAX_AADHAAR_SIZE_IN_KB + " KB");
                            } else if (errorObject.has("pan_file")) {
                                stringBuilder.append(profileActivity.getResources().getString(R.string.pan_image_msg)).append("\n");
                                stringBuilder.append(profileActivity.getResources().getString(R.string.width) + ": " + profileActivity.PAN_IMAGE_WIDTH);
                                stringBuilder.append(" " + profileActivity.getResources().getString(R.string.height) + ": " + profileActivity.PAN_IMAGE_HEIGHT);
                                stringBuilder.append(" " + profileActivity.getResources().getString(R.string.size) + ": " + profileActivity.MAX_PAN_SIZE_IN_KB + " KB");
                            } else if (errorObject.has("photo_file")) {
                                stringBuilder.append(profileActivity.getResources().getString(R.string.photo_image_msg)).append("\n");
                                stringBuilder.append(profileActivity.getResources().getString(R.string.width) + ": " + profileActivity.PHOTO_IMAGE_WIDTH);
                                stringBuilder.append(" " + profileActivity.getResources().getString(R.string.height) + ": " + profileActivity.PHOTO_IMAGE_HEIGHT);
                                stringBuilder.append(" " + profileActivity.getResources().getString(R.string.size) + ": " + profileActivity.MAX_PHOTO_SIZE_IN_KB + " KB");
                            }
                        }

                        String title = profileActivity.getResources().getString(R.string.error);
                        String message = stringBuilder.toString();
                        String positive = profileActivity.getResources().getString(R.string.ok);
                        // Both buttons only dismiss the dialog; no retry or navigation follows.
                        DialogOkListener2 positiveListener = new DialogOkListener2();
                        DialogButton positiveButton = new DialogButton(positive, R.drawable.ic_baseline_check_30, positiveListener);
                        String negative = profileActivity.getResources().getString(R.string.cancel);
                        DialogCancelListener2 negativeListener = new DialogCancelListener2();
                        DialogButton negativeButton = new DialogButton(negative, R.drawable.ic_baseline_close_24, negativeListener);
                        ConfirmationDialog confirmationDialog = new ConfirmationDialog(profileActivity, title, message, false, positiveButton, negativeButton);
                        confirmationDialog.show();
                    } else {
                        // CODE_34 is the only status treated as success; any other value shows the
                        // failure toast.
                        if (status.equals(StatusCodes2.CODE_34.toString())) {
                            // In the KYC view a follow-up ApiRequest is sent with the encrypted
                            // request type and the activity stays open; otherwise a success toast
                            // is shown and the activity finishes.
                            if (profileActivity.isKycView) {
                                HashMap<String, String> params = new HashMap<>();
                                params.put("request_type", AppUtils.encryptAes(profileActivity.requestType.toString()));

                                ApiRequest apiRequest = new ApiRequest(progressDialogHelper.getProfile(), progressDialogHelper.getProfile(), params, progressDialogHelper.getProfile(), Boolean.TRUE, 1);
                                apiRequest.send();
                            } else {
                                AppUtils.showToast(profileActivity, profileActivity.getResources().getString(R.string.profile_updated_successfully));
                                profileActivity.finish();
                            }
                        } else {
                            AppUtils.showToast(profileActivity, profileActivity.getResources().getString(R.string.profile_update_failed));
                        }
                    }
                } catch (Exception e) {
                    // Any exception while parsing the reply or building the dialog is logged and
                    // reported as no response.
                    e.printStackTrace();
                    AppUtils.showToast(profileActivity, profileActivity.getResources().getString(R.string.no_response));
                }
            }
        } else {
            // Logs the tag and the raw encrypted body, then records a synthetic exception so the
            // failure appears in Crashlytics.
            FirebaseCrashlytics.getInstance().log(ApiUrls.TAG);
            FirebaseCrashlytics.getInstance().log(encResp);
            FirebaseCrashlytics.getInstance().recordException(new RuntimeException("Decryption Error"));

            String title = profileActivity.getResources().getString(R.string.error);
            String message = profileActivity.getResources().getString(R.string.error_msg);
            String positive = profileActivity.getResources().getString(R.string.ok);
            // Both buttons of this generic error dialog only dismiss it.
            ErrorDialogOkListener positiveListener = new ErrorDialogOkListener();
            DialogButton positiveButton = new DialogButton(positive, R.drawable.ic_baseline_check_30, positiveListener);
            String negative = profileActivity.getResources().getString(R.string.cancel);
            ErrorDialogCancelListener negativeListener = new ErrorDialogCancelListener();
            DialogButton negativeButton = new DialogButton(negative, R.drawable.ic_baseline_close_24, negativeListener);
            ConfirmationDialog confirmationDialog = new ConfirmationDialog(profileActivity, title, message, false, positiveButton, negativeButton);
            confirmationDialog.show();
        }
    }
}
