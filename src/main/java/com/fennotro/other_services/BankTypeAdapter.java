package com.fennotro.other_services;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import androidx.annotation.NonNull;

import in.srplus.R;

import java.util.ArrayList;

// Adapter for the account type dropdown that shows the Saving/Current options
public final class BankTypeAdapter extends ArrayAdapter<String> {

    /*
     * Constructor for the Account Type adapter.
     * We pass in the list of account types (Saving, Current) that will
     * be shown in the dropdown.
     */
    public BankTypeAdapter(@NonNull Context context, @NonNull ArrayList<String> items) {
        // Uses the same list_item row and txt view as the bank name dropdown.
        super(context, R.layout.list_item, R.id.txt, items);
    }

    /*
     * Returns the custom filter used by the account type dropdown.
     */
    @NonNull
    @Override
    public Filter getFilter() {
        // Replaces ArrayAdapter's default filter, so AccountTypeFilter decides what the dropdown
        // lists.
        return new AccountTypeFilter(this);
    }
}
