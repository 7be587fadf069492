package com.fennotro.ecommerce;

import static com.fennotro.ShopTestSupport.RETAILER;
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

import androidx.test.core.app.ApplicationProvider;

import backend.ShopHandlers;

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
        CategoriesActivity screen = Robolectric.buildActivity(CategoriesActivity.class).setup().get();
        waitFor(() -> screen.categoriesContainer.getVisibility() == View.VISIBLE && screen.categoriesContainer.getChildCount() == 2);
        String categories = texts(screen.categoriesContainer).toString();
        assertTrue(categories, categories.contains("Grocery") && categories.contains("Personal Care"));

        waitFor(() -> screen.subCategoriesContainer.getVisibility() == View.VISIBLE
                && texts(screen.subCategoriesContainer).contains("Edible Oil"));
        String subCategories = texts(screen.subCategoriesContainer).toString();
        assertTrue(subCategories, subCategories.contains("Rice and Grains") && subCategories.contains("Edible Oil"));
    }

    @Test
    public void productDetailsAddToCartAndWishlist() throws Exception {
        Intent intent = new Intent(ApplicationProvider.getApplicationContext(), ProductDetailsActivity.class).putExtra("ProductID", "1001");
        ProductDetailsActivity screen = Robolectric.buildActivity(ProductDetailsActivity.class, intent).setup().get();
        waitFor(() -> "Basmati Rice".equals(screen.productName.getText().toString()));
        assertEquals("Annapurna", screen.brandNameText.getText().toString());
        assertEquals("10011", screen.productDetailsIdText.getText().toString());

        screen.addToCartView.performClick();
        waitForToast(screen.getString(R.string.added_to_cart_successfully));
        assertEquals(1, ShopHandlers.cart(account(RETAILER)).getInt("10011"));

        screen.addWishlistIcon.performClick();
        waitForToast(screen.getString(R.string.added_to_wishlist_successfully));
        assertEquals("1001", account(RETAILER).data.getJSONArray("wishlist").getString(0));

        WishlistActivity wishlist = Robolectric.buildActivity(WishlistActivity.class).setup().get();
        waitFor(() -> wishlist.recyclerView.getAdapter() != null && wishlist.recyclerView.getAdapter().getItemCount() == 1);
    }

    @Test
    public void allReviewsOfAProduct() throws Exception {
        Intent intent = new Intent(ApplicationProvider.getApplicationContext(), ReviewActivity.class).putExtra("ProductID", "1001");
        ReviewActivity reviews = Robolectric.buildActivity(ReviewActivity.class, intent).setup().get();
        waitFor(() -> reviews.reviewRecycler.getVisibility() == View.VISIBLE && reviews.reviewPagedList.size() == 1);
        assertEquals("Good aroma, cooks well.", reviews.reviewPagedList.get(0).reviewText);
    }
}
