/*
 * Binds Product items to rows of the product_view_2 layout and lets each row change cart quantity
 * and wishlist membership through network requests. Each bind fills the row, builds a popup menu
 * of the product's detail entries (size plus unit), and fires the first entry's id on that menu so
 * the row starts on that entry. Row buttons read product and detail ids back from the row's text
 * views at click time, then send a CartRequest or a WishlistRequest with the holder itself as
 * callback. On a successful reply the holder finds the product by id in the shared items list,
 * updates it in place and tells the CouponRecyclerAdapter to redraw.
 */
package com.fennotro.ecommerce.data;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RatingBar;
import android.widget.TextView;

import com.github.florent37.shapeofview.shapes.RoundRectView;
import com.fennotro.ViewUtils;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.ecommerce.ProductDetailsActivity;
import com.fennotro.ecommerce.WishlistActivity;

import in.srplus.R;

import recycler.BaseRecyclerAdapter;
import recycler.BaseViewHolder;
import recycler.CouponRecyclerAdapter;
import recycler.PagedList;

import java.math.BigDecimal;
import java.util.ArrayList;

public final class ProductAdapter2 extends BaseRecyclerAdapter {

    public final int layoutId;
    public final Context context;
    public final Activity activity;
    /**
     * Receives change notifications after callbacks edit items; list indexes are used directly as
     * its positions, so items must be in the same order as its rows.
     */
    public final CouponRecyclerAdapter adapter;
    /**
     * Shared product list that the holder callbacks change in place; it is assigned to ArrayList
     * there, so PagedList is an ArrayList subtype.
     */
    public final PagedList<Product> items;

    public ProductAdapter2(Context context, Activity activity, CouponRecyclerAdapter adapter, PagedList<Product> items) {
        this.layoutId = R.layout.product_view_2;
        this.context = context;
        this.activity = activity;
        this.adapter = adapter;
        this.items = items;
    }

    @Override
    public final boolean isForItem(Object item) {
        return item instanceof Product;
    }

    @Override
    public final BaseViewHolder createViewHolder(ViewGroup viewGroup) {
        return new ProductViewHolder(BaseRecyclerAdapter.inflate(viewGroup, this.layoutId));
    }

    @Override
    public final void bindViewHolder(BaseViewHolder holder, Object item) {
        ProductViewHolder viewHolder = (ProductViewHolder) holder;
        Product product = (Product) item;
        // Strikes through the previous price and its currency symbol on every bind.
        viewHolder.previousRupeeText.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        viewHolder.previousAmountText.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        viewHolder.productIdText.setText(product.getProduct_id());
        viewHolder.productName.setText(product.getProduct_name());
        AppUtils.loadThumbnailImage(context, viewHolder.productImage, product.getImage());

        // A null or non-numeric rating makes the BigDecimal constructor throw, which falls back to
        // zero; zero hides the bar with INVISIBLE, so its space stays reserved. Example: "4.5"
        // shows 4.5 stars, while "abc" hides the bar.
        BigDecimal averageRating;
        try {
            averageRating = new BigDecimal(product.getAverage_rating());
        } catch (Exception er) {
            averageRating = BigDecimal.ZERO;
        }

        if (averageRating.compareTo(BigDecimal.ZERO) == 0) {
            viewHolder.ratingBar.setVisibility(View.INVISIBLE);
        } else {
            viewHolder.ratingBar.setVisibility(View.VISIBLE);
            viewHolder.ratingBar.setRating(averageRating.floatValue());
        }

        // Exactly one wishlist icon is visible; the add icon keeps its space when hidden, while
        // the remove icon collapses with GONE.
        if (product.getInWishlist()) {
            viewHolder.addWishlistIcon.setVisibility(View.INVISIBLE);
            viewHolder.removeWishlistIcon.setVisibility(View.VISIBLE);
        } else {
            viewHolder.addWishlistIcon.setVisibility(View.VISIBLE);
            viewHolder.removeWishlistIcon.setVisibility(View.GONE);
        }

        // A fresh popup is built on each bind, so menu entries never carry over from the product
        // this recycled holder showed before.
        ArrayList<ProductDetails> prod_list = product.getDetails_list();
        PopupMenu popup = new PopupMenu(context, viewHolder.variantText);
        for (int i = 0; i < prod_list.size(); i++) {
            ProductDetails productDetails = prod_list.get(i);
            String UnitType = productDetails.getSize() + " " + kotlin.reflect.TextHelpers.unitName(productDetails.getUnit_name());
            Integer id;
            try {
                // The menu item id is the numeric detail id, and a non-numeric id becomes 0, so
                // several bad ids would share item id 0; the loop index is the order, so menu
                // order matches list order.
                id = Integer.parseInt(productDetails.getProduct_details_id());
            } catch (Exception er) {
                id = 0;
            }
            popup.getMenu().add(0, id, i, UnitType);
        }

        // The listener must be attached before performIdentifierAction below, because that call
        // sends the selection to it.
        popup.setOnMenuItemClickListener(new ViewHolderMenuClickListener(prod_list, viewHolder));

        Integer product_id;
        // An empty list makes get(0) throw and also lands on 0; with no menu items, the action
        // then matches nothing.
        try {
            product_id = Integer.parseInt(prod_list.get(0).getProduct_details_id());
        } catch (Exception er) {
            product_id = 0;
        }
        // Selects the first detail entry in code, so the row gets the same handling a user's pick
        // of that entry would get, without a tap.
        popup.getMenu().performIdentifierAction(product_id, 0);
        viewHolder.variantText.setOnClickListener(new PopupMenuShowListener(popup));
    }

