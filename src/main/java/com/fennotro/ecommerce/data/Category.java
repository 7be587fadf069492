/*
 * Immutable, serializable shop category with an id, a display name and an image, set once by the
 * constructor and returned unchanged by the getters.
 */
package com.fennotro.ecommerce.data;

import java.io.Serializable;

public class Category implements Serializable {
    /**
     * All three fields are final, so a category cannot be renamed after it is built.
     */
    private final String categoryID, categoryName, categoryImage;

    public Category(String categoryID, String categoryName, String categoryImage) {
        this.categoryID = categoryID;
        this.categoryName = categoryName;
        this.categoryImage = categoryImage;
    }

    public String getCategoryID() {
        return categoryID;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public String getCategoryImage() {
        return categoryImage;
    }
}
