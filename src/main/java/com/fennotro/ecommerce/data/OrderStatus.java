/*
 * Maps an order status string to its localized label by comparing it as text against the decimal
 * form of six integer codes, so "4" yields R.string.delivered.
 */
package com.fennotro.ecommerce.data;

import android.content.Context;

import in.srplus.R;

public final class OrderStatus {
    public static final Integer processing = 1;
    public static final Integer packaged = 2;
    public static final Integer pickedUp = 3;
    public static final Integer delivered = 4;
    public static final Integer cancelled = 5;
    public static final Integer returned = 6;

    /**
     * currentStatus must be non-null because equals is called on it, and matching is exact text,
     * so " 4" or "04" match no code.
     */
    public static String getStatusText(Context context, String currentStatus) {
        int stringResId = -1;
        if (currentStatus.equals(processing.toString())) {
            stringResId = R.string.processing;
        } else if (currentStatus.equals(packaged.toString())) {
            stringResId = R.string.packaged;
        } else if (currentStatus.equals(pickedUp.toString())) {
            stringResId = R.string.picked_up;
        } else if (currentStatus.equals(delivered.toString())) {
            stringResId = R.string.delivered;
        } else if (currentStatus.equals(cancelled.toString())) {
            stringResId = R.string.cancelled;
        } else if (currentStatus.equals(returned.toString())) {
            stringResId = R.string.return1;
        }

        return context.getResources().getString(stringResId);
    }
}
