/*
 * Opens the home screen's shop tab after logging in through the UI and checks what the backend's
 * data puts there. The category grid, the top products and the featured products must all fill.
 * The grid must hold its expected count after the screen settles. The drawer header must carry the
 * user's full name. The top products' view-all must start the products screen with as many
 * products as the grid shows.
 */
package com.fennotro.ecommerce;

import static com.fennotro.ShopTestSupport.RETAILER;
import static com.fennotro.ShopTestSupport.account;
import static com.fennotro.ShopTestSupport.server;
import static com.fennotro.ShopTestSupport.settle;
import static com.fennotro.ShopTestSupport.texts;
import static com.fennotro.ShopTestSupport.waitFor;
import static com.fennotro.ShopTestSupport.waitForStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.fennotro.HomeActivity;
import com.fennotro.HomeTest;
import com.fennotro.ui.EcommerceFragmentNew;

import in.srplus.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The e-commerce home (the home screen's shop tab): the
 * stand-in's categories fill the grid (padded to a full row) and the product lists fill theirs;
 * the grids lay out once and the screen settles; the header shows the user's name; "view all" opens
 * the products screen.
 */
@RunWith(RobolectricTestRunner.class)
public class EcommerceHomeTest {

    /**
     * There is no login() here; homeAfterLogin signs in with the retailer's password.
     */
    @Before
    public void setUp() throws Exception {
        server();
    }

    @Test
    public void showsTheCategoriesAndTheProductLists() throws Exception {
        HomeActivity activity = HomeTest.homeAfterLogin(RETAILER, account(RETAILER).password);
        EcommerceFragmentNew home = HomeTest.tab(activity, R.id.navigation_ecommerce_new);
        // The category grid holds 3 children for the seed's two categories, the third being the
        // padding to a full row; both product grids need at least one child.
        waitFor(() -> home.glCategories.getChildCount() == 3 && home.glTopProducts.getChildCount() > 0
                && home.glFeaturedProducts.getChildCount() > 0);
        // Once the grids have filled, settling and then checking the count of 3 again shows that
        // later layout passes added nothing.
        settle();

        String categories = texts(home.glCategories).toString();
        assertTrue(categories, categories.contains("Grocery"));
        assertTrue(categories, categories.contains("Personal Care"));
        assertEquals(3, home.glCategories.getChildCount());
        // the shop's profile request fills the drawer header with the user's name
        assertEquals(account(RETAILER).firstName + " " + account(RETAILER).lastName, HomeActivity.customerNameText.getText().toString());

        // the top products' "view all" opens the products screen with the list
        home.topProductsViewAll.performClick();
        // The fragment starts the products screen through its activity, so the intent is taken
        // from the activity.
        Intent toProducts = waitForStarted(activity);
        ProductsActivity products = Robolectric.buildActivity(ProductsActivity.class, toProducts).setup().get();
        // The products screen receives the same list that the top-products grid shows, so both
        // counts match.
        assertEquals(home.glTopProducts.getChildCount(), products.productPagedList.size());
        assertEquals(View.VISIBLE, products.productsRecycler.getVisibility());
    }
}
