/*
 * A plain RecyclerView.ViewHolder over one row view; no code reads T.
 */
package recycler;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/** View holder of one row of item type T (see BaseRecyclerAdapter). */
public class BaseViewHolder<T> extends RecyclerView.ViewHolder {

    public BaseViewHolder(View itemView) {
        super(itemView);
    }
}
