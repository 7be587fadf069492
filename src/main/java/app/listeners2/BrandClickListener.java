/*
 * Opens BrandActivity from SubCategoryActivity for the brand fixed at construction when the bound
 * view is clicked.
 */
package app.listeners2;

import android.content.Intent;
import android.view.View;

import com.fennotro.ecommerce.BrandActivity;
import com.fennotro.ecommerce.SubCategoryActivity;
import com.fennotro.ecommerce.data.Brand;

public final class BrandClickListener implements View.OnClickListener {
    public final SubCategoryActivity activity;
    public final Brand brand;

    public BrandClickListener(SubCategoryActivity activity, Brand brand) {
        this.activity = activity;
        this.brand = brand;
    }

    @Override
    public final void onClick(View v) {
        // Open Brand
        Intent i = new Intent(activity, BrandActivity.class);
        // The whole Brand object is passed in the "Brand" extra rather than just an id.
        i.putExtra("Brand", brand);
        activity.startActivity(i);
    }
}
