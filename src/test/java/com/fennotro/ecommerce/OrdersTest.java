/*
 * Reaches an order's details the way a user does: from the shop drawer's orders, to the list, to
 * the first row. details() first adds a processing order with order(), while delivered() uses the
 * seed's delivered order. stored() reads the last order back from the backend. The tests cancel
 * with the refund, track, return, and review, and check the dialogs, toasts, backend order fields,
 * wallet balance and stored review. Dialogs are found with ShadowDialog.getLatestDialog() and
 * recognised by a view or text they hold.
 */
package com.fennotro.ecommerce;

import static com.fennotro.ShopTestSupport.RETAILER;
import static com.fennotro.ShopTestSupport.account;
import static com.fennotro.ShopTestSupport.balance;
import static com.fennotro.ShopTestSupport.clickText;
import static com.fennotro.ShopTestSupport.login;
import static com.fennotro.ShopTestSupport.order;
import static com.fennotro.ShopTestSupport.server;
import static com.fennotro.ShopTestSupport.settle;
import static com.fennotro.ShopTestSupport.state;
import static com.fennotro.ShopTestSupport.texts;
import static com.fennotro.ShopTestSupport.waitFor;
import static com.fennotro.ShopTestSupport.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;

import backend.ShopHandlers;

import com.fennotro.HomeTest;

import java.math.BigDecimal;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import in.srplus.R;

/**
 * An order's details (from the shop drawer's orders): a processing order is cancelled after the
 * confirmation and its wallet payment refunded, or tracked; the seed's delivered order has its
 * product returned and reviewed. An empty return reason is asked for.
 */
@RunWith(RobolectricTestRunner.class)
public class OrdersTest {

    /**
     * Every test starts with the server running and the retailer logged in.
     */
    @Before
    public void setUp() throws Exception {
        server();
        login(RETAILER);
    }

    /** A processing order of the retailer (OD5002), as a user reaches it: the shop drawer's Orders, the order. */
    private OrdersDetailsActivity details(String status) throws Exception {
        // order() adds the test's order after the seed's delivered one; with the delivered chip
        // off, the list's first row is this order, OD5002.
        order(RETAILER, status);
        return reached(false, "OD5002");
    }

    /** The seed's delivered order as a user reaches it: the shop drawer's Orders, Delivered, the order. */
    private OrdersDetailsActivity delivered() throws Exception {
        return reached(true, "OD5001");
    }

    /**
     * Opens the orders screen from the drawer, picks the list with the delivered chip, and clicks
     * the first row. It then builds the details screen from the intent started for a result and
     * checks its order number.
     */
    private OrdersDetailsActivity reached(boolean delivered, String orderNumber) throws Exception {
        Intent toOrders = HomeTest.shopEntry(HomeTest.homeAfterLogin(RETAILER, account(RETAILER).password), R.id.nav_orders);
        OrdersActivity orders = Robolectric.buildActivity(OrdersActivity.class, toOrders).setup().get();
        orders.deliveredChip.setChecked(delivered);
        // The screen must have loaded (orders.i at 1) and drawn at least one row before child 0
        // can be clicked.
        waitFor(() -> orders.i == 1 && orders.ordersList.getChildCount() > 0);
        orders.ordersList.getChildAt(0).performClick();
        Intent toDetails = shadowOf(orders).getNextStartedActivityForResult().intent;
        OrdersDetailsActivity screen = Robolectric.buildActivity(OrdersDetailsActivity.class, toDetails).setup().get();
        // Each order used here has one product, so one product row means the details have loaded.
        waitFor(() -> screen.productsLayout.getChildCount() == 1);
        assertEquals(orderNumber, screen.tvOrderID.getText().toString());
        return screen;
    }

    /** The order (the last placed: the test's own after the seed's). */
    private static JSONObject stored() throws Exception {
        // For the delivered tests, the seed's order is the only order and therefore the last.
        JSONArray orders = ShopHandlers.list(account(RETAILER), "orders");
        return orders.getJSONObject(orders.length() - 1);
    }

