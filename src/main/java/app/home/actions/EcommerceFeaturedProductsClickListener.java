/*
 * Opens the product list screen titled with the featured-products string and passes the held
 * products with any null entries removed.
 */
package app.home.actions;

import android.content.Intent;
import android.view.View;

import com.fennotro.ecommerce.ProductsActivity;
import com.fennotro.ecommerce.data.Product;
import com.fennotro.ui.EcommerceFragmentNew;

import in.srplus.R;

import java.util.ArrayList;

public final class EcommerceFeaturedProductsClickListener implements View.OnClickListener {

  public final EcommerceFragmentNew fragment;
  public final ArrayList<Product> list;

  public EcommerceFeaturedProductsClickListener(EcommerceFragmentNew fragment, ArrayList<Product> list) {
    this.fragment = fragment;
    this.list = list;
  }

  @Override
  public void onClick(View v) {
    Intent intent = new Intent(fragment.requireContext(), ProductsActivity.class);
    intent.putExtra("Title", fragment.getResources().getString(R.string.featured_products));
    // Copying into a new list leaves the held list untouched; for [A, null, B] the screen receives
    // [A, B], and an empty held list sends an empty list.
    ArrayList<Product> list1 = new ArrayList<>();
    for (Product product : list) {
      if (product != null) {
        list1.add(product);
      }
    }
    intent.putExtra("ProductList", list1);
    fragment.startActivity(intent);
  }
}
