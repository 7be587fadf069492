/*
 * Serializable shop product. Its identity, texts and image are final, while the wishlist flag and
 * the variant list can be replaced after construction, so a screen can update them without
 * rebuilding the product. getDetails_list returns the stored list itself, so changes made through
 * it are seen by every holder of this product.
 */
package com.fennotro.ecommerce.data;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A product of the shop with its variants (sizes and prices).
 */
public class Product implements Serializable {
    /**
     * brand_id is stored but has no getter, so only brand_name can be read from outside.
     */
    private final String product_id, product_name, description, brand_id, brand_name, image, average_rating;
    /**
     * A boxed Boolean, so it may be null if the constructor was given null; callers that unbox it
     * must handle that case.
     */
    private Boolean inWishlist;
    private ArrayList<ProductDetails> details_list;

    public Product(String product_id, String product_name, String description, String brand_id, String brand_name, String image,
                   String average_rating, Boolean inWishlist, ArrayList<ProductDetails> details_list) {
        this.product_id = product_id;
        this.product_name = product_name;
        this.description = description;
        this.brand_id = brand_id;
        this.brand_name = brand_name;
        this.image = image;
        this.average_rating = average_rating;
        this.inWishlist = inWishlist;
        this.details_list = details_list;
    }

    public String getProduct_id() {
        return product_id;
    }

    public String getProduct_name() {
        return product_name;
    }

    public String getDescription() {
        return description;
    }

    public String getBrand_name() {
        return brand_name;
    }

    public String getImage() {
        return image;
    }

    public String getAverage_rating() {
        return average_rating;
    }

    public Boolean getInWishlist() {
        return inWishlist;
    }

    public void setInWishlist(Boolean inWishlist) {
        this.inWishlist = inWishlist;
    }

    public ArrayList<ProductDetails> getDetails_list() {
        return details_list;
    }

    public void setDetails_list(ArrayList<ProductDetails> details_list) {
        this.details_list = details_list;
    }
}
