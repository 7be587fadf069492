/*
 * Shows one product, fetched by the ID from the launching intent, together with up to three of its
 * reviews and the customer's own review. onCreate fires three requests, and their results come
 * back through the listener callbacks. onProductsLoaded stores the first product in the product
 * field, fills the views and builds the variant chips, and only then wires the cart and wishlist
 * buttons, so onCartUpdated, onWishlistChanged and updateWishlistIcons all rely on product already
 * being set. Checking a variant chip writes its details id into productDetailsIdText, and every
 * cart request reads the product and variant ids back from those text views. After a cart reply
 * the matching variant's quantity is updated and the chips are rebuilt with that variant checked
 * again.
 */
package com.fennotro.ecommerce;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.github.florent37.shapeofview.shapes.RoundRectView;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.fennotro.ViewUtils;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.ecommerce.data.CartRequest;
import com.fennotro.ecommerce.data.CartUpdateListener;
import com.fennotro.ecommerce.data.MyReviewListener;
import com.fennotro.ecommerce.data.Product;
import com.fennotro.ecommerce.data.ProductDetails;
import com.fennotro.ecommerce.data.ProductImageGetter;
import com.fennotro.ecommerce.data.ProductType;
import com.fennotro.ecommerce.data.ProductsListener;
import com.fennotro.ecommerce.data.Review;
import com.fennotro.ecommerce.data.ReviewsListener;
import com.fennotro.ecommerce.data.WishlistListener;
import com.fennotro.ecommerce.data.WishlistRequest;

import app.response.ResponseHandler;
import app.listeners2.ReviewDialog;

import in.srplus.R;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import kotlin.reflect.TextHelpers;

public class ProductDetailsActivity extends AppCompatActivity implements ProductsListener, CartUpdateListener, WishlistListener, ReviewsListener, MyReviewListener {

