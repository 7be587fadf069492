/*
 * Passes each change in the search text to the fund transfer member adapter's filter; submitting
 * the query does nothing extra.
 */
package com.fennotro.other_services;

import android.widget.SearchView;

public final class FundTransferSearchListener implements SearchView.OnQueryTextListener {
    public final FundTransfer.MemberAdapter owner;

    public FundTransferSearchListener(FundTransfer.MemberAdapter owner) {
        this.owner = owner;
    }

    @Override
    public final boolean onQueryTextChange(String s) {
        FundTransfer.MemberAdapter memberAdapter = this.owner;
        // The MemberFilter is created on the first keystroke and reused for every later one.
        if (this.owner.filter == null)
            memberAdapter.filter = this.owner.new MemberFilter();
        this.owner.filter.filter(s);
        // Returning false leaves the default SearchView behaviour in place for both callbacks.
        return false;
    }

    @Override
    public final boolean onQueryTextSubmit(String s) {
        return false;
    }
}
