/*
 * Walks the purchase from the cart to payment, with two seeded packs of 10011 and a wallet that
 * starts at 5000. billing() goes from the cart to the billing screen and checks the 256 total.
 * payment() continues to the payment screen and waits until the wallet balance has loaded. The
 * tests then pay by wallet, pay online, cancel an online payment, choose store pickup, change the
 * delivery address, or run short of funds, and read the account's orders, balance and cart back
 * from the backend. Screens started from one another are built by hand from the captured intents,
 * and results are delivered with receiveResult.
 */
package com.fennotro.ecommerce;

import static com.fennotro.ShopTestSupport.RETAILER;
import static com.fennotro.ShopTestSupport.account;
import static com.fennotro.ShopTestSupport.balance;
import static com.fennotro.ShopTestSupport.login;
import static com.fennotro.ShopTestSupport.server;
import static com.fennotro.ShopTestSupport.settle;
import static com.fennotro.ShopTestSupport.state;
import static com.fennotro.ShopTestSupport.waitFor;
import static com.fennotro.ShopTestSupport.waitForStarted;
import static com.fennotro.ShopTestSupport.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import java.math.BigDecimal;

import org.json.JSONArray;
import org.json.JSONObject;
import com.fennotro.HomeTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import in.srplus.R;

import backend.ShopHandlers;

