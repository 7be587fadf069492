/*
 * Serializable row of a recharge plan list; the amount and description stay as text, and the boxed
 * id is whatever the caller passes, 0 where the list has no ids.
 */
package com.fennotro.data;

import java.io.Serializable;

/**
 * One recharge plan row: an id (0 where the list has none), the amount and the description.
 */
public class ListDataItem implements Serializable {

    public Integer id;
    public String rechargeAmount;
    public String description;

    public ListDataItem(Integer id, String rechargeAmount, String description) {
        this.id = id;
        this.rechargeAmount = rechargeAmount;
        this.description = description;
    }

    public String getRechargeAmount() {
        return rechargeAmount;
    }

    public String getDescription() {
        return description;
    }
}
