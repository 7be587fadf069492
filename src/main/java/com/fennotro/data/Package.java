/*
 * Immutable serializable package record holding the id, the name and the customer type it applies
 * to, all kept as text and readable only through getters.
 */
package com.fennotro.data;

import java.io.Serializable;

/**
 * A commission package that a distributor gives members of one customer type.
 */
public class Package implements Serializable {
    private final String package_id, package_name, customer_type;

    /**
     * Positional Strings in the order id, name, then customer type.
     */
    public Package(String package_id, String package_name, String customer_type) {
        this.package_id = package_id;
        this.package_name = package_name;
        this.customer_type = customer_type;
    }

    public String getPackage_id() {
        return package_id;
    }

    public String getPackage_name() {
        return package_name;
    }

    public String getCustomer_type() {
        return customer_type;
    }
}
