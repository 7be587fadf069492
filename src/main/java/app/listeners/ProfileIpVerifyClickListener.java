/*
 * On click, fetches the public IP with a Volley GET, and only when it arrives posts to
 * GET_EKYC_OTP through ApiRequestTask. The post carries the mobile, pan, email and aadhaar text
 * (via FormUtils.putText) and the profile's latitude, longitude and the IP, each of the last three
 * encrypted with AppUtils.encryptAes. The Profile1 is the task's context and callback target, and
 * its requestType is set to otpRequest first. The entry dialog closes only on the success path.
 */
package app.listeners;

import android.view.View;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.AppUtils;
import com.fennotro.data.VolleySingleton;
import com.fennotro.profile.Profile1;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.HashMap;
import java.util.Locale;

import com.android.volley.toolbox.StringRequest;
import forms.FormUtils;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;

public final class ProfileIpVerifyClickListener implements View.OnClickListener {
    public final com.fennotro.profile.Profile1 profile;
    /**
     * The four views are read when the IP reply arrives, not at construction, so edits made during
     * the lookup are sent.
     */
    public final TextView mobileView;
    public final TextView panView;
    public final TextView emailView;
    public final TextView aadhaarView;
    public final androidx.appcompat.app.AlertDialog dialog;

    public ProfileIpVerifyClickListener(Profile1 profile, TextView mobileView, TextView panView, TextView emailView, TextView aadhaarView, androidx.appcompat.app.AlertDialog dialog) {
        this.profile = profile;
        this.mobileView = mobileView;
        this.panView = panView;
        this.emailView = emailView;
        this.aadhaarView = aadhaarView;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        // The shared Volley queue is obtained with the application context rather than the
        // activity.
        RequestQueue queue = VolleySingleton.getInstance(this.profile.getApplicationContext()).getRequestQueue();
        // The public-IP lookup (CHECK_IP_URL) replies with the caller's public IP as plain text ending in a
        // newline, hence the trim below.
        Request stringRequest = new StringRequest(0, ApiUrls.CHECK_IP_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // US symbols force a "." separator in every locale, and exactly four fraction
                // digits turn 12.3456789 into "12.3457" and 77.5 into "77.5000".
                DecimalFormat df = new DecimalFormat();
                df.setDecimalFormatSymbols(DecimalFormatSymbols.getInstance(Locale.US));
                df.setMinimumFractionDigits(4);
                df.setMaximumFractionDigits(4);

                HashMap<String, String> otpParams = new HashMap<>();
                FormUtils.putText(ProfileIpVerifyClickListener.this.mobileView, otpParams, "mobile");
                FormUtils.putText(ProfileIpVerifyClickListener.this.panView, otpParams, "pan");
                FormUtils.putText(ProfileIpVerifyClickListener.this.emailView, otpParams, "email");
                FormUtils.putText(ProfileIpVerifyClickListener.this.aadhaarView, otpParams, "aadhaar");
                otpParams.put("latitude", AppUtils.encryptAes(df.format(profile.latitude)));
                otpParams.put("longitude", AppUtils.encryptAes(df.format(profile.longitude)));
                otpParams.put("ip", AppUtils.encryptAes(response.trim()));

                // Set before sendRequest, so the value is already in place when the profile
                // handles the reply to this request.
                profile.requestType = profile.otpRequest;
                new ApiRequestTask(profile, profile, ApiUrls.GET_EKYC_OTP, otpParams, profile, true).sendRequest();

                // Dismissed only after the request is sent; on an IP error the dialog stays open
                // so the user can try again.
                dialog.dismiss();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Failure path: shows a toast and sends the URL, a tag message and the exception
                // to Crashlytics; no request is posted.
                AppUtils.showToast(ProfileIpVerifyClickListener.this.profile, "Error fetching IP Address.");
                FirebaseCrashlytics.getInstance().log(ApiUrls.CHECK_IP_URL);
                FirebaseCrashlytics.getInstance().log("IP Address Error");
                FirebaseCrashlytics.getInstance().recordException(error);
            }
        });

        // 60-second timeout, zero retries and a backoff multiplier of 1, so a slow lookup fails
        // once instead of being repeated.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 1.0f));
        queue.add(stringRequest);
    }
}
