/*
 * Callback that receives the list of categories once it has been loaded.
 */
package com.fennotro.ecommerce.data;

import java.util.ArrayList;

public interface CategoriesListener {
    void onCategoriesLoaded(ArrayList<Category> categories);
}
