package recycler;

import java.util.ArrayList;
import java.util.Collection;

/** The items shown so far by a CouponRecyclerAdapter; each loaded page is appended. */
public class PagedList<T> extends ArrayList<T> {

    public void addItems(Collection<? extends T> items) {
        addAll(items);
    }

    public int getItemCount() {
        return size();
    }

    public int getCount() {
        return size();
    }

    public int itemCount() {
        return size();
    }

    public int loadedCount() {
        return size();
    }
}
