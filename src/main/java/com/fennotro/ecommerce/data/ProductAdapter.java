/*
 * Renders a fixed number of product cards directly into a ViewGroup and keeps them in step with
 * cart and wishlist changes. renderProducts clears the container and inflates one card per slot,
 * wiring a variant PopupMenu whose MenuItemClickListener writes the chosen variant's price,
 * discount, cart count and ids into the card's views. The cart and wishlist buttons read those ids
 * back and send CartRequest or WishlistRequest objects with this adapter as the listener. On a
 * successful reply, the matching entry in the shared products list is updated and every card is
 * rebuilt from that list.
 */
package com.fennotro.ecommerce.data;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.github.florent37.shapeofview.shapes.RoundRectView;
import com.fennotro.ViewUtils;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.ecommerce.ProductDetailsActivity;

import in.srplus.R;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;

import kotlin.reflect.TextHelpers;

/**
 * products is the shared model: the callbacks change it in place and every render reads from it,
 * so nothing set on a card's views outlives the next render.
 */
public final class ProductAdapter implements CartUpdateListener, WishlistListener {
    public final ViewGroup container;
    public final Context context;
    public final Activity activity;
    public final ArrayList<Product> products;
    public final int layoutId;
    /**
     * This is the number of cards drawn. products must hold at least this many entries, and null
     * entries give invisible placeholder cards.
     */
    public final int itemCount;

    public ProductAdapter(Context context, FragmentActivity activity, ViewGroup container, int layoutId, int itemCount, ArrayList<Product> products) {
        this.context = context;
        this.activity = activity;
        this.container = container;
        this.layoutId = layoutId;
        this.itemCount = itemCount;
        this.products = products;
    }

