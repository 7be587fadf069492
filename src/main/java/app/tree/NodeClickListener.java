/*
 * Click handler for a tree node view: it may first request a member's children, then toggles the
 * node's expansion through the adapter.
 */
package app.tree;

import android.view.View;

import app.network.ApiResponseHandler;

import com.fennotro.reports.DownlineExpandListener;
import com.fennotro.reports.MyDownline;

import java.util.Collections;

import app.treenode.TreeNode;

public final class NodeClickListener implements View.OnClickListener {

    public final TreeNodeAdapter adapter;
    public final TreeNode node;

    public NodeClickListener(TreeNodeAdapter adapter, TreeNode node) {
        this.adapter = adapter;
        this.node = node;
    }

    public void onClick(View v) {
        // trigger any listeners; members without loaded children are fetched first
        if (node.expandListener != null) {
            DownlineExpandListener expandListener = (DownlineExpandListener) node.expandListener;
            // A fetch starts only for a node that has an expand listener and no children yet; that
            // listener must be a DownlineExpandListener or the cast throws.
            if (Collections.unmodifiableList(node.children).size() <= 0) {
                MyDownline.MemberNodeHolder holder = expandListener.holder;
                // The holder is pointed at this node before the member's customerId is sent with
                // request type 6.
                holder.parentNode = node;
                new ApiResponseHandler(holder.context, holder.activity, ((MyDownline.MemberNodeHolder.MemberInfo) node.value).customerId, holder, 6).request();
            }
        }
        // Toggling follows right after the request is issued, in the same click, whether or not a
        // fetch started.
        if (node.expanded) {
            adapter.collapseNode(node);
        } else {
            adapter.expandNode(node);
        }
    }
}
