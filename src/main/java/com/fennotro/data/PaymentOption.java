/*
 * Immutable serializable description of one payment option; every field is final and set once, and
 * being Serializable lets it cross screens as an extra.
 */
package com.fennotro.data;

import java.io.Serializable;

/**
 * One way to add money (payment mode id, gateway api id and its amount limits), passed between
 * the add-money screens as an extra.
 */
public final class PaymentOption implements Serializable {
    /**
     * Boxed, so it may be null; compare it with equals rather than ==.
     */
    public final Integer id;
    public final String title;
    public final int icon;
    public final String message;
    public final String api_id;
    /**
     * The limits are text; parse both before checking an entered amount, because as text "5000"
     * sorts before "600".
     */
    public final String min_amt;
    public final String max_amt;

    public PaymentOption(Integer id, String title, int icon, String message, String api_id, String min_amt, String max_amt) {
        this.id = id;
        this.title = title;
        this.icon = icon;
        this.message = message;
        this.api_id = api_id;
        this.min_amt = min_amt;
        this.max_amt = max_amt;
    }

    public Integer getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public int getIcon() {
        return icon;
    }

    public String getMessage() {
        return message;
    }

    public String getApi_id() {
        return api_id;
    }

    public String getMin_amt() {
        return min_amt;
    }

    public String getMax_amt() {
        return max_amt;
    }
}