    /**
     * Stays empty when the intent has no ProductID extra; in that case no request is sent and the
     * screen keeps its layout defaults.
     */
    public String productKey = "";
    /**
     * Null until onProductsLoaded receives a non-empty list, and the cart and wishlist callbacks
     * dereference it without a check.
     */
    public Product product;
    public ImageView addWishlistIcon, removeWishlistIcon, productImage;
    /**
     * productIdText, productDetailsIdText and ratingIdText also serve as storage: the cart,
     * wishlist and review-edit requests read their ids back from these views.
     */
    public TextView productName, amountText, previousRupeeText, previousAmountText, descriptionText, ratingText, brandNameText, productIdText, ratingIdText, productDetailsIdText, discountText, countText, reviewText;
    public RatingBar averageRatingBar, customerRatingBar;
    public RoundRectView removeView, addView, addToCartView, discountView, viewAllView, editReviewView;
    public LinearLayout previousAmountLayout, countLayout, reviewLayout, reviewContainer, yourReviewContainer;
    public ChipGroup chipGroup;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_details);

        getSupportActionBar().setTitle(R.string.product_details);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        addWishlistIcon = findViewById(R.id.ivAddWishlist);
        removeWishlistIcon = findViewById(R.id.ivRemoveWishlist);
        productName = findViewById(R.id.tvProductName);
        amountText = findViewById(R.id.tvAmount);
        previousAmountLayout = findViewById(R.id.llPreviousAmount);
        previousRupeeText = findViewById(R.id.tvPreviousRupee);
        previousAmountText = findViewById(R.id.tvPreviousAmount);
        averageRatingBar = findViewById(R.id.ratingBar);
        productImage = findViewById(R.id.ivProductImage);
        chipGroup = findViewById(R.id.chipGroup);
        removeView = findViewById(R.id.removeView);
        addView = findViewById(R.id.addView);
        countLayout = findViewById(R.id.countLayout);
        addToCartView = findViewById(R.id.addToCartView);
        descriptionText = findViewById(R.id.tvDescription);
        ratingText = findViewById(R.id.tvRating);
        brandNameText = findViewById(R.id.tvBrandName);
        productIdText = findViewById(R.id.tvProductID);
        productDetailsIdText = findViewById(R.id.tvProductDetailsID);
        discountView = findViewById(R.id.discountView);
        discountText = findViewById(R.id.tvDiscount);
        countText = findViewById(R.id.tvCount);
        reviewLayout = findViewById(R.id.reviewLayout);
        reviewContainer = findViewById(R.id.reviewView);
        viewAllView = findViewById(R.id.viewAll);
        yourReviewContainer = findViewById(R.id.yourReviewView);
        editReviewView = findViewById(R.id.editReview);
        customerRatingBar = findViewById(R.id.ratingBarCust);
        reviewText = findViewById(R.id.tvReview);
        ratingIdText = findViewById(R.id.tvRatingID);

        // Both parts of the pre-discount price are drawn struck through; they become visible only
        // when the checked variant has a positive discount.
        previousRupeeText.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        previousAmountText.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);

        Intent intent = getIntent();
        if (intent.hasExtra("ProductID")) {
            productKey = intent.getStringExtra("ProductID");
            HashMap<String,String> getProductRequest = new HashMap<>();
            // Every request value, including the fixed type and the zero offset that asks for the
            // first page, passes through AppUtils.encryptAes before it is sent.
            getProductRequest.put("id", AppUtils.encryptAes(productKey));
            getProductRequest.put("type", AppUtils.encryptAes(ProductType.BY_ID.toString()));
            getProductRequest.put("offset", AppUtils.encryptAes(String.valueOf(0)));
            new ResponseHandler(this, this, ApiUrls.productsUrl, getProductRequest, this, true, 16).execute();

            HashMap<String,String> getReviewsRequest = new HashMap<>();
            getReviewsRequest.put("product_id", AppUtils.encryptAes(productKey));
            getReviewsRequest.put("offset", AppUtils.encryptAes("0"));
            new ResponseHandler(this, this, ApiUrls.reviewsUrl, getReviewsRequest, this, false, 18).execute();

            // Unlike the two requests above, the customer's own review request gets the raw
            // productKey instead of a parameter map; its result arrives in onMyReviewLoaded.
            new ResponseHandler(this, this, ApiUrls.myReviewUrl, productKey, this, true, 13).execute();
        }

        // Opens the full review list for the same product, passing it under the ProductID extra
        // name that ReviewActivity reads.
        viewAllView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ProductDetailsActivity.this, ReviewActivity.class);
                intent.putExtra("ProductID", productKey);
                startActivity(intent);
            }
        });

        editReviewView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is seeded from what onMyReviewLoaded put on screen: the rating bar
                // value as a float string such as "4.0", the review text, and the rating id held
                // in ratingIdText.
                ReviewDialog reviewDialog = new ReviewDialog(ProductDetailsActivity.this, ProductDetailsActivity.this, true, String.valueOf(customerRatingBar.getRating()), ViewUtils.getTextViewValue(reviewText), productKey, ViewUtils.getTextViewValue(ratingIdText));
                reviewDialog.showReviewDialog();
            }
        });
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation behaves like the back button.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    // AddToWishlist & RemoveFromWishlist API Listener and Method
    @Override
    public void onWishlistChanged(Boolean code, String responseStatus, Integer wishlistAction) {
        // Acts only on success and only when the response status equals the loaded product's id,
        // so a reply for another product is ignored. The icons switch only after this reply, not
        // when the icon is tapped.
        if (code && product.getProduct_id().equals(responseStatus)) {
            if (wishlistAction == WishlistRequest.ADD_TO_WISHLIST) {
                product.setInWishlist(true);
            } else {
                product.setInWishlist(false);
            }
            updateWishlistIcons();
        }
    }

    // Get Reviews API Listener and Method
    @Override
    public void onReviewsLoaded(ArrayList<Review> reviews) {
        if (reviews.size() > 0) {
            // No more than three reviews are shown here: five reviews give three rows and two
            // reviews give two.
            int max = 3;
            if (reviews.size() < max) {
                max = reviews.size();
            }
            // Clears earlier rows so that a repeated callback replaces the list instead of
            // appending to it.
            reviewContainer.removeAllViews();
            for (int i = 0; i < max; i++) {
                View row = LayoutInflater.from(this).inflate(R.layout.review_view, null);

                RatingBar ratingBar = row.findViewById(R.id.ratingBar);
                TextView customerName = row.findViewById(R.id.tvCustomerName);
                TextView reviewView = row.findViewById(R.id.tvReview);
                TextView date = row.findViewById(R.id.tvReviewDate);
                View divider = row.findViewById(R.id.divider);

                final Review review = reviews.get(i);
                customerName.setText(review.customerName);
                reviewView.setText(review.reviewText);
                BigDecimal rating;
                try {
                    // An unparsable rating shows as zero stars instead of breaking the row.
                    rating = new BigDecimal(review.rating);
                } catch (Exception e){
                    rating = BigDecimal.ZERO;
                }
                ratingBar.setRating(rating.floatValue());

                String strReviewDate = "";
                try {
                    // Reformats the server's date-time into day, short month name and year; if
                    // parsing fails, the date text is left empty.
                    Date reviewDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(review.reviewDate);
                    strReviewDate = new SimpleDateFormat("dd MMM yyyy").format(reviewDate);
                } catch (ParseException ex) {
                    ex.printStackTrace();
                }
                date.setText(strReviewDate);

                // Only the last row hides its divider, so dividers separate rows without trailing
                // after the list.
                if (i == max - 1) {
                    divider.setVisibility(View.GONE);
                }

                reviewContainer.addView(row);
            }
        } else {
            // With no reviews the whole review section is hidden.
            reviewLayout.setVisibility(View.GONE);
        }
    }

    // Product Details API Listener & Method
    @Override
    public void onProductsLoaded(ArrayList<Product> products) {
        // Only the first product in the list is used, and an empty list closes the screen.
        if (products.size() > 0) {
            product = products.get(0);
            productIdText.setText(product.getProduct_id());
            productName.setText(product.getProduct_name());
            // A brand that is empty or the literal text "null" hides the brand line instead of
            // showing it.
            if (product.getBrand_name().equals("") || product.getBrand_name().equals("null")) {
                brandNameText.setVisibility(View.GONE);
            } else {
                brandNameText.setText(product.getBrand_name());
            }
            AppUtils.loadThumbnailImage(this, productImage, product.getImage());

            BigDecimal averageRating;
            try {
                averageRating = new BigDecimal(product.getAverage_rating());
            } catch (Exception e){
                averageRating = BigDecimal.ZERO;
            }

            // A zero or unparsable average hides both the bar and its text. Otherwise an average
            // of "4.50", for example, shows 4.5 stars and the text "4.5 " followed by the ratings
            // string.
            if (averageRating.compareTo(BigDecimal.ZERO) == 0) {
                averageRatingBar.setVisibility(View.GONE);
                ratingText.setVisibility(View.GONE);
            } else {
                averageRatingBar.setVisibility(View.VISIBLE);
                ratingText.setVisibility(View.VISIBLE);
                averageRatingBar.setRating(averageRating.floatValue());
                ratingText.setText(averageRating.stripTrailingZeros().toPlainString() + " " + getResources().getString(R.string.ratings));
            }
            updateWishlistIcons();

            // On API 24 and later, the overload that takes FROM_HTML_MODE_LEGACY is used, and
            // older releases fall back to the form without flags. Both pass ProductImageGetter for
            // embedded images and no tag handler.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                descriptionText.setText(Html.fromHtml(product.getDescription(), Html.FROM_HTML_MODE_LEGACY, new ProductImageGetter(this, descriptionText), null));
            } else {
                descriptionText.setText(Html.fromHtml(product.getDescription(), new ProductImageGetter(this, descriptionText), null));
            }

            // Builds the chips and checks the first one, whose listener fills in the price,
            // discount, variant id and cart count. With no variants, none of these are filled.
            showVariants(product.getDetails_list(), 0);

            // These listeners are set only here, after product exists, because the callbacks their
            // requests trigger read product.
            addToCartView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The count row appears before the server replies and shows the "1" that
                    // showVariants left in countText; the request itself asks for quantity "1".
                    addToCartView.setVisibility(View.INVISIBLE);
                    countLayout.setVisibility(View.VISIBLE);
                    new CartRequest(ProductDetailsActivity.this, ProductDetailsActivity.this, ApiUrls.updateCartUrl, ViewUtils.getTextViewValue(productIdText), ViewUtils.getTextViewValue(productDetailsIdText), "1", ProductDetailsActivity.this, true,  CartRequest.addToCartCode).submit();
                }
            });

            addView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Integer qty;
                    try {
                        // An unparsable count is treated as 0, so the next quantity becomes 1.
                        // Otherwise "3" sends a request for "4": the request carries the new total
                        // quantity, not a change.
                        qty = Integer.parseInt(countText.getText().toString().trim());
                    } catch (Exception e){
                        qty = 0;
                    }
                    qty += 1;
                    // The on-screen count changes only once onCartUpdated rebuilds the chips from
                    // the reply.
                    new CartRequest(ProductDetailsActivity.this, ProductDetailsActivity.this, ApiUrls.updateCartUrl, ViewUtils.getTextViewValue(productIdText), ViewUtils.getTextViewValue(productDetailsIdText), qty.toString(), ProductDetailsActivity.this, true, CartRequest.addToCartCode).submit();
                }
            });

            removeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Integer qty;
                    try {
                        qty = Integer.parseInt(countText.getText().toString().trim());
                    } catch (Exception e){
                        qty = 0;
                    }
                    // The quantity goes down only while it is above 1: "2" sends "1" with
                    // removeFromCartCode, and at 1 a tap does nothing, so this button never sends
                    // zero.
                    if (qty > 1) {
                        qty -= 1;
                        new CartRequest(ProductDetailsActivity.this, ProductDetailsActivity.this, ApiUrls.updateCartUrl, ViewUtils.getTextViewValue(productIdText), ViewUtils.getTextViewValue(productDetailsIdText), qty.toString(), ProductDetailsActivity.this, true,  CartRequest.removeFromCartCode).submit();
                    }
                }
            });

            addWishlistIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The product id is read from productIdText, which was filled above from the
                    // loaded product.
                    new WishlistRequest(ProductDetailsActivity.this, ProductDetailsActivity.this, ApiUrls.wishlistUrl, ViewUtils.getTextViewValue(productIdText), ProductDetailsActivity.this, true,  WishlistRequest.ADD_TO_WISHLIST).execute();
                }
            });

            removeWishlistIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    new WishlistRequest(ProductDetailsActivity.this, ProductDetailsActivity.this, ApiUrls.wishlistUrl, ViewUtils.getTextViewValue(productIdText), ProductDetailsActivity.this, true,  WishlistRequest.REMOVE_FROM_WISHLIST).execute();
                }
            });
        } else {
            finish();
        }
    }

    // Variant chips & Cart Update Listener
    public void showVariants(ArrayList<ProductDetails> product_details, int selected_variant) {
        // Clears the old chips so a rebuild after a cart update does not duplicate them.
        chipGroup.removeAllViews();
        for (int i = 0; i < product_details.size(); i++) {
            final ProductDetails pd = product_details.get(i);
            final Chip variantChip = (Chip) LayoutInflater.from(this).inflate(R.layout.variant_view, null);
            // The chip label is the variant size followed by the unit name from
            // TextHelpers.unitName.
            variantChip.setText(pd.getSize() + " " + TextHelpers.unitName(pd.getUnit_name()));
            variantChip.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                    // Only check events do anything; unchecking is ignored, so the views keep the
                    // values of the last checked variant.
                    if (checked) {
                        productDetailsIdText.setText(pd.getProduct_details_id());

                        BigDecimal price;
                        try {
                            price = new BigDecimal(pd.getUnit_price());
                        } catch (Exception e){
                            price = BigDecimal.ZERO;
                        }

                        BigDecimal discount;
                        try {
                            discount = new BigDecimal(pd.getDiscount());
                        } catch (Exception e){
                            discount = BigDecimal.ZERO;
                        }

                        BigDecimal amount;

                        // compareTo returns 1 only when the discount is above zero, so zero,
                        // negative and unparsable discounts all take the else branch.
                        if (discount.compareTo(BigDecimal.ZERO) == 1) {
                            discountView.setVisibility(View.VISIBLE);
                            previousAmountLayout.setVisibility(View.VISIBLE);
                            previousAmountText.setText(price.stripTrailingZeros().toPlainString());
                            discountText.setText("-" + discount.stripTrailingZeros().toPlainString() + "%");
                            // For example, price 199 with discount 15 gives 15 × 199 / 100 =
                            // 29.85, then 199 − 29.85 = 169.15, which rounds half up to 169.
                            // Dividing by 100 always terminates, so no rounding context is needed
                            // here.
                            BigDecimal discountAmount = (discount.multiply(price)).divide(new BigDecimal(100));
                            BigDecimal discountedPrice = price.subtract(discountAmount);
                            amount = discountedPrice.setScale(0, RoundingMode.HALF_UP);
                        } else {
                            discountView.setVisibility(View.GONE);
                            previousAmountLayout.setVisibility(View.GONE);
                            previousAmountText.setText("0");
                            discountText.setText("-0%");
                            // Without a discount, the price is shown unrounded with trailing zeros
                            // removed: "120.00" shows as 120 and "99.50" as 99.5.
                            amount = price.stripTrailingZeros();
                        }
                        amountText.setText(amount.toPlainString());

                        Integer qty;
                        try {
                            // A missing or unparsable cart quantity is treated as 0, meaning not
                            // in the cart.
                            qty = Integer.parseInt(pd.getCart_quantity());
                        } catch (Exception e){
                            qty = 0;
                        }
                        if (qty > 0) {
                            addToCartView.setVisibility(View.GONE);
                            countLayout.setVisibility(View.VISIBLE);
                            countText.setText(qty.toString());
                        } else {
                            addToCartView.setVisibility(View.VISIBLE);
                            countLayout.setVisibility(View.GONE);
                            // Resets the count to 1 so that an add-to-cart tap shows the same
                            // quantity it sends.
                            countText.setText("1");
                        }
                    }
                }
            });

            // The listener is attached before setChecked, so checking the chip here runs it and
            // fills the price and cart views while the chips are being built.
            if (i == selected_variant) {
                variantChip.setChecked(true);
            }
            chipGroup.addView(variantChip);
        }
    }

    @Override
    public void onCartUpdated(Boolean code, String responseStatus, String product_details_id, String quantity) {
        // Applies the same success and product-id check as the wishlist callback. It then finds
        // the variant by its details id, stores the new quantity and rebuilds the chips with index
        // i checked, so the price and count refresh from the updated data; if no variant matches,
        // nothing changes.
        if (code && product.getProduct_id().equals(responseStatus)) {
            ArrayList<ProductDetails> pdArrayList = product.getDetails_list();
            for (int i = 0; i < pdArrayList.size(); i++) {
                ProductDetails pd = pdArrayList.get(i);
                if (pd.getProduct_details_id().equals(product_details_id)) {
                    pd.setCart_quantity(quantity);
                    pdArrayList.set(i, pd);
                    product.setDetails_list(pdArrayList);
                    showVariants(product.getDetails_list(), i);
                    break;
                }
            }
        }
    }

    /**
     * Reads product, so it must run only after onProductsLoaded has set it.
     */
    public void updateWishlistIcons() {
        if (product.getInWishlist()) {
            // The add icon becomes INVISIBLE and keeps its layout space, whereas the remove icon
            // becomes GONE when the product is not in the wishlist.
            addWishlistIcon.setVisibility(View.INVISIBLE);
            removeWishlistIcon.setVisibility(View.VISIBLE);
        } else {
            addWishlistIcon.setVisibility(View.VISIBLE);
            removeWishlistIcon.setVisibility(View.GONE);
        }
    }

    // Shows the customer's own rating and review, or hides the section when there is none
    @Override
    public void onMyReviewLoaded(String rating_id, String my_rating, String my_review, String my_review_return_status) {
        // An empty rating id hides the customer's review block. Otherwise the id is kept in
        // ratingIdText, where the edit dialog reads it.
        if (rating_id.equals("")) {
            yourReviewContainer.setVisibility(View.GONE);
        } else {
            ratingIdText.setText(rating_id);
            BigDecimal myRating;
            try {
                // An unparsable rating shows as zero stars.
                myRating = new BigDecimal(my_rating);
            } catch (Exception e){
                myRating = BigDecimal.ZERO;
            }

            customerRatingBar.setRating(myRating.floatValue());
            reviewText.setText(my_review);
        }
    }
}
