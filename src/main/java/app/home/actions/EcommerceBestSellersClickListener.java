/*
 * Opens the product list screen titled with the weekly best-sellers string and hands it the
 * product list this listener was built with.
 */
package app.home.actions;

import android.content.Intent;
import android.view.View;

import com.fennotro.ecommerce.ProductsActivity;
import com.fennotro.ecommerce.data.Product;
import com.fennotro.ui.EcommerceFragmentNew;

import in.srplus.R;

import java.util.ArrayList;

public final class EcommerceBestSellersClickListener implements View.OnClickListener {

  public final EcommerceFragmentNew fragment;
  public final ArrayList<Product> list;

  public EcommerceBestSellersClickListener(EcommerceFragmentNew fragment, ArrayList<Product> list) {
    this.fragment = fragment;
    this.list = list;
  }

  @Override
  public void onClick(View v) {
    Intent intent = new Intent(fragment.requireContext(), ProductsActivity.class);
    intent.putExtra("Title", fragment.getResources().getString(R.string.weekly_best_sellers));
    // The list is stored by reference and sent as it stands at tap time, with no filtering. It
    // goes through putExtra's Serializable overload.
    intent.putExtra("ProductList", list);
    fragment.startActivity(intent);
  }
}
