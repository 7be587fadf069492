/*
 * Opens a two-button confirmation dialog when an address row's delete icon is tapped. The listener
 * keeps the adapter and address it was created for. The delete button hands this listener to
 * ConfirmDeleteCallback, which reads both to build the request, while the cancel button only
 * closes the dialog.
 */
package com.fennotro.ecommerce;

import android.view.View;

import com.fennotro.ecommerce.data.Address;

import in.srplus.R;

import dialog.ConfirmationDialog;

import dialogmodel.DialogButton;

public final class DeliveryAddressList$AddressAdapter$DeleteAddressClickListener implements View.OnClickListener {
    public final DeliveryAddressList.AddressAdapter adapter;
    /**
     * The address is bound when the listener is created, and getView creates one listener for each
     * rendered row.
     */
    public final Address address;

    @Override
    public void onClick(View v) {
        // Show confirmation dialog
        String title = adapter.getActivity().getResources().getString(R.string.confirmation);
        String message = adapter.getActivity().getResources().getString(R.string.are_you_sure_you_want_to_delete);
        String positiveBtnText = adapter.getActivity().getResources().getString(R.string.delete);
        // Passing this listener lets the confirm callback reach the same address and adapter after
        // the dialog is answered.
        DialogButton positiveBtn = new DialogButton(positiveBtnText, R.drawable.ic_baseline_delete_24, new DeliveryAddressList$AddressAdapter$DeleteAddressClickListener$ConfirmDeleteCallback(this));
        String negativeBtnText = adapter.getActivity().getResources().getString(R.string.cancel);
        DialogButton negativeBtn = new DialogButton(negativeBtnText, R.drawable.ic_baseline_close_24, new DeliveryAddressList$AddressAdapter$DeleteAddressClickListener$CancelDeleteCallback());
        ConfirmationDialog confirmationDialog = new ConfirmationDialog(adapter.getActivity(), title, message, false, positiveBtn, negativeBtn);
        confirmationDialog.show();
    }

    public DeliveryAddressList$AddressAdapter$DeleteAddressClickListener(DeliveryAddressList.AddressAdapter adapter, Address address) {
        this.adapter = adapter;
        this.address = address;
    }
}
