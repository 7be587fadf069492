/*
 * Pages the history list: when the endless-scroll listener asks for more rows, a fetch starts only
 * while fewer items are loaded than the reported total.
 */
package app.recharge.dialogs;

import com.fennotro.ecommerce.data.EmptyRecyclerView;
import com.fennotro.recharge.DTHWrongRechargeList;

import in.srplus.R;

import scroll.EndlessScrollListener;

public final class DthLoadMoreScroll extends EndlessScrollListener {
    public final DTHWrongRechargeList list;

    @Override
    public final void onLoadMore() {
        var it = this.list;
        // Once the loaded rows reach the total, for example 40 of 40, no further request is made.
        if (it.items.size() < it.totalCount) {
            it.fetchRecords();
        }
    }


    public DthLoadMoreScroll(DTHWrongRechargeList list, EmptyRecyclerView view) {
        super(view, R.layout.item_loading);
        this.list = list;
    }
}
