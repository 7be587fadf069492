package com.fennotro.ecommerce;

import static com.fennotro.ShopTestSupport.RETAILER;
import static com.fennotro.ShopTestSupport.login;
import static com.fennotro.ShopTestSupport.server;
import static com.fennotro.ShopTestSupport.settle;
import static com.fennotro.ShopTestSupport.texts;
import static com.fennotro.ShopTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fennotro.ui.EcommerceFragmentNew;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The e-commerce home (EcommerceActivity, as the home screen's e-commerce tile starts it): the
 * stand-in's categories fill the grid (padded to a full row) and the product lists fill theirs;
 * the grids lay out once and the screen settles.
 */
@RunWith(RobolectricTestRunner.class)
public class EcommerceHomeTest {

    @Before
    public void setUp() throws Exception {
        server();
        login(RETAILER);
    }

    @Test
    public void showsTheCategoriesAndTheProductLists() throws Exception {
        EcommerceActivity activity = Robolectric.buildActivity(EcommerceActivity.class).setup().get();
        EcommerceFragmentNew home = (EcommerceFragmentNew) activity.getSupportFragmentManager().findFragmentByTag("EcommerceFragmentNew");
        waitFor(() -> home.glCategories.getChildCount() == 3 && home.glTopProducts.getChildCount() > 0
                && home.glFeaturedProducts.getChildCount() > 0);
        settle();

        String categories = texts(home.glCategories).toString();
        assertTrue(categories, categories.contains("Grocery"));
        assertTrue(categories, categories.contains("Personal Care"));
        assertEquals(3, home.glCategories.getChildCount());
    }
}
