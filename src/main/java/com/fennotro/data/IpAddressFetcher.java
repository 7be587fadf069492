/*
 * Sends one uncached GET to the IP lookup on the app's shared Volley queue and hands the trimmed
 * response text to the callback. On failure it either queues a fresh request or shows an error
 * toast and logs to Crashlytics. Which of the two happens depends on the screen and the error
 * type.
 */
package com.fennotro.data;

import android.app.Activity;
import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.fennotro.LoginActivity;
import com.fennotro.MainActivity;

/**
 * Reads the public IP address from the lookup at ApiUrls.CHECK_IP_URL and passes it to the callback.
 */
public final class IpAddressFetcher {
	public final Context context;
	public final Activity activity;
	public final IpAddressCallback callback;

	public IpAddressFetcher(Context context, Activity activity, IpAddressCallback callback) {
		this.context = context;
		this.callback = callback;
		this.activity = activity;
	}

	public final void fetchIpAddress() {
		RequestQueue requestQueue = VolleySingleton.getInstance(context.getApplicationContext()).getRequestQueue();

		Request<String> stringRequest = new StringRequest(Request.Method.GET, ApiUrls.CHECK_IP_URL,
				new Response.Listener<String>() {
					@Override
					public final void onResponse(String ipAddress) {
						// Surrounding whitespace, such as a trailing newline, is removed before
						// the callback sees the address.
						callback.onIpAddressReceived(ipAddress.trim());
					}
				}, new Response.ErrorListener() {
			@Override
			public final void onErrorResponse(VolleyError error) {
				// Without a connection, the main and login screens keep retrying
				if ((activity instanceof MainActivity || activity instanceof LoginActivity) && error instanceof NoConnectionError) {
					// Each retry builds and queues a whole new request through this same method,
					// with no delay and no cap on attempts.
					fetchIpAddress();
				} else {
					int messageStyle = ToastType.ERROR;
					AppUtils.showToast(context, "Error fetching IP Address.");
					FirebaseCrashlytics.getInstance().log(ApiUrls.CHECK_IP_URL);
					FirebaseCrashlytics.getInstance().log("IP Address Error");
					FirebaseCrashlytics.getInstance().recordException(error);
				}
			}
		});

		stringRequest.setShouldCache(false);
		// A 60-second timeout with zero retries means Volley makes one attempt per request, so the
		// only retrying is the NoConnectionError branch above.
		stringRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 1.0F));
		requestQueue.add(stringRequest);
	}
}
