/*
 * Drop-down adapter for the customer type labels that draws each label in the txt view of
 * list_item and replaces ArrayAdapter's default filter with an AccountTypeFilter built on this
 * adapter.
 */
package com.fennotro.other_services.create_package;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import com.fennotro.other_services.AccountTypeFilter;

import in.srplus.R;

import java.util.ArrayList;

public final class CustomerTypeAdapter extends ArrayAdapter<String> {
    public CustomerTypeAdapter(Context context, ArrayList<String> items) {
        super(context, R.layout.list_item, R.id.txt, items);
    }

    @Override
    public final Filter getFilter() {
        return new AccountTypeFilter(this);
    }
}
