/*
 * Opens the product details screen for the product whose ID is shown in the given TextView,
 * reading that text when the tap happens.
 */
package app.home.actions;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.fennotro.ecommerce.ProductDetailsActivity;
import com.fennotro.ui.EcommerceFragmentNew;

public final class ProductDetailsClickListener implements View.OnClickListener {

  public final EcommerceFragmentNew fragment;
  public final TextView productIdView;

  public ProductDetailsClickListener(EcommerceFragmentNew fragment, TextView productIdView) {
    this.fragment = fragment;
    this.productIdView = productIdView;
  }

  @Override
  public void onClick(View v) {
    Intent intent = new Intent(fragment.requireContext(), ProductDetailsActivity.class);
    // Trimming keeps surrounding whitespace in the displayed text out of the ID; an empty view
    // sends an empty string.
    intent.putExtra("ProductID", productIdView.getText().toString().trim());
    fragment.startActivity(intent);
  }
}
