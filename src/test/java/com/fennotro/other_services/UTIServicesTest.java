/*
 * Tests UTI coupon buying for a logged-in retailer. With a uti entry in the account, the services
 * screen shows its PSA id and ApplyCoupon buys two coupons from the wallet. Without one, the
 * server refuses the purchase with a toast and the balance stays at 5000.00.
 */
package com.fennotro.other_services;

import static com.fennotro.ShopTestSupport.RETAILER;
import static com.fennotro.ShopTestSupport.account;
import static com.fennotro.ShopTestSupport.balance;
import static com.fennotro.ShopTestSupport.login;
import static com.fennotro.ShopTestSupport.server;
import static com.fennotro.ShopTestSupport.waitFor;
import static com.fennotro.ShopTestSupport.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;

import com.fennotro.other_services.uti_services.ApplyCoupon;
import com.fennotro.other_services.uti_services.UTIServices;

import java.math.BigDecimal;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A registered retailer's UTI screen shows its PSA id; buying coupons debits the wallet; unregistered, the stand-in refuses. */
@RunWith(RobolectricTestRunner.class)
public class UTIServicesTest {

    @Before
    public void setUp() throws Exception {
        server();
        login(RETAILER);
    }

    @Test
    public void showsTheRegistrationAndBuysCoupons() throws Exception {
        // Registers the retailer by writing the uti entry straight into the server's account data.
        account(RETAILER).data.put("uti", new JSONObject().put("psa_id", "PSART1001").put("date", "2026-12-01"));
        UTIServices services = Robolectric.buildActivity(UTIServices.class).setup().get();
        waitFor(() -> services.detailsLayout.getVisibility() == View.VISIBLE);
        assertEquals("PSART1001", services.psaIdText.getText().toString());

        ApplyCoupon coupon = Robolectric.buildActivity(ApplyCoupon.class).setup().get();
        // Waits until the quantity dropdown holds its four choices before picking one.
        waitFor(() -> coupon.couponQuantityInput.getAdapter() != null && coupon.couponQuantityInput.getAdapter().getCount() == 4);
        coupon.couponQuantityInput.setText("2", false);
        // The price field holds the total for two coupons at the 107 used for one below, 214, so
        // 5000.00 − 214 = 4786.00.
        coupon.priceInput.setText("214");
        coupon.purchaseButton.performClick();
        waitFor(coupon::isFinishing);
        assertEquals(new BigDecimal("4786.00"), balance(RETAILER));
    }

    @Test
    public void anUnregisteredRetailerCannotBuy() throws Exception {
        ApplyCoupon coupon = Robolectric.buildActivity(ApplyCoupon.class).setup().get();
        waitFor(() -> coupon.couponQuantityInput.getAdapter() != null);
        coupon.couponQuantityInput.setText("1", false);
        coupon.priceInput.setText("107");
        coupon.purchaseButton.performClick();
        // The refusal text is a literal, not a string resource of the app.
        waitForToast("Register for UTI services first");
        assertFalse(coupon.isFinishing());
        // The refused purchase debited nothing.
        assertEquals(new BigDecimal("5000.00"), balance(RETAILER));
    }
}
