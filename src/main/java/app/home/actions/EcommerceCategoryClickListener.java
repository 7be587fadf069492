/*
 * Opens the single-category screen for the category bound to this listener, passing its ID and
 * name as extras under the keys CategoryID and CategoryName.
 */
package app.home.actions;

import android.content.Intent;
import android.view.View;

import com.fennotro.ecommerce.CategoryActivity;
import com.fennotro.ecommerce.data.Category;
import com.fennotro.ui.EcommerceFragmentNew;

public final class EcommerceCategoryClickListener implements View.OnClickListener {

  public final EcommerceFragmentNew fragment;
  public final Category category;

  public EcommerceCategoryClickListener(EcommerceFragmentNew fragment, Category category) {
    this.fragment = fragment;
    this.category = category;
  }

  @Override
  public void onClick(View v) {
    Intent intent = new Intent(fragment.requireContext(), CategoryActivity.class);
    // Both values are read when the tap happens, so changes to the Category object made earlier
    // show up here.
    intent.putExtra("CategoryID", category.getCategoryID());
    intent.putExtra("CategoryName", category.getCategoryName());
    fragment.startActivity(intent);
  }
}
