/*
 * Fixed Integer codes, one per home-page list. The class only holds these shared constants.
 */
package com.fennotro.ecommerce.data;

/**
 * The product lists of the shop's home page; sent to the server as text.
 */
public final class ProductListType {
    public static final Integer FLASH_SALE = 1;
    public static final Integer TOP_PRODUCTS = 2;
    public static final Integer BEST_SELLERS = 3;
    public static final Integer FEATURED_PRODUCTS = 4;
}
