/*
 * Serializable operator row built through two constructors. The short one fills order_amount with
 * an empty string, so lists without amounts still give non-null text.
 */
package com.fennotro.data;

import android.graphics.Bitmap;

import java.io.Serializable;

/**
 * An operator as the operator lists give it: id, name, icon name and, where the list has one, an
 * order amount. The bitmap is filled in once the icon has loaded; it is not serialized, so lists
 * passed between screens carry only the texts.
 */
public class Operator implements Serializable {

    public String operator_id;
    public String operator_name;
    public String image_name;
    public String order_amount;
    public transient Bitmap operator_image;

    public Operator(String operator_id, String operator_name, String image_name, Bitmap operator_image) {
        // Delegates with order_amount set to "", so getOrder_amount never returns null on this
        // path.
        this(operator_id, operator_name, image_name, "", operator_image);
    }

    public Operator(String operator_id, String operator_name, String image_name, String order_amount, Bitmap operator_image) {
        this.operator_id = operator_id;
        this.operator_name = operator_name;
        this.image_name = image_name;
        this.order_amount = order_amount;
        this.operator_image = operator_image;
    }

    public String getOperator_id() {
        return operator_id;
    }

    public String getOperator_name() {
        return operator_name;
    }

    public String getImage_name() {
        return image_name;
    }

    public String getOrder_amount() {
        return order_amount;
    }

    /**
     * Null until the icon has loaded, and null again after the operator has been serialized, so
     * callers must handle null.
     */
    public Bitmap getOperator_image() {
        return operator_image;
    }

    /** The name, as lists of operators (such as the transfer modes) show it. */
    @Override
    public String toString() {
        // Returns null when the operator was built with a null name.
        return operator_name;
    }
}
