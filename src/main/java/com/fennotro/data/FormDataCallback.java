/*
 * Callback receiving nine rate-form fields, all as strings, in the declared parameter order.
 */
package com.fennotro.data;

public interface FormDataCallback {
    void onFormData(String networkName, String rateType, String baseRate, String incrementalRate,
                    String circleOrArea, String crossingOperator, String bufferingHours,
                    String maxLimit, String surchargeFlag);
}