/**
 * The buy path from the cart: cart -> billing information (the profile's address and the
 * delivery charge) -> payment from the wallet; the stand-in debits the wallet, records the order
 * and empties the cart (another of the delivery addresses may be chosen; store pickup drops the delivery charge); or online, through the gateway stand-in (paid by the test's own call) and a
 * gateway order of the stand-in (a cancelled checkout says so and places none). A wallet short of the total is refused by the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class CheckoutTest {

    /**
     * Every test starts with the server running, the retailer logged in and two packs of 10011 in
     * the cart.
     */
    @Before
    public void setUp() throws Exception {
        server();
        login(RETAILER);
        // two 1 kg packs of rice at 120.00 less 10%: 216, under the free-delivery 500, so 40 delivery
        ShopHandlers.cart(account(RETAILER)).put("10011", 2);
    }

    /**
     * Opens the cart from the shop tab and waits until its one line and 216 total show. It then
     * checks out and waits on the billing screen for 216 + 40 = 256 and for the profile's address
     * to be selected.
     */
    private BillingInformation billing() throws Exception {
        CartActivity cart = Robolectric.buildActivity(CartActivity.class, HomeTest.shopEntry(HomeTest.homeAfterLogin(RETAILER, account(RETAILER).password), R.id.miCart)).setup().get();
        waitFor(() -> cart.cartItems.size() == 1 && "216".equals(cart.totalAmountView.getText().toString()));
        cart.checkoutView.performClick();
        Intent toBilling = waitForStarted(cart);
        // Checkout must start BillingInformation itself; the component's class name is compared so
        // that any other screen fails here.
        assertEquals(BillingInformation.class.getName(), toBilling.getComponent().getClassName());

        BillingInformation billing = Robolectric.buildActivity(BillingInformation.class, toBilling).setup().get();
        waitFor(() -> "256".equals(billing.totalAmountText.getText().toString()) && billing.selectedAddress != null);
        assertEquals("Ravi Kumar", billing.nameText.getText().toString());
        return billing;
    }

    /**
     * Goes through billing() and its pay button, then waits until walletBalance differs from "0",
     * which shows that the payment screen has read the balance.
     */
    private PaymentActivity payment() throws Exception {
        BillingInformation billing = billing();
        billing.payButton.performClick();
        Intent toPayment = waitForStarted(billing);
        assertEquals(PaymentActivity.class.getName(), toPayment.getComponent().getClassName());

        PaymentActivity payment = Robolectric.buildActivity(PaymentActivity.class, toPayment).setup().get();
        waitFor(() -> !"0".equals(payment.walletBalance));
        return payment;
    }

    @Test
    public void paysFromTheWalletAndPlacesTheOrder() throws Exception {
        PaymentActivity payment = payment();
        // setChecked selects the wallet without any click handler work; the order button then
        // places the order.
        payment.walletRadio.setChecked(true);
        payment.orderNowView.performClick();
        waitFor(payment::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(payment).getResultCode());
        // 5000 − 256 = 4744.00.
        assertEquals(new BigDecimal("4744.00"), balance(RETAILER));
        JSONArray orders = account(RETAILER).data.getJSONArray("orders");
        // the seed's delivered order, then this one
        assertEquals(2, orders.length());
        // Index 1 is this order because the seed's order stays at index 0.
        JSONObject order = orders.getJSONObject(1);
        assertEquals("256", order.getString("total_amount"));
        assertEquals("10011", order.getJSONArray("order_details").getJSONObject(0).getString("product_details_id"));
        assertEquals(0, ShopHandlers.cart(account(RETAILER)).length());
        // The first recorded transaction is tagged with the shopping service.
        assertEquals(ShopHandlers.SHOPPING, state().transactions(account(RETAILER)).get(0).getString("service"));

        // the orders screen lists it
        OrdersActivity list = Robolectric.buildActivity(OrdersActivity.class).setup().get();
        // The test only waits for orders.i to reach 1 on the orders screen.
        waitFor(() -> list.i == 1);
    }

    @Test
    public void paysOnlineThroughTheGateway() throws Exception {
        PaymentActivity payment = payment();
        // setPaid(true) makes the gateway's checkout report a successful payment; finally resets
        // it because the cancelled-payment test relies on the unpaid default.
        com.razorpay.Checkout.setPaid(true);
        try {
            // a user who ticked the wallet first switches to online
            payment.walletRadio.performClick();
            payment.onlineRadio.performClick();
            payment.orderNowView.performClick();
            waitFor(payment::isFinishing);
        } finally {
            com.razorpay.Checkout.setPaid(false);
        }

        assertEquals(Activity.RESULT_OK, shadowOf(payment).getResultCode());
        // The wallet keeps its full 5000.00 because the order was paid through the gateway.
        assertEquals(new BigDecimal("5000.00"), balance(RETAILER));
        JSONObject order = account(RETAILER).data.getJSONArray("orders").getJSONObject(1);
        // For an online order, the test expects both payment_status and payment_type to be "1".
        assertEquals("1", order.getString("payment_status"));
        assertEquals("1", order.getString("payment_type"));
    }

    @Test
    public void aCancelledOnlinePaymentSaysSoAndPlacesNoOrder() throws Exception {
        PaymentActivity payment = payment();
        payment.onlineRadio.performClick();
        payment.orderNowView.performClick();
        // With setPaid left false, the checkout cancels; the toast joins the error string and the
        // payment_cancelled string with ": ".
        waitForToast(payment.getString(R.string.error) + ": " + payment.getString(R.string.payment_cancelled));

        assertFalse(payment.isFinishing());
        // Only the seed's order remains, so no order was recorded.
        assertEquals(1, account(RETAILER).data.getJSONArray("orders").length());
    }

    @Test
    public void storePickupPaysTheCartTotalWithoutDelivery() throws Exception {
        BillingInformation billing = billing();
        // Choosing store pickup on the billing screen changes what the pay button sends.
        billing.findViewById(R.id.rbStorePickup).performClick();
        billing.payButton.performClick();
        Intent toPayment = waitForStarted(billing);

        // The order total is the cart's 216 without the 40 delivery charge, and the delivery
        // charge extra is "0".
        assertEquals("216", toPayment.getStringExtra("OrderTotal"));
        assertEquals("0", toPayment.getStringExtra("DeliveryCharges"));
    }

    @Test
    public void anotherDeliveryAddressIsChosen() throws Exception {
        // The extra address is written straight into the account's list before the billing screen
        // loads. With it, the address list's adapter counts 2 and position 1 is picked.
        ShopHandlers.list(account(RETAILER), "addresses").put(new JSONObject().put("address_id", "1").put("name", "Meena Kumar")
                .put("mobile_number", "9876500011").put("address", "21 Temple Street").put("city", "Kothrud").put("district", "Pune")
                .put("state", "Maharashtra").put("pincode", "411038"));
        BillingInformation billing = billing();
        billing.editButton.performClick();
        Intent toAddresses = waitForStarted(billing);
        DeliveryAddressList addresses = Robolectric.buildActivity(DeliveryAddressList.class, toAddresses).setup().get();
        waitFor(() -> addresses.addressList.getAdapter() != null && addresses.addressList.getAdapter().getCount() == 2);
        // getView builds the row for position 1 and clicks it; the selection sets RESULT_OK at
        // once, as the next assert shows, with no waiting.
        addresses.addressList.getAdapter().getView(1, null, addresses.addressList).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(addresses).getResultCode());

        // The list's result intent is handed back by hand; the billing screen then shows and holds
        // the chosen address.
        shadowOf(billing).receiveResult(toAddresses, Activity.RESULT_OK, shadowOf(addresses).getResultIntent());
        assertEquals("Meena Kumar", billing.nameText.getText().toString());
        assertEquals("Meena Kumar", billing.selectedAddress.getName());
    }

    @Test
    public void aWalletShortOfTheTotalIsRefused() throws Exception {
        PaymentActivity payment = payment();
        // the wallet empties after the screen read its balance: the stand-in refuses the order
        state().debit(account(RETAILER), backend.BackendState.MAIN, new BigDecimal("4900"));
        payment.walletRadio.setChecked(true);
        payment.orderNowView.performClick();
        waitForToast(payment.getString(R.string.insufficient_balance_in_wallet));

        assertFalse(payment.isFinishing());
        // The refused order leaves the 100.00 unchanged and adds no order.
        assertEquals(new BigDecimal("100.00"), balance(RETAILER));
        assertEquals(1, account(RETAILER).data.getJSONArray("orders").length());
        // settle() lets any pending work run out before the next test.
        settle();
    }
}
