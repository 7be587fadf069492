/*
 * Updates a product's size and price views when a size option is picked from a popup menu. The
 * chosen variant's price is shown, cut by its discount when that discount is above zero, and the
 * item is reported as handled.
 */
package app.home.actions;

import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.fennotro.ecommerce.data.ProductDetails;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;

public final class PopupMenuPriceListener implements PopupMenu.OnMenuItemClickListener {

  public final ArrayList<ProductDetails> products;
  public final TextView sizeView;
  public final LinearLayout discountLayout;
  public final TextView discountView;
  public final TextView finalPriceView;

  public PopupMenuPriceListener(
      ArrayList<ProductDetails> products,
      TextView sizeView,
      LinearLayout discountLayout,
      TextView discountView,
      TextView finalPriceView) {
    this.products = products;
    this.sizeView = sizeView;
    this.discountLayout = discountLayout;
    this.discountView = discountView;
    this.finalPriceView = finalPriceView;
  }

  @Override
  public boolean onMenuItemClick(MenuItem item) {
    // The item's order is used as an index into products, so menu items must carry orders 0, 1, 2
    // and so on, matching the list.
    ProductDetails productDetails = products.get(item.getOrder());
    sizeView.setText(productDetails.getSize() + " " + kotlin.reflect.TextHelpers.unitName(productDetails.getUnit_name()));

    BigDecimal p;
    try {
      p = new BigDecimal(productDetails.getUnit_price());
    } catch (Exception e) {
      // A null or unparseable price falls back to zero rather than failing the click; the discount
      // is handled the same way.
      p = BigDecimal.ZERO;
    }
    BigDecimal d;
    try {
      d = new BigDecimal(productDetails.getDiscount());
    } catch (Exception e) {
      d = BigDecimal.ZERO;
    }

    // Discount is a percentage of the unit price.
    if (d.compareTo(BigDecimal.ZERO) == 1) {
      discountLayout.setVisibility(View.VISIBLE);
      discountView.setText(p.stripTrailingZeros().toPlainString());
      // For price 199 and discount 15: 15 × 199 / 100 = 29.85, then 199 − 29.85 = 169.15, rounded
      // half up to 169. Dividing by 100 always ends, so divide without a MathContext does not
      // throw.
      p = p.subtract(d.multiply(p).divide(new BigDecimal(100)))
          .setScale(0, RoundingMode.HALF_UP);
    } else {
      discountLayout.setVisibility(View.INVISIBLE);
      discountView.setText("0");
      // stripTrailingZeros turns 120.00 into 1.2E+2, and toPlainString below prints it as 120.
      p = p.stripTrailingZeros();
    }
    finalPriceView.setText(p.toPlainString());
    return true;
  }
}
