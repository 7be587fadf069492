/*
 * Turns a Volley request failure into a toast for the user and, for some kinds of failure, a
 * Crashlytics report. handleError picks the message from the error's subclass. Authentication,
 * server and parse failures also go to logError, which records the caller's function name, the
 * message and the exception.
 */
package com.fennotro.data;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import in.srplus.R;

public final class VolleyErrorHandler {

    /**
     * NoConnectionError extends NetworkError in Volley, so it must be tested first or the generic
     * network message would win. Connection, network and timeout failures are only shown, never
     * reported, and an error of any other type does nothing.
     */
    public static void handleError(Context context, VolleyError error, String functionName) {
        if (error instanceof NoConnectionError) {
            AppUtils.showToast(context, context.getResources().getString(R.string.no_connection_error));
        } else if (error instanceof AuthFailureError) {
            AppUtils.showToast(context, context.getResources().getString(R.string.auth_failure_error));
            logError(functionName, context.getResources().getString(R.string.auth_failure_error), error);
        } else if (error instanceof ServerError) {
            AppUtils.showToast(context, context.getResources().getString(R.string.server_error));
            logError(functionName, context.getResources().getString(R.string.server_error), error);
        } else if (error instanceof NetworkError) {
            AppUtils.showToast(context, context.getResources().getString(R.string.network_error));
        } else if (error instanceof ParseError) {
            AppUtils.showToast(context, context.getResources().getString(R.string.parse_error));
            logError(functionName, context.getResources().getString(R.string.parse_error), error);
        } else if (error instanceof TimeoutError) {
            AppUtils.showToast(context, context.getResources().getString(R.string.timeout_error));
        }
    }

    /**
     * The two log lines are written before recordException so that Crashlytics attaches them as
     * breadcrumbs to this exception's report.
     */
    public static void logError(String functionName, String message, VolleyError error) {
        FirebaseCrashlytics.getInstance().log(functionName);
        FirebaseCrashlytics.getInstance().log(message);
        FirebaseCrashlytics.getInstance().recordException(error);
    }
}
