/*
 * Fills a ProductAdapter2 view holder with the price, discount, ids and cart counter of whichever
 * product variant is picked from a popup menu.
 */
package com.fennotro.ecommerce.data;

import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;

import kotlin.reflect.TextHelpers;

/**
 * Same variant-selection logic as ProductAdapter.MenuItemClickListener, writing into a
 * ProductAdapter2 view holder. The menu item order must be the index into detailsList.
 */
public final class ViewHolderMenuClickListener implements PopupMenu.OnMenuItemClickListener {
    public final ArrayList detailsList;
    public final ProductAdapter2.ProductViewHolder holder;

    public ViewHolderMenuClickListener(ArrayList detailsList, ProductAdapter2.ProductViewHolder holder) {
        this.detailsList = detailsList;
        this.holder = holder;
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        ProductDetails productDetail = (ProductDetails) detailsList.get(menuItem.getOrder());

        String productDetailsId = productDetail.getProduct_details_id();
        holder.productDetailsIdText.setText(productDetailsId);

        String productVariant = productDetail.getSize() + " " + TextHelpers.unitName(productDetail.getUnit_name());
        holder.variantText.setText(productVariant);

        // Non-numeric price or discount text falls back to zero rather than throwing.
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
        // Only a strictly positive discount shows the discount badge and the struck-through old
        // price. A zero or negative discount shows the unit price unchanged.
        if (discount.compareTo(BigDecimal.ZERO) == 1) {
            holder.discountView.setVisibility(View.VISIBLE);
            holder.previousAmountLayout.setVisibility(View.VISIBLE);

            holder.previousAmountText.setText(unitPrice.stripTrailingZeros().toPlainString());
            holder.discountText.setText("-" + discount.stripTrailingZeros().toPlainString() + "%");

            // The discount is a percentage and the result is rounded half up to a whole number:
            // 199 at 10 gives 199 minus 19.9 = 179.1, shown as 179.
            amount = unitPrice.subtract(discount.multiply(unitPrice).divide(new BigDecimal(100))).setScale(0, RoundingMode.HALF_UP);
        } else {
            holder.discountView.setVisibility(View.INVISIBLE);
            holder.previousAmountLayout.setVisibility(View.INVISIBLE);

            // The hidden views are reset so they never keep a previous variant's numbers.
            holder.previousAmountText.setText("0");
            holder.discountText.setText("-0%");

            // Trailing zeros are dropped without rounding, so "45.50" displays as 45.5.
            amount = unitPrice.stripTrailingZeros();
        }
        holder.amountText.setText(amount.toPlainString());

        Integer cartQuantity;
        try {
            cartQuantity = Integer.parseInt(productDetail.getCart_quantity());
        } catch (Exception e) {
            cartQuantity = 0;
        }

        // A variant already in the cart shows its quantity in the counter. Otherwise the add
        // button returns and the counter is preset to "1".
        if (cartQuantity > 0) {
            holder.addToCartButton.setVisibility(View.INVISIBLE);
            holder.countLayout.setVisibility(View.VISIBLE);
            holder.countText.setText(cartQuantity.toString());
        } else {
            holder.addToCartButton.setVisibility(View.VISIBLE);
            holder.countLayout.setVisibility(View.INVISIBLE);
            holder.countText.setText("1");
        }

        // Returning true marks the menu click as handled.
        return true;
    }
}