    @Test
    public void cancelsAProcessingOrderAndRefundsTheWallet() throws Exception {
        OrdersDetailsActivity screen = details(ShopHandlers.PROCESSING);
        // 4744.00 shows that order() charged the wallet 256 out of 5000; after the cancel, the
        // refund restores 5000.00.
        assertEquals(new BigDecimal("4744.00"), balance(RETAILER));
        assertEquals(View.VISIBLE, screen.btnCancelOrder.getVisibility());
        screen.btnCancelOrder.performClick();
        // the cancel charge comes first, then the confirmation
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(screen.getString(R.string.yes)));
        // clickText returns true only if it found and clicked the yes text inside the dialog.
        assertTrue(clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), screen.getString(R.string.yes)));
        waitFor(screen::isFinishing);

        assertEquals(screen.getString(R.string.order_cancelled_successfully), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // The details screen finishes with RESULT_OK, and the stored order's status becomes
        // CANCELLED.
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals(ShopHandlers.CANCELLED, stored().getString("order_status"));
        assertEquals(new BigDecimal("5000.00"), balance(RETAILER));
    }

    @Test
    public void tracksAProcessingOrder() throws Exception {
        OrdersDetailsActivity screen = details(ShopHandlers.PROCESSING);
        assertEquals(View.VISIBLE, screen.btnTrackOrder.getVisibility());
        screen.btnTrackOrder.performClick();
        // Tracking opens a dialog; the wait ends once that dialog holds textView22.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.textView22) != null);
        // the placed step carries the date the stand-in recorded
        android.widget.TextView placed = ShadowDialog.getLatestDialog().findViewById(R.id.textView22);
        assertFalse(placed.getText().toString().isEmpty());
        // and the last step the expected delivery date, five days on
        java.util.Calendar expected = java.util.Calendar.getInstance();
        // The expected date is five days after the test's current date, on the same clock that the
        // app runs on in this test.
        expected.add(java.util.Calendar.DATE, 5);
        android.widget.TextView last = ShadowDialog.getLatestDialog().findViewById(R.id.textView55);
        // The date is formatted dd MMM yyyy in the default locale and compared as a prefix, so the
        // step's text may carry more after the date.
        assertTrue(last.getText().toString().startsWith(new java.text.SimpleDateFormat("dd MMM yyyy").format(expected.getTime())));
    }

    /** Clicks the product's action and waits for the form holding the view formId. */
    private Dialog openProductAction(OrdersDetailsActivity screen, int id, int formId) throws Exception {
        // The action button is looked up inside the single product row.
        screen.productsLayout.getChildAt(0).findViewById(id).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(formId) != null);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void returnsADeliveredProduct() throws Exception {
        OrdersDetailsActivity screen = delivered();
        Dialog form = openProductAction(screen, R.id.return_view, R.id.txtReason);
        ((EditText) form.findViewById(R.id.txtReason)).setText("Damaged pack");
        // Submitting a reason records the return in the backend and shows the submitted toast.
        form.findViewById(R.id.submit).performClick();
        waitForToast(screen.getString(R.string.submitted));

        // The first order line of the delivered order carries the return flag and reason.
        JSONObject line = stored().getJSONArray("order_details").getJSONObject(0);
        assertEquals("1", line.getString("is_returned"));
        assertEquals("Damaged pack", line.getString("return_reason"));
        // the details reload: the returned product offers no return any more
        waitFor(() -> screen.productsLayout.getChildCount() == 1
                && screen.productsLayout.getChildAt(0).findViewById(R.id.return_view).getVisibility() == View.GONE);
    }

    @Test
    public void anEmptyReturnReasonIsAskedFor() throws Exception {
        OrdersDetailsActivity screen = delivered();
        Dialog form = openProductAction(screen, R.id.return_view, R.id.txtReason);
        // Submitting with the reason left empty must be refused on the screen.
        form.findViewById(R.id.submit).performClick();
        // Nothing should reach the backend, so pending work is run out before the checks.
        settle();

        assertEquals(screen.getString(R.string.please_enter_reason), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // The line still reads "0", so the empty reason was never sent.
        assertEquals("0", stored().getJSONArray("order_details").getJSONObject(0).getString("is_returned"));
    }

    @Test
    public void reviewsADeliveredProduct() throws Exception {
        OrdersDetailsActivity screen = delivered();
        // The review form is recognised by its rating bar.
        Dialog form = openProductAction(screen, R.id.review_view, R.id.ratingBar);
        ((RatingBar) form.findViewById(R.id.ratingBar)).setRating(4);
        ((EditText) form.findViewById(R.id.txtReview)).setText("Fresh and long grains");
        form.findViewById(R.id.saveView).performClick();
        waitForToast(screen.getString(R.string.submitted));
        // The form closes itself only after the backend accepted the review.
        assertFalse(form.isShowing());

        // Reviews are stored in the seed's shop data, not on the account; the last entry is the
        // one just submitted.
        JSONArray reviews = ((JSONObject) state().seed("shop")).getJSONArray("reviews");
        JSONObject mine = reviews.getJSONObject(reviews.length() - 1);
        assertEquals("101", mine.getString("customer_id"));
        // Reviews (and the wishlist) use product id 1001, while the cart and order lines use
        // product details id 10011.
        assertEquals("1001", mine.getString("product_id"));
        // The float rating 4 is stored as "4.0".
        assertEquals("4.0", mine.getString("rating"));
        assertEquals("Fresh and long grains", mine.getString("review"));
    }
}
