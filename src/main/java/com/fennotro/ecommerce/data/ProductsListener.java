/*
 * Callback that receives the list of products once it has been loaded.
 */
package com.fennotro.ecommerce.data;

import java.util.ArrayList;

public interface ProductsListener {
    void onProductsLoaded(ArrayList<Product> products);
}
