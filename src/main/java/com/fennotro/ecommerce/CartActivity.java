/*
 * Loads the cart from the server, draws one row per item with its discounted unit price, and shows
 * the cart total. fetchCart shows the shimmer and sends the VIEW_CART request with this activity
 * as the callback, so the reply is expected in navigateAfterLogin. That method rebuilds cartItems,
 * replaces every row and then sums the total from the rows' own text. The checkout button reads
 * that total text back and opens billing under request code 1111 only when the total is positive;
 * a successful result from there shows the order-placed dialog. onCartUpdated reruns fetchCart, so
 * any reported change rebuilds the whole list from the server.
 */
package com.fennotro.ecommerce;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.github.florent37.shapeofview.shapes.RoundRectView;
import com.fennotro.ViewUtils;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.LoginResultCallback;
import com.fennotro.ecommerce.data.CartItemListener;
import com.fennotro.ecommerce.data.CartUpdateListener;
import com.fennotro.ecommerce.data.Cart;

import app.listeners2.AddToCartListener;
import app.listeners2.DecreaseQuantityListener;
import app.listeners2.IncreaseQuantityListener;
import app.listeners2.OpenProductDetailsListener;

import in.srplus.R;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;

import kotlin.reflect.TextHelpers;

import org.json.JSONArray;
import org.json.JSONObject;

public class CartActivity extends AppCompatActivity implements LoginResultCallback, CartUpdateListener, CartItemListener {

    // Views from the XML layout
    public LinearLayout cartContainer;
    public TextView totalAmountView;
    public RoundRectView checkoutView;
    public ShimmerFrameLayout cartShimmer;
    public ScrollView cartScrollView;
    public RelativeLayout emptyCartView;

    /**
     * Replaced, not cleared, on each successful reply; the checkout click hands this list to
     * billing through the Serializable overload of putExtra.
     */
    public ArrayList<Cart> cartItems = new ArrayList<>();

