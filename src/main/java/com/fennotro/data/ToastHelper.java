/*
 * A single constant that refers to the platform's long toast duration.
 */
package com.fennotro.data;

import android.widget.Toast;

/** The length of the app's toasts (AppUtils.showToast shows them long). */
public final class ToastHelper {
    public static final int LENGTH = Toast.LENGTH_LONG;
}
