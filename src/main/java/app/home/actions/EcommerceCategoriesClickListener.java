/*
 * Opens the categories screen with every category from the held list except those whose ID equals
 * the string "0".
 */
package app.home.actions;

import android.content.Intent;
import android.view.View;

import com.fennotro.ecommerce.CategoriesActivity;
import com.fennotro.ecommerce.data.Category;
import com.fennotro.ui.EcommerceFragmentNew;

import java.util.ArrayList;

public final class EcommerceCategoriesClickListener implements View.OnClickListener {

  public final EcommerceFragmentNew fragment;
  public final ArrayList<Category> list;

  public EcommerceCategoriesClickListener(EcommerceFragmentNew fragment, ArrayList<Category> list) {
    this.fragment = fragment;
    this.list = list;
  }

  @Override
  public void onClick(View v) {
    Intent intent = new Intent(fragment.requireContext(), CategoriesActivity.class);
    // A new list is built, so the held list stays as it is; for IDs "0", "5" and "7" the screen
    // receives "5" and "7".
    ArrayList<Category> list1 = new ArrayList<>();
    for (Category category : list) {
      if (!category.getCategoryID().equals("0")) {
        list1.add(category);
      }
    }
    intent.putExtra("CategoryList", list1);
    fragment.startActivity(intent);
  }
}
