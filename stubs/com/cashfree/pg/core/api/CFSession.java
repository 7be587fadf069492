/* Stand-in for com.cashfree.pg.core.api.CFSession (Cashfree Android SDK): an order's environment, token and id. */
package com.cashfree.pg.core.api;

public class CFSession {
    public enum Environment { SANDBOX, PRODUCTION }

    public final Environment environment;
    public final String orderToken;
    public final String orderId;

    CFSession(Environment environment, String orderToken, String orderId) {
        this.environment = environment;
        this.orderToken = orderToken;
        this.orderId = orderId;
    }

    public static class CFSessionBuilder {
        private Environment environment;
        private String orderToken;
        private String orderId;

        public CFSessionBuilder setEnvironment(Environment environment) {
            this.environment = environment;
            return this;
        }

        public CFSessionBuilder setOrderToken(String orderToken) {
            this.orderToken = orderToken;
            return this;
        }

        public CFSessionBuilder setOrderId(String orderId) {
            this.orderId = orderId;
            return this;
        }

        /**
         * Nothing is checked here, so a missing id, token or environment still builds a session,
         * whereas Cashfree's builder throws CFException.
         */
        public CFSession build() {
            return new CFSession(environment, orderToken, orderId);
        }
    }
}
