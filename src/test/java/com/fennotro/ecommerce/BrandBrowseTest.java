/*
 * Follows the catalogue from the categories screen down to a brand. Clicking Personal Care and
 * then Soaps starts the sub-category screen. That screen is built from the started intent and
 * checked for one brand, one product and a visible product list. Clicking the brand starts the
 * brand screen, which must list the same single product.
 */
package com.fennotro.ecommerce;

import static com.fennotro.ShopTestSupport.RETAILER;
import static com.fennotro.ShopTestSupport.account;
import static com.fennotro.ShopTestSupport.clickText;
import static com.fennotro.ShopTestSupport.login;
import static com.fennotro.ShopTestSupport.server;
import static com.fennotro.ShopTestSupport.texts;
import static com.fennotro.ShopTestSupport.waitFor;
import static com.fennotro.ShopTestSupport.waitForStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.fennotro.HomeTest;

import in.srplus.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A sub-category (as a category's list opens it) shows its brands and its products (counted, then
 * paged by the stand-in); a brand opens the brand's products.
 */
@RunWith(RobolectricTestRunner.class)
public class BrandBrowseTest {

    /**
     * Every test starts with server() called and then the retailer logged in.
     */
    @Before
    public void setUp() throws Exception {
        server();
        login(RETAILER);
    }

    @Test
    public void aSubCategoryShowsItsBrandsAndProducts() throws Exception {
        // the shop drawer's categories: Personal Care, then Soaps
        CategoriesActivity categories = Robolectric.buildActivity(CategoriesActivity.class,
                HomeTest.shopEntry(HomeTest.homeAfterLogin(RETAILER, account(RETAILER).password), R.id.nav_categories)).setup().get();
        // clickText returns true only once it finds and clicks the text, so waitFor retries until
        // the categories have loaded; the sub-category click waits the same way.
        waitFor(() -> clickText(categories.categoriesContainer, "Personal Care"));
        waitFor(() -> clickText(categories.subCategoriesContainer, "Soaps"));
        // waitForStarted hands back the intent that the categories screen started, which is then
        // built into a real activity.
        SubCategoryActivity subCategory = Robolectric.buildActivity(SubCategoryActivity.class, waitForStarted(categories)).setup().get();
        // All three conditions must hold together: the brand row is drawn, the product page has
        // arrived and the list has been made visible.
        waitFor(() -> subCategory.brandsLayout.getChildCount() == 1 && subCategory.products.size() == 1
                && subCategory.recyclerView.getVisibility() == View.VISIBLE);
        assertEquals("Neem Soap", subCategory.products.get(0).getProduct_name());
        assertTrue(texts(subCategory.brandsLayout).toString().contains("Neem Fresh"));

        // The only brand child opens the brand's products; its intent is picked up the same way as
        // before.
        subCategory.brandsLayout.getChildAt(0).performClick();
        Intent toBrand = waitForStarted(subCategory);
        BrandActivity brand = Robolectric.buildActivity(BrandActivity.class, toBrand).setup().get();
        waitFor(() -> brand.products.size() == 1);
        assertEquals("Neem Soap", brand.products.get(0).getProduct_name());
    }
}
