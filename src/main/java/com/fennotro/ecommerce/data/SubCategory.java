/*
 * An immutable, serializable record of a sub-category together with its parent category's id and
 * name, so one object carries both levels. All five strings are fixed at construction and only
 * read back through getters. No check is made that the category id and name belong together.
 */
package com.fennotro.ecommerce.data;

import java.io.Serializable;

/**
 * A sub-category, with the id and name of the category it belongs to.
 */
public class SubCategory implements Serializable {
    private final String subCategoryID, subCategoryName, subCategoryImage, categoryID, categoryName;

    public SubCategory(String subCategoryID, String subCategoryName, String subCategoryImage, String categoryID, String categoryName) {
        this.subCategoryID = subCategoryID;
        this.subCategoryName = subCategoryName;
        this.subCategoryImage = subCategoryImage;
        this.categoryID = categoryID;
        this.categoryName = categoryName;
    }

    public String getSubCategoryID() {
        return subCategoryID;
    }

    public String getSubCategoryName() {
        return subCategoryName;
    }

    public String getSubCategoryImage() {
        return subCategoryImage;
    }

    public String getCategoryID() {
        return categoryID;
    }

    public String getCategoryName() {
        return categoryName;
    }
}
