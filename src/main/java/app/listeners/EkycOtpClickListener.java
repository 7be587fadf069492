/*
 * On click, checks that the OtpView holds six characters, then fetches the public IP with a Volley
 * GET. When the IP arrives, it posts the OTP reference ID, hash, entered OTP and IP, each
 * encrypted with AppUtils.encryptAes, to UPDATE_EKYC through ApiRequestTask. Before that post it
 * sets the profile's requestType to REQUEST_UPDATE. Any other length only shows the invalid-OTP
 * toast.
 */
package app.listeners;

import android.view.View;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.mukesh.OtpView;
import com.fennotro.ViewUtils;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.AppUtils;
import com.fennotro.data.VolleySingleton;
import com.fennotro.profile.EKYCProfile;

import in.srplus.R;

import java.util.HashMap;

import com.android.volley.toolbox.StringRequest;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;

public final class EkycOtpClickListener implements View.OnClickListener {
    public final EKYCProfile profile;
    public final OtpView otpView;
    /**
     * Reference ID and hash are fixed at construction and sent unchanged with every submit from
     * this listener.
     */
    public final String referenceId;
    public final String hash;

    public EkycOtpClickListener(EKYCProfile profile, OtpView otpView, String referenceId, String hash) {
        this.profile = profile;
        this.otpView = otpView;
        this.referenceId = referenceId;
        this.hash = hash;
    }

    @Override
    public final void onClick(View v) {
        // Length is checked before any network call, so an incomplete code never starts the IP
        // lookup.
        if (ViewUtils.getOtpLength(this.otpView) == 6) {
            RequestQueue queue = VolleySingleton.getInstance(profile.getApplicationContext()).getRequestQueue();
            Request stringRequest = new StringRequest(0, ApiUrls.CHECK_IP_URL, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    HashMap<String, String> otpParams = new HashMap<>();
                    otpParams.put("otpReferenceID", AppUtils.encryptAes(referenceId));
                    otpParams.put("hash", AppUtils.encryptAes(hash));
                    // The OTP text is read when the IP reply arrives and trimmed of surrounding
                    // whitespace.
                    otpParams.put("otp", AppUtils.encryptAes(otpView.getText().toString().trim()));
                    otpParams.put("ip", AppUtils.encryptAes(response.trim()));

                    // Set before sendRequest so the profile sees REQUEST_UPDATE while handling the
                    // reply; no dialog is dismissed on this path.
                    profile.requestType = profile.REQUEST_UPDATE;
                    new ApiRequestTask(profile, profile, ApiUrls.UPDATE_EKYC, otpParams, profile, true).sendRequest();
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // The failure path shows a toast and logs the URL, a tag and the exception to
                    // Crashlytics; nothing is posted.
                    AppUtils.showToast(EkycOtpClickListener.this.profile, "Error fetching IP Address.");
                    FirebaseCrashlytics.getInstance().log(ApiUrls.CHECK_IP_URL);
                    FirebaseCrashlytics.getInstance().log("IP Address Error");
                    FirebaseCrashlytics.getInstance().recordException(error);
                }
            });

            // 60-second timeout with zero retries and a backoff multiplier of 1: one attempt only.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 1.0f));
            queue.add(stringRequest);
        } else {
            AppUtils.showToast(profile, profile.getResources().getString(R.string.please_enter_valid_otp));
        }
    }
}
