/*
 * Handles the server reply to the profile update sent from the Profile1 screen, in the same order
 * as ProfileNewResponseListener. It closes the progress dialog, decrypts the response text, acts
 * on known status codes and otherwise parses JSON. Known codes show a toast, open the PIN screen
 * or log out. JSON with errors opens an error dialog, a success status shows a toast chosen by the
 * KYC view flag and finishes the screen, and any other status shows a failure toast. A decryption
 * failure is logged to Crashlytics and shown as a generic error dialog.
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

import dialog.ConfirmationDialog;
import dialogmodel.DialogButton;
import in.srplus.R;
import com.android.volley.NetworkResponse;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ProfileUpdateListener implements Response.Listener {
    public final Profile1.ProgressHolder callback;

    public ProfileUpdateListener(Profile1.ProgressHolder progressHolder) {
        this.callback = progressHolder;
    }

    @Override
    public final void onResponse(Object obj) {
        // The response body bytes become text using the platform default charset.
        String responseText = new String(((NetworkResponse) obj).data);
        Profile1.ProgressHolder progressHolder = this.callback;
        Dialog dialog = progressHolder.dialog;
        // Only a dialog that is showing is dismissed, and a dismiss failure is printed so the
        // reply is still processed.
        if (dialog != null && dialog.isShowing()) {
            try {
                progressHolder.dialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        String decryptAes = AppUtils.decryptAes(responseText);
        Profile1 profile = progressHolder.profile;
        // A null decryption result skips all status handling and goes to the Crashlytics branch.
        if (decryptAes != null) {
            Integer statusCodes2 = StatusCodes2.CODE_45;
            // CODE_45 and INVALID_REQUEST both lead to the same invalid-request toast.
            if (decryptAes.equals(statusCodes2.toString()) || decryptAes.equals(StatusCodes2.INVALID_REQUEST.toString())) {
                AppUtils.showToast(profile, profile.getResources().getString(R.string.invalid_request));
            } else if (decryptAes.equals(StatusCodes2.SOMETHING_WENT_WRONG.toString())) {
                AppUtils.showToast(profile, profile.getResources().getString(R.string.something_went_wrong));
            } else if (decryptAes.equals(StatusCodes2.PIN_REQUIRED.toString())) {
                profile.startActivity(new Intent(profile, EnterPIN.class));
            } else if (decryptAes.equals(StatusCodes2.INVALID_PASSWORD.toString())) {
                AppUtils.showToast(profile, profile.getResources().getString(R.string.invalid_password));
                AppUtils.logout(profile);
            } else if (decryptAes.equals(StatusCodes2.ACCOUNT_DEACTIVATED.toString())) {
                AppUtils.showToast(profile, profile.getResources().getString(R.string.your_account_has_been_deactivated));
                AppUtils.logout(profile);
            } else if (decryptAes.equals(StatusCodes2.CODE_95.toString())) {
                AppUtils.logout(profile);
            } else {
                try {
                    JSONObject jSONObject = new JSONObject(decryptAes);
                    // A missing status or error key, or text that is not JSON, throws into the
                    // catch and shows the no-response toast.
                    String string = jSONObject.getString("status");

                    JSONArray jSONArrayErrors = jSONObject.getJSONArray("error");
                    // A non-empty error array takes priority over the status, and its entries are
                    // joined one JSON object per line.
                    if (jSONArrayErrors.length() > 0) {
                        StringBuilder errList = new StringBuilder();
                        for (int i = 0; i < jSONArrayErrors.length(); i++) {
                            if (i > 0) errList.append("\n");
                            errList.append(jSONArrayErrors.getJSONObject(i).toString());
                        }
                        new ConfirmationDialog(profile, profile.getResources().getString(R.string.error), errList.toString(), false, new DialogButton(profile.getResources().getString(R.string.ok), R.drawable.ic_baseline_check_30, new DialogOkListener()), new DialogButton(profile.getResources().getString(R.string.cancel), R.drawable.ic_baseline_close_24, new DialogCancelListener())).show();
                    } else {
                        // Only CODE_34 counts as success: it shows a toast, finishes the screen
                        // and returns. Any other status falls through to the failure toast.
                        if (string.equals(StatusCodes2.CODE_34.toString())) {
                            if (profile.isKycView) {
                                AppUtils.showToast(profile, profile.getResources().getString(R.string.kyc_view_message));
                            } else {
                                AppUtils.showToast(profile, profile.getResources().getString(R.string.profile_updated_successfully));
                            }
                            profile.finish();
                            return;
                        }
                        AppUtils.showToast(profile, profile.getResources().getString(R.string.profile_update_failed));
                    }
                    return;

                } catch (Exception e) {
                    e.printStackTrace();
                    AppUtils.showToast(profile, profile.getResources().getString(R.string.no_response));
                }
            }
        } else {
            // The raw text that could not be decrypted is logged under the error tag before a
            // generic exception is recorded.
            FirebaseCrashlytics.getInstance().log(ApiUrls.ERROR_TAG);
            FirebaseCrashlytics.getInstance().log(responseText);
            FirebaseCrashlytics.getInstance().recordException(new RuntimeException("Decryption Error"));
            new ConfirmationDialog(profile, profile.getResources().getString(R.string.error), profile.getResources().getString(R.string.error_msg), false, new DialogButton(profile.getResources().getString(R.string.ok), R.drawable.ic_baseline_check_30, new DecryptErrorOkListener()), new DialogButton(profile.getResources().getString(R.string.cancel), R.drawable.ic_baseline_close_24, new DecryptErrorCancelListener())).show();
        }
    }

}
