package recycler;

import java.util.ArrayList;
import java.util.Collection;

/** The items shown so far by a CouponRecyclerAdapter; each loaded page is appended. */
public class PagedList<T> extends ArrayList<T> {

}
