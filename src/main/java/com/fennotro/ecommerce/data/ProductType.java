/*
 * Integer codes 1 to 5 for the selector kind; SearchFilter keeps one of them, as a string, in its
 * type.
 */
package com.fennotro.ecommerce.data;

/**
 * What a product list or search suggestion is selected by; sent to the server as text.
 */
public final class ProductType {
    public static final Integer CATEGORY = 1;
    public static final Integer SUBCATEGORY = 2;
    public static final Integer BRAND = 3;
    public static final Integer PRODUCT = 4;
    public static final Integer BY_ID = 5;
}
