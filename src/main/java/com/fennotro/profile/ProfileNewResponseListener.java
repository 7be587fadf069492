/*
 * Handles the server reply to a profile submission from the ProfileNew screen. The response bytes
 * become text, the progress dialog in the shared holder is closed, and the text is decrypted. If
 * the decrypted value equals a known status code, the result is a toast, the PIN screen or a
 * logout. Any other value is read as JSON, and its error list or status picks between an error
 * dialog, a success path that finishes the screen, and a failure toast. A failed decryption is
 * logged to Crashlytics and shown as a generic error dialog.
 */
package com.fennotro.profile;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.android.volley.Response;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.fennotro.EnterPIN;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.StatusCodes2;
import com.fennotro.other_services.uti_services.UTIRegistration;

import dialog.ConfirmationDialog;
import dialogmodel.DialogButton;
import in.srplus.R;
import com.android.volley.NetworkResponse;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ProfileNewResponseListener implements Response.Listener {
    public final ProfileNew.ProgressDialogHolder callback;

    public ProfileNewResponseListener(ProfileNew.ProgressDialogHolder progressDialogHolder) {
        this.callback = progressDialogHolder;
    }

    @Override
    public final void onResponse(Object obj) {
        // The body bytes are decoded with the platform default charset before decryption.
        String responseText = new String(((NetworkResponse) obj).data);
        ProfileNew.ProgressDialogHolder progressDialogHolder = this.callback;
        Dialog dialog = progressDialogHolder.dialog;
        // The dialog is closed before any branch runs, so every outcome below happens with it
        // gone; a failure while dismissing is only printed.
        if (dialog != null && dialog.isShowing()) {
            try {
                progressDialogHolder.dialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        String decryptAes = AppUtils.decryptAes(responseText);
        ProfileNew profileNew = progressDialogHolder.owner;


        // A null result means decryption failed, and that case goes to the Crashlytics branch at
        // the end.
        if (decryptAes != null) {
            // Bare status codes are matched by comparing the whole decrypted text with each code's
            // toString, before any JSON parsing is tried.
            if (decryptAes.equals(StatusCodes2.CODE_45.toString()) || decryptAes.equals(StatusCodes2.INVALID_REQUEST.toString())) {
                AppUtils.showToast(profileNew, profileNew.getResources().getString(R.string.invalid_request));
            } else if (decryptAes.equals(StatusCodes2.SOMETHING_WENT_WRONG.toString())) {
                AppUtils.showToast(profileNew, profileNew.getResources().getString(R.string.something_went_wrong));
            } else if (decryptAes.equals(StatusCodes2.PIN_REQUIRED.toString())) {

                profileNew.startActivity(new Intent(profileNew, EnterPIN.class));
            } else if (decryptAes.equals(StatusCodes2.INVALID_PASSWORD.toString())) {
                AppUtils.showToast(profileNew, profileNew.getResources().getString(R.string.invalid_password));
                AppUtils.logout(profileNew);
            } else if (decryptAes.equals(StatusCodes2.ACCOUNT_DEACTIVATED.toString())) {
                AppUtils.showToast(profileNew, profileNew.getResources().getString(R.string.your_account_has_been_deactivated));
                AppUtils.logout(profileNew);
            } else if (decryptAes.equals(StatusCodes2.CODE_95.toString())) {
                AppUtils.logout(profileNew);
            } else {
                try {
                    JSONObject jSONObject = new JSONObject(decryptAes);
                    // A missing status or error key, or text that is not JSON, throws into the
                    // catch, which shows the no-response toast.
                    String string = jSONObject.getString("status");

                    JSONArray jSONArrayErrors = jSONObject.getJSONArray("error");
                    // A non-empty error array takes priority over the status: each entry is turned
                    // into JSON text and the entries are joined by newlines, so two entries give
                    // two lines in the error dialog.
                    if (jSONArrayErrors.length() > 0) {
                        StringBuilder errList = new StringBuilder();
                        for (int i = 0; i < jSONArrayErrors.length(); i++) {
                            if (i > 0) errList.append("\n");
                            errList.append(jSONArrayErrors.getJSONObject(i).toString());
                        }
                        new ConfirmationDialog(profileNew, profileNew.getResources().getString(R.string.error), errList.toString(), false, new DialogButton(profileNew.getResources().getString(R.string.ok), R.drawable.ic_baseline_check_30, new ProfileOkListener()), new DialogButton(profileNew.getResources().getString(R.string.cancel), R.drawable.ic_baseline_close_24, new ProfileCancelListener())).show();
                    } else {
                        if (string.equals(StatusCodes2.CODE_34.toString())) {

                            // On success the mode flags pick the outcome: KYC view shows a notice,
                            // UTI view sets an OK result for the caller, and otherwise a success
                            // toast is shown; all three then finish the screen.
                            if (profileNew.kycViewMode) {
                                AppUtils.showToast(profileNew, profileNew.getResources().getString(R.string.kyc_view_message));
                            } else if (profileNew.utiViewMode) {
                                profileNew.setResult(Activity.RESULT_OK, new Intent(profileNew, UTIRegistration.class));
                            } else {
                                AppUtils.showToast(profileNew, profileNew.getResources().getString(R.string.profile_updated_successfully));
                            }
                            profileNew.finish();
                        } else {
                            AppUtils.showToast(profileNew, profileNew.getResources().getString(R.string.profile_update_failed));
                        }
                    }
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    AppUtils.showToast(profileNew, profileNew.getResources().getString(R.string.no_response));
                }
            }
        } else {
            // The raw text that could not be decrypted is logged under the error tag, then a
            // generic exception is recorded before the dialog is shown.
            FirebaseCrashlytics.getInstance().log(ApiUrls.ERROR_TAG);
            FirebaseCrashlytics.getInstance().log(responseText);
            FirebaseCrashlytics.getInstance().recordException(new RuntimeException("Decryption Error"));
            new ConfirmationDialog(profileNew, profileNew.getResources().getString(R.string.error), profileNew.getResources().getString(R.string.error_msg), false, new DialogButton(profileNew.getResources().getString(R.string.ok), R.drawable.ic_baseline_check_30, new ErrorOkListener()), new DialogButton(profileNew.getResources().getString(R.string.cancel), R.drawable.ic_baseline_close_24, new ErrorCancelListener())).show();
        }
    }
}
