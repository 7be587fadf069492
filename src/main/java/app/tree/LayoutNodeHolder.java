package app.tree;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import app.treenode.TreeNode;

/**
 * Node view holder backed by an existing layout.
 * It creates no node view of its own.
 */
public final class LayoutNodeHolder extends TreeNode.TreeNodeViewHolder {

    public final LinearLayout layout;

    public LayoutNodeHolder(Context context, LinearLayout linearLayout) {
        super(context);
        layout = linearLayout;
    }

    @Override
    public View bindView(TreeNode node, Object value) {
        // Always returns null, so callers must not expect a bound view from this holder.
        return null;
    }

    @Override
    public ViewGroup getNodeContainer() {
        // The adapter adds child views here, so the supplied layout becomes the children
        // container.
        return layout;
    }

}
