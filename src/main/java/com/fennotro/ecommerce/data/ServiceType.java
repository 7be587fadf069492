/*
 * The only service code defined here; ECOMMERCE is 1.
 */
package com.fennotro.ecommerce.data;

/** The service a cart belongs to. */
public final class ServiceType {
    public static final Integer ECOMMERCE = 1;
}
