/* Stand-in for com.payu.base.models.PayUPaymentParams (PayU CheckoutPro SDK, not served for this build): one payment's parameters. */
package com.payu.base.models;

import java.util.HashMap;

public class PayUPaymentParams {
    public String key;
    public boolean isProduction;
    public String transactionId;
    public String amount;
    public String productInfo;
    public String firstName;
    public String email;
    public String phone;
    public String surl;
    public String furl;
    public HashMap<String, ?> additionalParams;

    public static class Builder {
        private final PayUPaymentParams params = new PayUPaymentParams();

        public Builder setKey(String key) {
            params.key = key;
            return this;
        }

        public Builder setIsProduction(boolean isProduction) {
            params.isProduction = isProduction;
            return this;
        }

        public Builder setTransactionId(String transactionId) {
            params.transactionId = transactionId;
            return this;
        }

        public Builder setAmount(String amount) {
            params.amount = amount;
            return this;
        }

        public Builder setProductInfo(String productInfo) {
            params.productInfo = productInfo;
            return this;
        }

        public Builder setFirstName(String firstName) {
            params.firstName = firstName;
            return this;
        }

        public Builder setEmail(String email) {
            params.email = email;
            return this;
        }

        public Builder setPhone(String phone) {
            params.phone = phone;
            return this;
        }

        public Builder setSurl(String surl) {
            params.surl = surl;
            return this;
        }

        public Builder setFurl(String furl) {
            params.furl = furl;
            return this;
        }

        public Builder setAdditionalParams(HashMap<String, ?> additionalParams) {
            params.additionalParams = additionalParams;
            return this;
        }

        public PayUPaymentParams build() {
            return params;
        }
    }
}
