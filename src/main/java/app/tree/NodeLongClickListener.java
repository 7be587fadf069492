/*
 * Long-press handler that toggles a tree node's expansion through the adapter, without loading any
 * children.
 */
package app.tree;

import android.view.View;

import app.treenode.TreeNode;

public final class NodeLongClickListener implements View.OnLongClickListener {

    public final TreeNodeAdapter adapter;
    public final TreeNode node;

    public NodeLongClickListener(TreeNodeAdapter adapter, TreeNode node) {
        this.adapter = adapter;
        this.node = node;
    }

    public boolean onLongClick(View v) {
        // Toggle the node
        if (node.expanded) {
            adapter.collapseNode(node);
        } else {
            adapter.expandNode(node);
        }

        // Returning false reports the long press as not consumed.
        return false;
    }
}
