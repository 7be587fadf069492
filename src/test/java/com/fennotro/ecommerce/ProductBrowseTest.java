package com.fennotro.ecommerce;

import static com.fennotro.ShopTestSupport.RETAILER;
import static com.fennotro.ShopTestSupport.waitForStarted;
import static com.fennotro.ShopTestSupport.clickText;
import static com.fennotro.ShopTestSupport.account;
import static com.fennotro.ShopTestSupport.login;
import static com.fennotro.ShopTestSupport.server;
import static com.fennotro.ShopTestSupport.texts;
import static com.fennotro.ShopTestSupport.waitFor;
import static com.fennotro.ShopTestSupport.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import backend.ShopHandlers;

import com.fennotro.HomeActivity;
import com.fennotro.HomeTest;
import com.fennotro.TestSession;
import com.fennotro.ui.EcommerceFragmentNew;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import in.srplus.R;

/** Browsing the seed catalogue: categories with their sub-categories, a product's details, add to cart and wishlist. */
@RunWith(RobolectricTestRunner.class)
public class ProductBrowseTest {

    @Before
    public void setUp() throws Exception {
        server();
        login(RETAILER);
    }

    @Test
    public void categoriesShowTheirSubCategories() throws Exception {
        // the shop drawer's categories
        CategoriesActivity screen = Robolectric.buildActivity(CategoriesActivity.class, HomeTest.shopEntry(HomeTest.homeAfterLogin(RETAILER, account(RETAILER).password), R.id.nav_categories)).setup().get();
        waitFor(() -> screen.categoriesContainer.getVisibility() == View.VISIBLE && screen.categoriesContainer.getChildCount() == 2);
        String categories = texts(screen.categoriesContainer).toString();
        assertTrue(categories, categories.contains("Grocery") && categories.contains("Personal Care"));

        waitFor(() -> screen.subCategoriesContainer.getVisibility() == View.VISIBLE
                && texts(screen.subCategoriesContainer).contains("Edible Oil"));
        String subCategories = texts(screen.subCategoriesContainer).toString();
        assertTrue(subCategories, subCategories.contains("Rice and Grains") && subCategories.contains("Edible Oil"));
    }

    @Test
    public void subCategoriesOfAnEarlierTapStayOut() throws Exception {
        // Grocery tapped, then Personal Care before Grocery's sub-categories come
        CategoriesActivity screen = Robolectric.buildActivity(CategoriesActivity.class, HomeTest.shopEntry(HomeTest.homeAfterLogin(RETAILER, account(RETAILER).password), R.id.nav_categories)).setup().get();
        waitFor(() -> screen.categoriesContainer.getChildCount() == 2);
        screen.categoriesContainer.getChildAt(0).performClick();
        screen.categoriesContainer.getChildAt(1).performClick();
        TestSession.quiet();
        assertEquals("[All, Soaps]", texts(screen.subCategoriesContainer).toString());
    }

    private HomeActivity home;

    /** Basmati Rice's details, tapped among the shop tab's top products. */
    private ProductDetailsActivity basmatiRice() throws Exception {
        home = HomeTest.homeAfterLogin(RETAILER, account(RETAILER).password);
        EcommerceFragmentNew shop = HomeTest.tab(home, R.id.navigation_ecommerce_new);
        waitFor(() -> clickText(shop.glTopProducts, "Basmati Rice"));
        ProductDetailsActivity screen = Robolectric.buildActivity(ProductDetailsActivity.class, waitForStarted(home)).setup().get();
        waitFor(() -> "Basmati Rice".equals(screen.productName.getText().toString()));
        return screen;
    }

    @Test
    public void productDetailsAddToCartAndWishlist() throws Exception {
        ProductDetailsActivity screen = basmatiRice();
        waitFor(() -> "Basmati Rice".equals(screen.productName.getText().toString()));
        assertEquals("Annapurna", screen.brandNameText.getText().toString());
        assertEquals("10011", screen.productDetailsIdText.getText().toString());

        screen.addToCartView.performClick();
        waitForToast(screen.getString(R.string.added_to_cart_successfully));
        assertEquals(1, ShopHandlers.cart(account(RETAILER)).getInt("10011"));

        screen.addWishlistIcon.performClick();
        waitForToast(screen.getString(R.string.added_to_wishlist_successfully));
        assertEquals("1001", account(RETAILER).data.getJSONArray("wishlist").getString(0));

        // the shop drawer's wishlist
        HomeActivity.navigationView.getMenu().performIdentifierAction(R.id.nav_wishlist, 0);
        WishlistActivity wishlist = Robolectric.buildActivity(WishlistActivity.class, waitForStarted(home)).setup().get();
        waitFor(() -> wishlist.recyclerView.getAdapter() != null && wishlist.recyclerView.getAdapter().getItemCount() == 1);
    }

    @Test
    public void allReviewsOfAProduct() throws Exception {
        // the product's "view all" reviews
        ProductDetailsActivity product = basmatiRice();
        product.viewAllView.performClick();
        ReviewActivity reviews = Robolectric.buildActivity(ReviewActivity.class, waitForStarted(product)).setup().get();
        waitFor(() -> reviews.reviewRecycler.getVisibility() == View.VISIBLE && reviews.reviewPagedList.size() == 1);
        assertEquals("Good aroma, cooks well.", reviews.reviewPagedList.get(0).reviewText);
    }
}
