package com.fennotro.ecommerce.data;

/**
 * Declares no methods, so implementing it adds only the type.
 */
public interface ErrorCancelClickListener {
}
