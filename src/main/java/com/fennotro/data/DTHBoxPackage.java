/*
 * Serializable holder of one set-top box package's texts; the fields are public and are also
 * exposed through getters.
 */
package com.fennotro.data;

import java.io.Serializable;

/**
 * A DTH set-top box package: name, description, amount and the key sent back when it is chosen.
 */
public class DTHBoxPackage implements Serializable {

    public String name;
    public String description;
    /**
     * Kept as text as received; parse it before any arithmetic or numeric comparison.
     */
    public String amount;
    public String key;

    public DTHBoxPackage(String name, String description, String amount, String key) {
        this.name = name;
        this.description = description;
        this.amount = amount;
        this.key = key;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getAmount() {
        return amount;
    }

    public String getKey() {
        return key;
    }
}
