/*
 * Closes the confirmation dialog when its cancel button is pressed, so the address is left
 * untouched.
 */
package com.fennotro.ecommerce;

import androidx.annotation.NonNull;

import dialog.ConfirmDialog;

public final class DeliveryAddressList$AddressAdapter$DeleteAddressClickListener$CancelDeleteCallback implements ConfirmDialog.DialogListener {
    @Override
    public void onClick(@NonNull ConfirmDialog confirmDialog) {
        confirmDialog.dismiss();
    }
}
