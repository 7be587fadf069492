/*
 * Handles the delete button of the confirmation dialog. It closes the dialog and sends a delete
 * request for the address held by the owning click listener, and the adapter receives the server
 * reply.
 */
package com.fennotro.ecommerce;

import androidx.annotation.NonNull;

import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;

import java.util.HashMap;

import dialog.ConfirmDialog;

public final class DeliveryAddressList$AddressAdapter$DeleteAddressClickListener$ConfirmDeleteCallback implements ConfirmDialog.DialogListener {
    public final DeliveryAddressList$AddressAdapter$DeleteAddressClickListener listener;

    public DeliveryAddressList$AddressAdapter$DeleteAddressClickListener$ConfirmDeleteCallback(DeliveryAddressList$AddressAdapter$DeleteAddressClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(@NonNull ConfirmDialog confirmDialog) {
        confirmDialog.dismiss();

        // Initiate address delete request
        HashMap<String, String> map = new HashMap<>();
        // The id is passed through AppUtils.encryptAes before it is sent under the key address_id.
        map.put("address_id", AppUtils.encryptAes(listener.address.getAddressId()));

        // The adapter is passed as the callback, so its navigateAfterLogin handles the returned
        // status code.
        ApiRequestTask apiRequestTask = new ApiRequestTask(listener.adapter.context, listener.adapter.getActivity(), ApiUrls.DELETE_ADDRESS, map, listener.adapter, true);
        apiRequestTask.sendRequest();
    }
}
