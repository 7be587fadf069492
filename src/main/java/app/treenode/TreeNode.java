/*
 * Model of a collapsible tree. Each node keeps its value, its ordered children, a parent link and
 * an expanded flag, plus the holder that builds its view. The holder builds a NodeLayout once per
 * node, puts the row from bindView inside it and caches it. getNodeContainer then gives the place
 * inside that layout for child views.
 */
package app.treenode;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import app.tree.NodeLayout;
import app.tree.TreeNodeAdapter;

import in.srplus.R;

import java.util.ArrayList;
import java.util.List;

/**
 * One node of a tree shown by {@link TreeNodeAdapter}: a value, its children and the holder that
 * makes its view.
 */
public class TreeNode {
    public final Object value;
    public final List<TreeNode> children = new ArrayList<>();
    /**
     * Null for a root. Adding a node to children does not set this field.
     */
    public TreeNode parent;
    public boolean expanded;
    public TreeNodeViewHolder viewHolder;
    public Object expandListener;

    public TreeNode(Object value) {
        this.value = value;
    }

    /**
     * Makes a node's view: the row that bindView returns, inside a {@link NodeLayout} whose items
     * container holds the children's views.
     */
    public abstract static class TreeNodeViewHolder {
        public final Context context;
        /**
         * node and level must be set before the first getView, because getView reads node.value
         * and builds the layout with level.
         */
        public TreeNode node;
        public TreeNodeAdapter adapter;
        /** The style of the children's container. */
        public int level;
        private View view;

        public TreeNodeViewHolder(Context context) {
            this.context = context;
        }

        public abstract View bindView(TreeNode node, Object value);

        public View getView() {
            // The view is built once and then cached. Changing level or node afterwards does not
            // rebuild it.
            if (view == null) {
                NodeLayout layout = new NodeLayout(context, level);
                layout.getNodeContainer().addView(bindView(node, node.value));
                view = layout;
            }
            return view;
        }

        /** Where the children's views go; collapsing hides it. */
        public ViewGroup getNodeContainer() {
            // The first call also builds the view, because it goes through getView.
            return getView().findViewById(R.id.node_items);
        }

        /**
         * Does nothing in the base holder; a subclass overrides it to react when its node expands
         * or collapses.
         */
        public void setExpanded(boolean expanded) {
        }
    }
}
