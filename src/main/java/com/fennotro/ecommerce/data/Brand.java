/*
 * Immutable, serializable shop brand with an id, a display name and an image, each set once by the
 * constructor and returned unchanged by its getter.
 */
package com.fennotro.ecommerce.data;

import java.io.Serializable;

public class Brand implements Serializable {
    private final String brandID, brandName, brandImage;

    public Brand(String brandID, String brandName, String brandImage) {
        this.brandID = brandID;
        this.brandName = brandName;
        this.brandImage = brandImage;
    }

    public String getBrandID() {
        return brandID;
    }

    public String getBrandName() {
        return brandName;
    }

    public String getBrandImage() {
        return brandImage;
    }
}
