/*
 * Scroll callback for the coupon list; onLoadMore compares activity.offset with
 * activity.totalCount and only then calls activity.fetchList().
 */
package p7;

import androidx.recyclerview.widget.RecyclerView;

import com.fennotro.other_services.uti_services.UTIServices;

import in.srplus.R;

import scroll.EndlessScrollListener;

/**
 * Endless scroll for the UTI coupon list: the next page is fetched while fewer rows are loaded
 * than the reported count.
 */
public final class PaginationHelper extends EndlessScrollListener {
    public final UTIServices activity;

    public PaginationHelper(UTIServices activity, RecyclerView recyclerView) {
        super(recyclerView, R.layout.item_loading);
        this.activity = activity;
    }

    @Override
    public void onLoadMore() {
        // The comparison is strict: offset 20 with totalCount 45 fetches, but offset 45 does not.
        if (activity.offset < activity.totalCount) {
            activity.fetchList();
        }
    }
}
