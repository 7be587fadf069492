/*
 * Defines what CouponRecyclerAdapter needs from each item type. The adapter asks its binders in
 * order through isForItem, then calls createViewHolder and bindViewHolder on the first match.
 */
package recycler;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Binds the rows of one item type in a CouponRecyclerAdapter: isForItem picks the items it shows,
 * createViewHolder makes a row, bindViewHolder fills it.
 */
public abstract class BaseRecyclerAdapter {

    public abstract boolean isForItem(Object item);

    public abstract BaseViewHolder createViewHolder(ViewGroup parent);

    public abstract void bindViewHolder(BaseViewHolder holder, Object item);

    public static View inflate(ViewGroup parent, int layoutId) {
        // attachToRoot is false because RecyclerView attaches rows itself; parent is passed only
        // so the layout's params resolve.
        return LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
    }
}
