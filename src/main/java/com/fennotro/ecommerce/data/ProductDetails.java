/*
 * Holds one buyable variant of a product as strings kept exactly as passed. Every field is fixed
 * at construction except the cart quantity, which setCart_quantity replaces, so the same object
 * can follow the cart. It is Serializable, so it can be put into an Intent or Bundle whole.
 */
package com.fennotro.ecommerce.data;

import java.io.Serializable;

/**
 * One variant of a product: its size and unit, price, discount and the quantity in the cart.
 */
public class ProductDetails implements Serializable {
    /**
     * No parsing or range check is done, so a price such as "120.00" is stored and returned as
     * that exact text.
     */
    private final String product_details_id, size, measurement_unit, unit_name, unit_price, discount;
    /**
     * This is not final, so it is the only field that can change after construction.
     */
    private String cart_quantity;

    public ProductDetails(String product_details_id, String size, String measurement_unit, String unit_name, String unit_price,
                          String discount, String cart_quantity) {
        this.product_details_id = product_details_id;
        this.size = size;
        this.measurement_unit = measurement_unit;
        this.unit_name = unit_name;
        this.unit_price = unit_price;
        this.discount = discount;
        this.cart_quantity = cart_quantity;
    }

    public String getProduct_details_id() {
        return product_details_id;
    }

    public String getSize() {
        return size;
    }

    public String getUnit_name() {
        return unit_name;
    }

    public String getUnit_price() {
        return unit_price;
    }

    public String getDiscount() {
        return discount;
    }

    public String getCart_quantity() {
        return cart_quantity;
    }

    public void setCart_quantity(String cart_quantity) {
        this.cart_quantity = cart_quantity;
    }
}
