/*
 * Callback that receives the list of subcategories once they have been loaded.
 */
package com.fennotro.ecommerce.data;

import java.util.ArrayList;

public interface SubCategoriesListener {
    void onSubCategoriesLoaded(ArrayList<SubCategory> subCategories);
}