    // Handles the cart list response
    @Override
    public final void navigateAfterLogin(String response, boolean isError) {
        // On an error reply nothing changes: the shimmer set by fetchCart stays visible and the
        // rows stay hidden.
        if (!isError) {
            cartItems = new ArrayList<>();
            // A single try wraps the whole loop, so a missing key (getString throws) or a bad
            // element ends parsing there; items parsed before it are kept and still drawn below.
            try {
                JSONArray jsonArray = new JSONArray(response);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    String product_details_id = jsonObject.getString("product_details_id");
                    String quantity = jsonObject.getString("quantity");
                    String product_id = jsonObject.getString("product_id");
                    String product_name = jsonObject.getString("product_name");
                    String image = jsonObject.getString("image");
                    String size = jsonObject.getString("size");
                    String measurement_unit = jsonObject.getString("measurement_unit");
                    String unit_name = jsonObject.getString("unit_name");
                    String unit_price = jsonObject.getString("unit_price");
                    String discount = jsonObject.getString("discount");
                    String igst_rate = jsonObject.getString("igst_rate");
                    String cgst_rate = jsonObject.getString("cgst_rate");
                    String sgst_rate = jsonObject.getString("sgst_rate");
                    BigDecimal bigDecimal;
                    // Normalises size for display: "1.500" becomes "1.5", and "100" stays "100"
                    // because toPlainString undoes the 1E+2 form; a size that is not a number
                    // becomes "0".
                    try {
                        bigDecimal = new BigDecimal(size);
                    } catch (Exception ignored) {
                        bigDecimal = BigDecimal.ZERO;
                    }
                    size = bigDecimal.stripTrailingZeros().toPlainString();
                    Cart cart = new Cart(product_details_id, quantity, product_id, product_name, image,
                            size, measurement_unit, unit_name, unit_price, discount, igst_rate, cgst_rate, sgst_rate);
                    cartItems.add(cart);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Display cart items
            ArrayList<Cart> categoryList = cartItems;
            cartContainer.removeAllViews();
            for (int i = 0; i < categoryList.size(); i++) {
                // Inflated without a parent, so layout_ attributes on the row's root are not
                // applied when it is added.
                View view = LayoutInflater.from(this).inflate(R.layout.cart_view, null);
                ImageView ivRemoveProduct = view.findViewById(R.id.ivRemoveProduct);
                ImageView ivProductImage = view.findViewById(R.id.ivProductImage);
                TextView tvProductName = view.findViewById(R.id.tvProductName);
                TextView tvProductVariant = view.findViewById(R.id.tvProductVariant);
                TextView tvAmount = view.findViewById(R.id.tvAmount);
                TextView tvQuantity = view.findViewById(R.id.tvQuantity);
                ImageView ivRemove = view.findViewById(R.id.ivRemove);
                TextView tvCount = view.findViewById(R.id.tvCount);
                ImageView ivAdd = view.findViewById(R.id.ivAdd);
                View divider = view.findViewById(R.id.divider);
                TextView tvProductCode = view.findViewById(R.id.tvProductDetailsID);
                TextView tvProductID = view.findViewById(R.id.tvProductID);

                Cart cart = categoryList.get(i);
                // Each row keeps the product id and detail id in its own TextViews; these views,
                // not the Cart object, are what the click listeners below are given.
                tvProductID.setText(cart.getProduct_id());
                tvProductCode.setText(cart.getProduct_details_id());
                AppUtils.loadThumbnailImage(this, ivProductImage, cart.getImage());
                tvProductName.setText(cart.getProduct_name());
                tvProductVariant.setText(cart.getSize() + " " + TextHelpers.unitName(cart.getUnit_name()));
                // An unparsable price or discount falls back to zero, which shows a price of 0 or
                // applies no discount.
                BigDecimal price = BigDecimal.ZERO, discount = BigDecimal.ZERO;
                try {
                    price = new BigDecimal(cart.getUnit_price());
                } catch (Exception ignored) {
                }
                try {
                    discount = new BigDecimal(cart.getDiscount());
                } catch (Exception ignored) {
                }
                BigDecimal amount = price;
                // The discount is a percentage taken off the unit price and rounded to a whole
                // unit: price 199.99 with discount 15 gives 199.99 - 29.9985 = 169.9915, shown as
                // 170. Dividing by 100 always terminates, so divide without a rounding mode cannot
                // throw here. compareTo returns 1 only when the discount is above zero.
                if (discount.compareTo(BigDecimal.ZERO) == 1) {
                    amount = amount.subtract(discount.multiply(amount).divide(new BigDecimal(100)));
                    amount = amount.setScale(0, RoundingMode.HALF_UP);
                } else {
                    // With no positive discount the price is shown unrounded, only trimmed:
                    // "120.00" becomes "120" and "99.50" becomes "99.5".
                    amount = amount.stripTrailingZeros();
                }
                tvAmount.setText(amount.toPlainString());
                // intValue drops any fraction, so "2.5" shows as 2; an unparsable quantity shows
                // 0.
                Integer quantity = BigDecimal.ZERO.intValue();
                try {
                    quantity = new BigDecimal(cart.getQuantity()).intValue();
                } catch (Exception ignored) {
                }
                tvCount.setText(quantity.toString());
                tvQuantity.setText(quantity.toString());

                // Each listener is given this row's counter and id views, so it acts on this row
                // only.
                ivAdd.setOnClickListener(new IncreaseQuantityListener(this, tvCount, tvProductID, tvProductCode));
                ivRemove.setOnClickListener(new DecreaseQuantityListener(this, tvCount, tvProductID, tvProductCode));
                ivRemoveProduct.setOnClickListener(new AddToCartListener(this, tvProductCode));
                view.setOnClickListener(new OpenProductDetailsListener(this, tvProductID));

                // Only the last row hides its divider.
                if (i == categoryList.size() - 1) {
                    divider.setVisibility(View.GONE);
                }

                cartContainer.addView(view);
            }

            // Total Amount
            BigDecimal totalAmount = BigDecimal.ZERO;
            for (int i = 0; i < cartContainer.getChildCount(); i++) {
                View view = cartContainer.getChildAt(i);

                TextView tvCount = view.findViewById(R.id.tvCount);
                TextView tvAmount = view.findViewById(R.id.tvAmount);
                BigDecimal quantity = BigDecimal.ZERO, amount = BigDecimal.ZERO;
                try {
                    quantity = new BigDecimal(tvCount.getText().toString().trim());
                } catch (Exception ignored) {
                }
                try {
                    amount = new BigDecimal(tvAmount.getText().toString().trim());
                } catch (Exception ignored) {
                }
                BigDecimal total = amount.multiply(quantity);
                totalAmount = totalAmount.add(total);
            }
            // This text is what the checkout click parses, so it must stay a plain number.
            totalAmountView.setText(totalAmount.stripTrailingZeros().toPlainString());

            cartShimmer.setVisibility(View.GONE);
            cartContainer.setVisibility(View.VISIBLE);
            // Zero rows, whether from an empty array or from parsing that failed on the first
            // element, swap the scroll view for the empty-cart view.
            if (cartContainer.getChildCount() == 0) {
                cartScrollView.setVisibility(View.GONE);
                emptyCartView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Hides the rows behind the shimmer until the reply arrives; the request sends no parameters.
     */
    public final void fetchCart() {
        cartShimmer.setVisibility(View.VISIBLE);
        cartContainer.setVisibility(View.GONE);
        new ApiRequestTask(this, this, ApiUrls.VIEW_CART, new HashMap<>(), this, false).sendRequest();
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1111 is the code the checkout click starts billing with; any other code or result shows
        // nothing.
        if (requestCode == 1111 && resultCode == RESULT_OK) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            // Not cancelable, so the only way out is the button, which opens the orders screen and
            // closes the cart.
            builder.setCancelable(false);
            View dialogView = LayoutInflater.from(this).inflate(R.layout.order_placed_dialog, null);
            Button btnViewOrders = dialogView.findViewById(R.id.btnViewOrders);
            builder.setView(dialogView);
            AlertDialog dialog = builder.create();
            // The window background is made transparent so only the dialog layout's own shape
            // shows; getWindow returns a window once create has run.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.show();
            btnViewOrders.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(new Intent(CartActivity.this, OrdersActivity.class));
                    finish();
                }
            });
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cart);

        // getSupportActionBar returns null without an action-bar theme, so these calls need the
        // activity's theme to supply one.
        getSupportActionBar().setTitle(R.string.my_cart);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // findAllViews by ID
        cartContainer = findViewById(R.id.llCart);
        totalAmountView = findViewById(R.id.tvTotalAmount);
        checkoutView = findViewById(R.id.checkoutView);
        cartShimmer = findViewById(R.id.shimmer_cart_view);
        cartScrollView = findViewById(R.id.scrollView);
        emptyCartView = findViewById(R.id.empty_view);

        // Opens billing with the cart total when the total is positive
        checkoutView.setOnClickListener(v -> {
            // The displayed total is re-parsed; text that is empty or not a number counts as zero,
            // and then the click does nothing.
            BigDecimal totalAmount = BigDecimal.ZERO;
            try {
                totalAmount = new BigDecimal(totalAmountView.getText().toString().trim());
            } catch (Exception ignored) {
            }
            if (totalAmount.compareTo(BigDecimal.ZERO) == 1) {
                Intent intent = new Intent(this, BillingInformation.class);
                intent.putExtra("CartList", cartItems);
                ViewUtils.putTextExtra(totalAmountView, intent, "CartTotal");
                // The result comes back to onActivityResult under 1111.
                startActivityForResult(intent, 1111);
            }
        });

        // Runs after every view is bound, since fetchCart and the reply handler both use them.
        fetchCart();
    }

    @Override
    public final boolean onSupportNavigateUp() {
        // Up acts as Back.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public final void onCartUpdated(Boolean isUpdated, String productDetailsID, String quantity, String price) {
        // isUpdated is unboxed, so it must not be null. Only true triggers a refetch; the id,
        // quantity and price passed in are not used, since the whole cart is reloaded and redrawn.
        if (isUpdated) {
            fetchCart();
        }
    }
}
