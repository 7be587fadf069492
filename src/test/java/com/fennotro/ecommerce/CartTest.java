/*
 * Checks the cart's row buttons against the cart kept in the backend for product details id 10011,
 * one pack at 108. setUp seeds two packs and opens the cart from the shop tab, so every test
 * starts from a total of 216. The first test adds one, takes one away and removes the product,
 * waiting each time for both the total and the stored quantity. The second test seeds a single
 * pack, reloads the cart and checks that taking one away changes nothing.
 */
package com.fennotro.ecommerce;

import static com.fennotro.ShopTestSupport.RETAILER;
import static com.fennotro.ShopTestSupport.account;
import static com.fennotro.ShopTestSupport.login;
import static com.fennotro.ShopTestSupport.server;
import static com.fennotro.ShopTestSupport.settle;
import static com.fennotro.ShopTestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.view.View;

import backend.ShopHandlers;

import com.fennotro.HomeTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import in.srplus.R;

/**
 * The cart's rows: the quantity goes up and down through the stand-in and the total follows; a
 * removed product leaves the cart empty. The quantity does not go below one.
 */
@RunWith(RobolectricTestRunner.class)
public class CartTest {
    /**
     * The cart screen that setUp opens and both tests share.
     */
    private CartActivity cart;

    @Before
    public void setUp() throws Exception {
        server();
        login(RETAILER);
        // two 1 kg packs of rice at 108 each
        ShopHandlers.cart(account(RETAILER)).put("10011", 2);
        // the shop tab's cart
        cart = Robolectric.buildActivity(CartActivity.class, HomeTest.shopEntry(HomeTest.homeAfterLogin(RETAILER, account(RETAILER).password), R.id.miCart)).setup().get();
        // 2 × 108 = 216; the visible container shows that the rows are drawn, not just that the
        // total is set.
        waitFor(() -> "216".equals(cart.totalAmountView.getText().toString()) && cart.cartContainer.getVisibility() == View.VISIBLE);
    }

    /**
     * optInt falls back to 0, so a product removed from the cart reads as 0 instead of throwing.
     * Checked exceptions become AssertionError so that the method can be called inside a waitFor
     * lambda.
     */
    private static int quantity() {
        try {
            return ShopHandlers.cart(account(RETAILER)).optInt("10011", 0);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * The cart holds one product, so its row is always child 0 of the container.
     */
    private View row(int id) {
        return cart.cartContainer.getChildAt(0).findViewById(id);
    }

    @Test
    public void changesTheQuantityAndRemovesTheProduct() throws Exception {
        row(R.id.ivAdd).performClick();
        // 3 × 108 = 324 after one add.
        waitFor(() -> "324".equals(cart.totalAmountView.getText().toString()) && cart.cartContainer.getVisibility() == View.VISIBLE);
        assertEquals(3, ShopHandlers.cart(account(RETAILER)).getInt("10011"));

        row(R.id.ivRemove).performClick();
        // One removal brings the cart back to 2 × 108 = 216.
        waitFor(() -> quantity() == 2 && "216".equals(cart.totalAmountView.getText().toString())
                && cart.cartContainer.getVisibility() == View.VISIBLE);

        row(R.id.ivRemoveProduct).performClick();
        waitFor(() -> cart.emptyCartView.getVisibility() == View.VISIBLE);
        // Length 0 means the backend deleted the key instead of leaving it at 0.
        assertEquals(0, ShopHandlers.cart(account(RETAILER)).length());
    }

    @Test
    public void theQuantityStaysAtLeastOne() throws Exception {
        ShopHandlers.cart(account(RETAILER)).put("10011", 1);
        // The backend's cart was changed directly, so fetchCart() makes the screen reload it
        // before the test clicks anything.
        cart.fetchCart();
        waitFor(() -> "108".equals(cart.totalAmountView.getText().toString()) && cart.cartContainer.getVisibility() == View.VISIBLE);
        row(R.id.ivRemove).performClick();
        // No change is expected, so the test lets pending work finish and then checks that both
        // the stored quantity and the total stayed the same.
        settle();

        assertEquals(1, ShopHandlers.cart(account(RETAILER)).getInt("10011"));
        assertEquals("108", cart.totalAmountView.getText().toString());
    }
}
