/*
 * Routes a tap on a category entry: an entry whose sub-category id is "-1" opens CategoryActivity
 * by category id and name, and any other entry opens SubCategoryActivity with the whole
 * SubCategory.
 */
package app.listeners2;

import android.content.Intent;
import android.view.View;

import com.fennotro.ecommerce.CategoriesActivity;
import com.fennotro.ecommerce.CategoryActivity;
import com.fennotro.ecommerce.SubCategoryActivity;
import com.fennotro.ecommerce.data.SubCategory;

public final class CategoryClickListener implements View.OnClickListener {
    public final CategoriesActivity activity;
    public final SubCategory category;

    public CategoryClickListener(CategoriesActivity activity, SubCategory category) {
        this.activity = activity;
        this.category = category;
    }

    @Override
    public final void onClick(View v) {
        // Open SubCategory or Category
        Intent i;
        // getSubCategoryID() must not be null because equals is called on it; for example, id "-1"
        // takes the first branch and "12" takes the second.
        if(category.getSubCategoryID().equals("-1")) {
            i = new Intent(activity, CategoryActivity.class);
            i.putExtra("CategoryID", category.getCategoryID());
            i.putExtra("CategoryName", category.getCategoryName());
        } else {
            i = new Intent(activity, SubCategoryActivity.class);
            i.putExtra("SubCategory", category);
        }
        activity.startActivity(i);
    }
}
