/*
 * Opens SubCategoryActivity from the category screen for the SubCategory fixed at construction
 * when its view is clicked.
 */
package app.listeners2;

import android.content.Intent;
import android.view.View;

import com.fennotro.ecommerce.CategoryActivity;
import com.fennotro.ecommerce.SubCategoryActivity;
import com.fennotro.ecommerce.data.SubCategory;

public final class SubCategoryClickListener implements View.OnClickListener {
    public final CategoryActivity activity;
    public final SubCategory subCategory;

    public SubCategoryClickListener(CategoryActivity activity, SubCategory subCategory) {
        this.activity = activity;
        this.subCategory = subCategory;
    }

    @Override
    public final void onClick(View v) {
        // Open SubCategory
        Intent i = new Intent(activity, SubCategoryActivity.class);
        // The whole SubCategory goes in the "SubCategory" extra, the same key
        // CategoryClickListener uses for this screen.
        i.putExtra("SubCategory", subCategory);
        activity.startActivity(i);
    }
}
