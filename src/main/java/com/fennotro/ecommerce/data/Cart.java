/*
 * Immutable, serializable cart line that holds every value as server text, including quantity,
 * price, discount and the three GST rates, so any arithmetic must parse them first. One
 * constructor takes all thirteen values in a fixed order; swapping two string arguments still
 * compiles but mixes up the fields.
 */
package com.fennotro.ecommerce.data;

import java.io.Serializable;

/**
 * One line of the cart: a product variant, its quantity, price, discount and GST rates.
 */
public class Cart implements Serializable {
    /**
     * measurement_unit is stored but has no getter, so only this class can read it.
     */
    private final String product_details_id, quantity, product_id, product_name, image, size, measurement_unit, unit_name,
            unit_price, discount, igst_rate, cgst_rate, sgst_rate;

    public Cart(String product_details_id, String quantity, String product_id, String product_name, String image, String size,
                String measurement_unit, String unit_name, String unit_price, String discount, String igst_rate, String cgst_rate,
                String sgst_rate) {
        this.product_details_id = product_details_id;
        this.quantity = quantity;
        this.product_id = product_id;
        this.product_name = product_name;
        this.image = image;
        this.size = size;
        this.measurement_unit = measurement_unit;
        this.unit_name = unit_name;
        this.unit_price = unit_price;
        this.discount = discount;
        // igst_rate, cgst_rate and sgst_rate are kept separately; this class neither chooses
        // between them nor adds them.
        this.igst_rate = igst_rate;
        this.cgst_rate = cgst_rate;
        this.sgst_rate = sgst_rate;
    }

    public String getProduct_details_id() {
        return product_details_id;
    }

    public String getQuantity() {
        return quantity;
    }

    public String getProduct_id() {
        return product_id;
    }

    public String getProduct_name() {
        return product_name;
    }

    public String getImage() {
        return image;
    }

    public String getSize() {
        return size;
    }

    public String getUnit_name() {
        return unit_name;
    }

    /**
     * unit_price and discount are returned as text; for example, a caller computing a line total
     * must parse unit_price and quantity itself.
     */
    public String getUnit_price() {
        return unit_price;
    }

    public String getDiscount() {
        return discount;
    }

    public String getIgst_rate() {
        return igst_rate;
    }

    public String getCgst_rate() {
        return cgst_rate;
    }

    public String getSgst_rate() {
        return sgst_rate;
    }
}