    /**
     * Row holder that also serves as cart and wishlist callback for the requests its own buttons
     * send, so each reply is handled by the holder that started it.
     */
    public final class ProductViewHolder extends BaseViewHolder<Product> implements CartUpdateListener, WishlistListener {

        public final ImageView productImage, addWishlistIcon, removeWishlistIcon, addToCartButton;
        public final RoundRectView discountView;
        public final TextView productName, amountText, previousRupeeText, previousAmountText, productIdText, productDetailsIdText, countText, discountText, variantText;
        public final LinearLayout previousAmountLayout, countLayout;
        public final RatingBar ratingBar;

        public ProductViewHolder(View view) {
            super(view);
            discountView = view.findViewById(R.id.discountView);
            discountText = view.findViewById(R.id.tvDiscount);
            addWishlistIcon = view.findViewById(R.id.ivAddWishlist);
            removeWishlistIcon = view.findViewById(R.id.ivRemoveWishlist);
            productImage = view.findViewById(R.id.ivProductImage);
            productName = view.findViewById(R.id.tvProductName);
            amountText = view.findViewById(R.id.tvAmount);
            previousAmountLayout = view.findViewById(R.id.llPreviousAmount);
            previousRupeeText = view.findViewById(R.id.tvPreviousRupee);
            previousAmountText = view.findViewById(R.id.tvPreviousAmount);
            addToCartButton = view.findViewById(R.id.ivAddToCart);
            countLayout = view.findViewById(R.id.countLayout);
            ImageView removeProductButton = view.findViewById(R.id.ivRemove);
            countText = view.findViewById(R.id.tvCount);
            ImageView addProductButton = view.findViewById(R.id.ivAdd);
            ratingBar = view.findViewById(R.id.ratingBar);
            variantText = view.findViewById(R.id.tvProductVariant);
            productIdText = view.findViewById(R.id.tvProductID);
            productDetailsIdText = view.findViewById(R.id.tvProductDetailsID);

            // Listeners are installed once per holder and read ids from the text views when
            // clicked, so they follow whatever product the latest bind put into the row.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    Intent intent = new Intent(context, ProductDetailsActivity.class);
                    ViewUtils.putTextExtra(productIdText, intent, "ProductID");
                    context.startActivity(intent);
                }
            });

            addToCartButton.setOnClickListener(new View.OnClickListener() {
                public final void onClick(View v) {
                    // Swaps the add button for the count controls at once, without waiting for the
                    // server reply.
                    addToCartButton.setVisibility(View.INVISIBLE);
                    countLayout.setVisibility(View.VISIBLE);

                    // Sends quantity 1 for the current product and detail ids, with this holder as
                    // the CartUpdateListener.
                    new CartRequest(context, activity, ApiUrls.UPDATE_CART, ViewUtils.getTextViewValue(productIdText), ViewUtils.getTextViewValue(productDetailsIdText), "1", ProductViewHolder.this, true, CartRequest.addToCartCode).submit();
                }
            });

            addProductButton.setOnClickListener(new View.OnClickListener() {
                public final void onClick(View v) {
                    Integer quantity;
                    // A blank or non-numeric count is read as 0, so the request then asks for 1.
                    // Example: a count of "3" sends "4".
                    try {
                        quantity = Integer.parseInt(countText.getText().toString().trim());
                    } catch (Exception er) {
                        quantity = 0;
                    }

                    quantity = quantity + 1;

                    new CartRequest(context, activity, ApiUrls.UPDATE_CART, ViewUtils.getTextViewValue(productIdText), ViewUtils.getTextViewValue(productDetailsIdText), quantity.toString(), ProductViewHolder.this, true, CartRequest.addToCartCode).submit();
                }
            });

            removeProductButton.setOnClickListener(new View.OnClickListener() {
                public final void onClick(View v) {
                    Integer quantity;
                    try {
                        quantity = Integer.parseInt(countText.getText().toString().trim());
                    } catch (Exception er) {
                        quantity = 0;
                    }

                    // Only counts above 1 are decreased, so this button never requests 0; a count
                    // of 1, or an unreadable one, does nothing. Example: "3" sends "2" with
                    // removeFromCartCode.
                    if (quantity > 1) {
                        quantity = quantity - 1;
                        new CartRequest(context, activity, ApiUrls.UPDATE_CART, ViewUtils.getTextViewValue(productIdText), ViewUtils.getTextViewValue(productDetailsIdText), quantity.toString(), ProductViewHolder.this, true, CartRequest.removeFromCartCode).submit();
                    }
                }
            });

            addWishlistIcon.setOnClickListener(new View.OnClickListener() {
                public final void onClick(View v) {
                    // The icons change only after onWishlistChanged updates the item and the
                    // adapter rebinds the row, not at the moment of the click.
                    new WishlistRequest(context, activity, ApiUrls.UPDATE_WISHLIST, ViewUtils.getTextViewValue(productIdText), ProductViewHolder.this, true, WishlistRequest.ADD_TO_WISHLIST).execute();
                }
            });

            removeWishlistIcon.setOnClickListener(new View.OnClickListener() {
                public final void onClick(View v) {
                    new WishlistRequest(context, activity, ApiUrls.UPDATE_WISHLIST, ViewUtils.getTextViewValue(productIdText), ProductViewHolder.this, true, WishlistRequest.REMOVE_FROM_WISHLIST).execute();
                }
            });
        }

        /**
         * On success, scans every product carrying the reply's product id and sets the cart
         * quantity on the detail entry whose id matches, then redraws that position; break ends
         * only the detail scan, so duplicate product ids are each updated. A false status changes
         * nothing.
         */
        @Override
        public final void onCartUpdated(Boolean status, String productId, String productDetailsId, String quantity) {
            if (status) {
                for (int i = 0; i < items.size(); i++) {
                    ArrayList<Product> products = items;
                    Product product = products.get(i);
                    String prod_id = product.getProduct_id();
                    if (prod_id.equals(productId)) {
                        ArrayList<ProductDetails> prod_list = product.getDetails_list();
                        for (int j = 0; j < prod_list.size(); j++) {
                            ProductDetails productDetails = prod_list.get(j);
                            String prod_details_id = productDetails.getProduct_details_id();
                            if (prod_details_id.equals(productDetailsId)) {
                                productDetails.setCart_quantity(quantity);
                                prod_list.set(j, productDetails);
                                product.setDetails_list(prod_list);
                                products.get(i);
                                products.set(i, product);
                                // The list index doubles as the adapter position; the
                                // notifyDataSetChanged that follows redraws every row anyway.
                                adapter.notifyItemChanged(i);
                                adapter.notifyDataSetChanged();
                                break;
                            }
                        }
                    }
                }
            }
        }

        /**
         * On success, finds the product by id. Adding, or removing outside WishlistActivity, flips
         * its in-wishlist flag and redraws the row, while removing inside WishlistActivity deletes
         * the item from the shared list. Example: type 2 on WishlistActivity removes the row,
         * while type 2 elsewhere sets the flag false, so the add icon returns on rebind.
         */
        @Override
        public final void onWishlistChanged(Boolean status, String productId, Integer type) {
            if (status) {
                for (int i = 0; i < items.size(); i++) {
                    ArrayList<Product> products = items;
                    Product product = products.get(i);
                    String prod_id = product.getProduct_id();
                    if (prod_id.equals(productId)) {
                        // True only for ADD_TO_WISHLIST; any other type counts as a removal here.
                        Boolean isAdded = type == WishlistRequest.ADD_TO_WISHLIST;

                        if (isAdded || !(activity instanceof WishlistActivity)) {
                            product.setInWishlist(isAdded);
                            products.get(i);
                            products.set(i, product);
                            adapter.notifyItemChanged(i);
                        } else {
                            products.remove(i);
                            adapter.notifyItemRemoved(i);
                        }

                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }
}
