/*
 * Vertical layout for one tree node, with a full-width header on top and a styled item list below
 * that starts hidden.
 */
package app.tree;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import in.srplus.R;

public final class NodeLayout extends LinearLayout {
    public RelativeLayout header;
    public LinearLayout items;

    public NodeLayout(Context context, int containerStyle) {
        super(context);
        setOrientation(VERTICAL);

        header = new RelativeLayout(getContext());
        header.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        header.setId(R.id.node_header);

        // containerStyle serves both as the wrapper theme and as the default style argument of the
        // item list.
        ContextThemeWrapper themeWrapper = new ContextThemeWrapper(getContext(), containerStyle);
        items = new LinearLayout(themeWrapper, null, containerStyle);
        items.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        items.setId(R.id.node_items);
        items.setOrientation(VERTICAL);

        items.setVisibility(View.GONE);

        // Adding the header first keeps it above the items in the vertical order.
        addView(header);
        addView(items);
    }

    /**
     * Returns the header, not the item list, as the node container.
     */
    public ViewGroup getNodeContainer(){
        return this.header;
    }
}
