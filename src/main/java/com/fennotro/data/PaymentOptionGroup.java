/*
 * Groups the options for one mode on the options grid. Unlike PaymentOption it is not
 * Serializable, so its options list can go into an extra but the group itself cannot.
 */
package com.fennotro.data;

import java.util.ArrayList;

/**
 * One tile of the add-money options grid: a payment mode and the options offered under it.
 */
public final class PaymentOptionGroup {
    public final Integer mode;
    public final String title;
    public final int icon;
    public final ArrayList<PaymentOption> options;

    public PaymentOptionGroup(Integer mode, String title, int icon, ArrayList<PaymentOption> options) {
        this.mode = mode;
        this.title = title;
        this.icon = icon;
        this.options = options;
    }
}
