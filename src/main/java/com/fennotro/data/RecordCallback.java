/*
 * Callback receiving network, rate type, operator, circle and base rate as strings.
 */
package com.fennotro.data;

public interface RecordCallback {
    void onRecord(String network, String rateType, String operator, String circle, String baseRate);
}
