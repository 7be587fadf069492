/*
 * Callback that receives the integer id of a selected item, possibly null.
 */
package com.fennotro.ecommerce.data;

public interface IdListener {
    void onIdSelected(Integer id);
}
