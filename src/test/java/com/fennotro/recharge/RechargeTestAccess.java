package com.fennotro.recharge;

import java.math.BigDecimal;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;

/** RechargeTestSupport opened to the tests of other packages (com.fennotro.services). */
public final class RechargeTestAccess {
    private RechargeTestAccess() {
    }

    public static void login() throws Exception {
        RechargeTestSupport.login();
    }

    public static BigDecimal balance() throws Exception {
        return RechargeTestSupport.balance();
    }

    public static List<JSONObject> transactions(String service) {
        try {
            return RechargeTestSupport.server().state.transactions(RechargeTestSupport.account(), service);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        RechargeTestSupport.waitFor(condition);
    }
}
