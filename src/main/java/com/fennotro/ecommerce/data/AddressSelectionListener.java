/*
 * Callback that a screen implements to receive the address the member picks.
 */
package com.fennotro.ecommerce.data;

public interface AddressSelectionListener {
    void setSelectedAddress(Address address);
}
