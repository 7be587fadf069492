/* Stand-in for com.cashfree.pg.ui.api.CFDropCheckoutPayment (Cashfree Android SDK): one checkout's session, modes and theme. */
package com.cashfree.pg.ui.api;

import com.cashfree.pg.core.api.CFSession;
import com.cashfree.pg.core.api.CFTheme;

public class CFDropCheckoutPayment {
    public final CFSession session;
    public final CFPaymentComponent paymentComponent;

    CFDropCheckoutPayment(CFSession session, CFPaymentComponent paymentComponent) {
        this.session = session;
        this.paymentComponent = paymentComponent;
    }

    public static class CFDropCheckoutPaymentBuilder {
        private CFSession session;
        private CFPaymentComponent paymentComponent;

        public CFDropCheckoutPaymentBuilder setSession(CFSession session) {
            this.session = session;
            return this;
        }

        public CFDropCheckoutPaymentBuilder setCFUIPaymentModes(CFPaymentComponent paymentComponent) {
            this.paymentComponent = paymentComponent;
            return this;
        }

        /**
         * The theme is dropped here, while Cashfree's builder keeps it for the checkout screen.
         */
        public CFDropCheckoutPaymentBuilder setCFNativeCheckoutUITheme(CFTheme theme) {
            return this;
        }

        public CFDropCheckoutPayment build() {
            return new CFDropCheckoutPayment(session, paymentComponent);
        }
    }
}