    @Override
    public void onCartUpdated(Boolean success, String productId, String productDetailsId, String cartQuantity) {
        // A failed reply leaves both the model and the cards untouched.
        if (success) {
            int productCount = products.size();

            for (int i = 0; i < productCount; i++) {
                Product product = products.get(i);
                if (product != null) {
                    // Only the variant with a matching details id is updated. The inner break
                    // stops after it, but the outer loop keeps scanning the remaining products.
                    if (product.getProduct_id().equals(productId)) {
                        ArrayList<ProductDetails> productDetails = product.getDetails_list();

                        int variantCount = productDetails.size();

                        for (int j = 0; j < variantCount; j++) {
                            ProductDetails pd = productDetails.get(j);
                            if (pd.getProduct_details_id().equals(productDetailsId)) {
                                // Stores the quantity the request sent, for example "3", so the
                                // next render shows 3 in that variant's counter.
                                pd.setCart_quantity(cartQuantity);
                                productDetails.set(j, pd);
                                product.setDetails_list(productDetails);
                                products.set(i, product);
                                // Rebuilds every card, not just this one. Because each render
                                // selects the first variant, a card that had another variant
                                // selected shows its first variant again.
                                renderProducts();
                                break;
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onWishlistChanged(Boolean success, String productId, Integer operationCode) {
        if (success) {
            int productCount = products.size();

            for (int i = 0; i < productCount; i++) {
                Product product = products.get(i);
                if (product != null) {
                    if (product.getProduct_id().equals(productId)) {
                        // The flag is set from the operation code: true after an add and false
                        // after a remove. Each matching product triggers its own full render.
                        product.setInWishlist(operationCode == WishlistRequest.ADD_TO_WISHLIST);
                        products.set(i, product);
                        renderProducts();
                    }
                }
            }
        }
    }

    public final void renderProducts() {
        // Old cards are removed first so that repeated renders don't stack copies.
        container.removeAllViews();

        for (int i = 0; i < itemCount; i++) {
            // Each card gets fresh views. The listeners below capture this card's views as final
            // locals, so a tap always acts on its own card.
            View view = LayoutInflater.from(context).inflate(layoutId, null);

            RoundRectView rvDiscount = view.findViewById(R.id.discountView);
            ImageView ivAddWishlist = view.findViewById(R.id.ivAddWishlist);
            ImageView ivRemoveWishlist = view.findViewById(R.id.ivRemoveWishlist);
            ImageView ivProductImage = view.findViewById(R.id.ivProductImage);
            TextView tvProductName = view.findViewById(R.id.tvProductName);
            TextView tvAmount = view.findViewById(R.id.tvAmount);
            LinearLayout llPreviousAmount = view.findViewById(R.id.llPreviousAmount);
            TextView tvPreviousRupee = view.findViewById(R.id.tvPreviousRupee);
            TextView tvPreviousAmount = view.findViewById(R.id.tvPreviousAmount);
            ImageView ivAddToCart = view.findViewById(R.id.ivAddToCart);
            LinearLayout countLayout = view.findViewById(R.id.countLayout);
            ImageView ivRemove = view.findViewById(R.id.ivRemove);
            TextView tvCount = view.findViewById(R.id.tvCount);
            ImageView ivAdd = view.findViewById(R.id.ivAdd);
            RatingBar ratingBar = view.findViewById(R.id.ratingBar);
            TextView tvProductVariant = view.findViewById(R.id.tvProductVariant);
            TextView tvProductID = view.findViewById(R.id.tvProductID);
            TextView tvProductDetailsID = view.findViewById(R.id.tvProductDetailsID);
            TextView tvDiscount = view.findViewById(R.id.tvDiscount);

            // The old price and its currency symbol are struck through; they only become visible
            // when a variant has a discount.
            tvPreviousRupee.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            tvPreviousAmount.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);

            Product product = products.get(i);
            // INVISIBLE still takes up space, so a null slot keeps its place in the layout.
            if (product == null) {
                view.setVisibility(View.INVISIBLE);
            } else {
                tvProductID.setText(product.getProduct_id());
                tvProductName.setText(product.getProduct_name());

                AppUtils.loadThumbnailImage(context, ivProductImage, product.getImage());

                BigDecimal averageRating;
                // A missing or unparsable rating falls back to zero, and a zero rating hides the
                // bar while keeping its space.
                try {
                    averageRating = new BigDecimal(product.getAverage_rating());
                } catch (Exception e) {
                    averageRating = BigDecimal.ZERO;
                }

                if (averageRating.compareTo(BigDecimal.ZERO) == 0) {
                    ratingBar.setVisibility(View.INVISIBLE);
                } else {
                    ratingBar.setVisibility(View.VISIBLE);
                    ratingBar.setRating(averageRating.floatValue());
                }

                if (product.getInWishlist()) {
                    ivAddWishlist.setVisibility(View.INVISIBLE);
                    ivRemoveWishlist.setVisibility(View.VISIBLE);
                } else {
                    ivAddWishlist.setVisibility(View.VISIBLE);
                    ivRemoveWishlist.setVisibility(View.GONE);
                }

                ArrayList<ProductDetails> productDetails = product.getDetails_list();

                PopupMenu menu = new PopupMenu(context, tvProductVariant);
                // Each variant becomes a menu item whose id is its details id as an integer (0 if
                // it is not numeric) and whose order is its index j. The click listener finds the
                // entry by that order, not by the id.
                for (int j = 0; j < productDetails.size(); j++) {
                    ProductDetails pd = productDetails.get(j);
                    String productVariant = pd.getSize() + " " + TextHelpers.unitName(pd.getUnit_name());

                    Integer productDetailsId;
                    try {
                        productDetailsId = Integer.parseInt(pd.getProduct_details_id());
                    } catch (Exception e) {
                        productDetailsId = 0;
                    }

                    menu.getMenu().add(Menu.NONE, productDetailsId, j, productVariant);
                }
                menu.setOnMenuItemClickListener(new MenuItemClickListener(productDetails, tvProductDetailsID, tvProductVariant, rvDiscount, llPreviousAmount, tvPreviousAmount, tvDiscount, tvAmount, ivAddToCart, countLayout, tvCount));
                // Selects the first variant through the menu, so the card's price, ids and counter
                // are filled by the same code that a user tap runs. An empty details list throws
                // inside the try and gives 0, and with no menu items nothing is selected.
                Integer productDetailsId;
                try {
                    productDetailsId = Integer.parseInt(productDetails.get(0).getProduct_details_id());
                } catch (Exception e) {
                    productDetailsId = 0;
                }
                menu.getMenu().performIdentifierAction(productDetailsId, 0);

                tvProductVariant.setOnClickListener(new MenuShowListener(menu));
            }

            // Opens the details screen for the product id held in the card's id text view.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, ProductDetailsActivity.class);
                    ViewUtils.putTextExtra(tvProductID, intent, "ProductID");
                    context.startActivity(intent);
                }
            });

            ivAddToCart.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The counter appears before the server replies. tvCount already reads "1"
                    // from the variant setup for a variant not yet in the cart, and a successful
                    // reply re-renders it from the model.
                    ivAddToCart.setVisibility(View.INVISIBLE);
                    countLayout.setVisibility(View.VISIBLE);

                    // Adding from zero always sends quantity "1" for the currently selected
                    // variant, whose ids the menu listener last wrote into the card.
                    new CartRequest(
                            context,
                            activity,
                            ApiUrls.MANAGE_CART,
                            ViewUtils.getTextViewValue(tvProductID),
                            ViewUtils.getTextViewValue(tvProductDetailsID),
                            "1",
                            ProductAdapter.this,
                            true,
                            CartRequest.addToCartCode
                    ).submit();
                }
            });

            ivAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Reads the displayed count, treating unreadable text as 0, and sends count
                    // plus one, so 2 sends "3". The counter itself only changes after a successful
                    // reply re-renders the cards.
                    Integer cartQuantity;
                    try {
                        cartQuantity = Integer.parseInt(tvCount.getText().toString().trim());
                    } catch (Exception e) {
                        cartQuantity = 0;
                    }
                    cartQuantity++;

                    new CartRequest(
                            context,
                            activity,
                            ApiUrls.MANAGE_CART,
                            ViewUtils.getTextViewValue(tvProductID),
                            ViewUtils.getTextViewValue(tvProductDetailsID),
                            cartQuantity.toString(),
                            ProductAdapter.this,
                            true,
                            CartRequest.addToCartCode
                    ).submit();
                }
            });

            ivRemove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Integer cartQuantity;
                    try {
                        cartQuantity = Integer.parseInt(tvCount.getText().toString().trim());
                    } catch (Exception e) {
                        cartQuantity = 0;
                    }

                    // A count of 1 or less sends nothing, so this button never lowers the cart
                    // below 1. At 3 it sends "2", tagged as a removal.
                    if (cartQuantity > 1) {
                        cartQuantity--;

                        new CartRequest(
                                context,
                                activity,
                                ApiUrls.MANAGE_CART,
                                ViewUtils.getTextViewValue(tvProductID),
                                ViewUtils.getTextViewValue(tvProductDetailsID),
                                cartQuantity.toString(),
                                ProductAdapter.this,
                                true,
                                CartRequest.removeFromCartCode
                        ).submit();
                    }
                }
            });

            ivAddWishlist.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Wishlist changes go through WishlistRequest.execute with this adapter as the
                    // listener. The icons only change once onWishlistChanged re-renders.
                    new WishlistRequest(
                            context,
                            activity,
                            ApiUrls.MANAGE_WISHLIST,
                            ViewUtils.getTextViewValue(tvProductID),
                            ProductAdapter.this,
                            true,
                            WishlistRequest.ADD_TO_WISHLIST
                    ).execute();
                }
            });

            ivRemoveWishlist.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    new WishlistRequest(
                            context,
                            activity,
                            ApiUrls.MANAGE_WISHLIST,
                            ViewUtils.getTextViewValue(tvProductID),
                            ProductAdapter.this,
                            true,
                            WishlistRequest.REMOVE_FROM_WISHLIST
                    ).execute();
                }
            });

            container.addView(view);
        }
    }

    /**
     * Fills a card with one variant's data when its menu item is chosen, either by a tap or by the
     * initial selection in renderProducts. detailsList is a raw list and is cast back to
     * ProductDetails.
     */
    public static final class MenuItemClickListener implements PopupMenu.OnMenuItemClickListener {
        public final ArrayList detailsList;
        public final TextView productDetailsIdText;
        public final TextView variantText;
        public final RoundRectView discountView;
        public final LinearLayout previousAmountLayout;
        public final TextView previousAmountText;
        public final TextView discountText;
        public final TextView amountText;
        public final ImageView cartButton;
        public final LinearLayout countLayout;
        public final TextView countText;

        public MenuItemClickListener(ArrayList detailsList, TextView productDetailsIdText, TextView variantText, RoundRectView discountView, LinearLayout previousAmountLayout, TextView previousAmountText, TextView discountText, TextView amountText, ImageView cartButton, LinearLayout countLayout, TextView countText) {
            this.detailsList = detailsList;
            this.productDetailsIdText = productDetailsIdText;
            this.variantText = variantText;
            this.discountView = discountView;
            this.previousAmountLayout = previousAmountLayout;
            this.previousAmountText = previousAmountText;
            this.discountText = discountText;
            this.amountText = amountText;
            this.cartButton = cartButton;
            this.countLayout = countLayout;
            this.countText = countText;
        }

        @Override
        public boolean onMenuItemClick(MenuItem menuItem) {
            // getOrder() is the index j given when the item was added, so it must stay equal to
            // the variant's position in detailsList.
            ProductDetails productDetail = (ProductDetails) detailsList.get(menuItem.getOrder());

            String productDetailsId = productDetail.getProduct_details_id();
            // The cart buttons later read the ids written here, so the selected variant decides
            // which details id a cart tap sends.
            productDetailsIdText.setText(productDetailsId);

            String productVariant = productDetail.getSize() + " " + TextHelpers.unitName(productDetail.getUnit_name());
            variantText.setText(productVariant);

            // Non-numeric price or discount text counts as zero.
            BigDecimal unitPrice;
            try {
                unitPrice = new BigDecimal(productDetail.getUnit_price());
            } catch (Exception e) {
                unitPrice = BigDecimal.ZERO;
            }

            BigDecimal discount;
            try {
                discount = new BigDecimal(productDetail.getDiscount());
            } catch (Exception e) {
                discount = BigDecimal.ZERO;
            }

            BigDecimal amount;
            // compareTo returns 1 only for a strictly positive discount; a zero or negative
            // discount takes the plain-price branch.
            if (discount.compareTo(BigDecimal.ZERO) == 1) {
                discountView.setVisibility(View.VISIBLE);
                previousAmountLayout.setVisibility(View.VISIBLE);

                previousAmountText.setText(unitPrice.stripTrailingZeros().toPlainString());
                discountText.setText("-" + discount.stripTrailingZeros().toPlainString() + "%");

                // The discount is a percentage and the result is rounded half up to a whole
                // amount: a price of 250 at 15 gives 250 minus 37.5 = 212.5, shown as 213.
                amount = unitPrice.subtract(discount.multiply(unitPrice).divide(new BigDecimal(100))).setScale(0, RoundingMode.HALF_UP);
            } else {
                discountView.setVisibility(View.INVISIBLE);
                previousAmountLayout.setVisibility(View.INVISIBLE);

                // Placeholder values mean the hidden views never keep a previous variant's
                // numbers.
                previousAmountText.setText("0");
                discountText.setText("-0%");

                // No rounding happens here. stripTrailingZeros plus toPlainString shows "120.00"
                // as 120 and "99.50" as 99.5.
                amount = unitPrice.stripTrailingZeros();
            }
            amountText.setText(amount.toPlainString());

            Integer cartQuantity;
            try {
                cartQuantity = Integer.parseInt(productDetail.getCart_quantity());
            } catch (Exception e) {
                cartQuantity = 0;
            }

            // A positive cart quantity shows the counter with that number. Otherwise the add
            // button shows and the counter is preset to "1", which the add-to-cart tap depends on.
            if (cartQuantity > 0) {
                cartButton.setVisibility(View.INVISIBLE);
                countLayout.setVisibility(View.VISIBLE);
                countText.setText(cartQuantity.toString());
            } else {
                cartButton.setVisibility(View.VISIBLE);
                countLayout.setVisibility(View.INVISIBLE);
                countText.setText("1");
            }

            // Returning true marks the click as handled.
            return true;
        }
    }

    /**
     * Opens the variant menu when the variant text is tapped.
     */
    public static final class MenuShowListener implements View.OnClickListener {
        public final PopupMenu menu;

        public MenuShowListener(PopupMenu menu) {
            this.menu = menu;
        }

        @Override
        public void onClick(View view) {
            menu.show();
        }
    }
}
