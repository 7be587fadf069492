/*
 * Shows and hides the children of tree nodes. The click and long-click listeners call expandNode
 * or collapseNode, which record the state in node.expanded and in the node's view holder.
 * expandNode rebuilds the child views on every call and recurses into children already marked
 * expanded. getViewHolder supplies each node's holder, creating a DefaultNodeHolder on first use
 * and linking it to the node and this adapter. Animation is off unless animate is set.
 */
package app.tree;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.Collections;

import app.treeholder.DefaultNodeHolder;
import app.treenode.TreeNode;

/**
 * Adapter for {@link TreeNode}s, manage the "expandNode" and "collapseNode" operations.
 *
 */
public final class TreeNodeAdapter {
    public final Context context;

    /**
     * Level given to view holders that do not have one yet.
     */
    public int indentLevel;

    /**
     * Animate the collapse/expand actions
     */
    public boolean animate;

    public boolean busy;

    public TreeNodeAdapter(Context context, TreeNode rootNode) {
        this.indentLevel = 0;
        this.context = context;
        this.animate = false;
    }

    public void collapseNode(TreeNode node) {
        node.expanded = false;
        TreeNode.TreeNodeViewHolder nodeViewHolder = getViewHolder(node);

        if (animate) {
            ViewGroup nodeContainer = nodeViewHolder.getNodeContainer();
            // The collapse shrinks from the current measured height, and the duration is that
            // height in density-independent pixels taken as milliseconds, e.g. 300 px at density 2
            // gives 150 ms.
            int initialHeight = nodeContainer.getMeasuredHeight();
            CollapseAnimation collapseAnimation = new CollapseAnimation(initialHeight, nodeContainer);
            collapseAnimation.setDuration((int) (initialHeight / nodeContainer.getContext().getResources().getDisplayMetrics().density));
            nodeContainer.startAnimation(collapseAnimation);
        } else {
            nodeViewHolder.getNodeContainer().setVisibility(View.GONE);
        }

        nodeViewHolder.setExpanded(false);
    }

    public void expandNode(TreeNode node) {
        node.expanded = true;
        TreeNode.TreeNodeViewHolder nodeViewHolder = getViewHolder(node);
        // Clearing first keeps repeated expands from adding the same children twice.
        nodeViewHolder.getNodeContainer().removeAllViews();
        nodeViewHolder.setExpanded(true);
        // add the children to the ViewHolder
        for (TreeNode n : Collections.unmodifiableList(node.children)) {
            ViewGroup container = nodeViewHolder.getNodeContainer();
            View v = getViewHolder(n).getView();
            container.addView(v);
            // Each child view gets new listeners bound to this adapter and to that child.
            v.setOnClickListener(new NodeClickListener(this, n));
            v.setOnLongClickListener(new NodeLongClickListener(this, n));
            // Children left expanded earlier are expanded again, so the subtree comes back as it
            // was.
            if (n.expanded) {
                expandNode(n);
            }
        }
        // finally show the node
        if (animate) {
            ViewGroup nodeContainer = nodeViewHolder.getNodeContainer();
            nodeContainer.measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            int initialHeight = nodeContainer.getMeasuredHeight();

            // make the node very small
            nodeContainer.getLayoutParams().height = 0;
            nodeContainer.setVisibility(View.VISIBLE);
            ExpandAnimation expandAnimation = new ExpandAnimation(initialHeight, nodeContainer);
            expandAnimation.setDuration((int) (initialHeight / nodeContainer.getContext().getResources().getDisplayMetrics().density));
            nodeContainer.startAnimation(expandAnimation);
        } else {
            nodeViewHolder.getNodeContainer().setVisibility(View.VISIBLE);
        }
    }


    public TreeNode.TreeNodeViewHolder getViewHolder(TreeNode node) {
        TreeNode.TreeNodeViewHolder viewHolder = node.viewHolder;
        if (viewHolder == null) {
            // A node without a holder gets a DefaultNodeHolder built through its Context
            // constructor; any reflection failure becomes a RuntimeException naming the class.
            Class<? extends TreeNode.TreeNodeViewHolder> viewHolderClass = DefaultNodeHolder.class;
            try {
                TreeNode.TreeNodeViewHolder treeViewHolder = viewHolderClass.getConstructor(Context.class).newInstance(context);
                node.viewHolder = treeViewHolder;
                if (treeViewHolder != null) {
                    treeViewHolder.node = node;
                }
                viewHolder = treeViewHolder;
            } catch (Exception e) {
                throw new RuntimeException("Could not instantiate class " + viewHolderClass);
            }
        }
        // Levels of zero or below take indentLevel, which stays 0 unless changed.
        if (viewHolder.level <= 0) {
            viewHolder.level = indentLevel;
        }
        // The holder stays tied to the first adapter that asks for it.
        if (viewHolder.adapter == null) {
            viewHolder.adapter = this;
        }
        return viewHolder;
    }
}
