/*
 * Shows the signed-in user's downline as an expandable tree. onCreate asks ApiResponseHandler for
 * the first level of members. onDataLoaded places them under a node for the current user, which
 * sits under a root with no value, laid out in a vertical LinearLayout inside a ScrollView added
 * to container. Each member node gets a MemberNodeHolder that inflates its row, shows its level
 * and switches the arrow and background on expand. The holder also implements ListResultCallback:
 * lists passed to its onDataLoaded are attached under its parentNode, and if that node is already
 * expanded their rows are inserted at once.
 */
package com.fennotro.reports;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.github.johnkil.print.PrintView;
import com.fennotro.data.AppUtils;
import com.fennotro.data.ListResultCallback;

import app.network.ApiResponseHandler;
import app.tree.LayoutNodeHolder;
import app.tree.NodeClickListener;
import app.tree.NodeLongClickListener;
import app.tree.TreeNodeAdapter;

import app.treenode.TreeNode;

import androidx.core.content.ContextCompat;

import in.srplus.R;

import java.util.ArrayList;
import java.util.HashMap;

public class MyDownline extends AppCompatActivity implements ListResultCallback {

    /**
     * Receives the tree's ScrollView once the member list arrives; it stays empty until then.
     */
    public LinearLayout container;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_downline);

        getSupportActionBar().setTitle(R.string.my_downline);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        container = findViewById(R.id.containerView);

        // The activity fills three of the arguments and implements ListResultCallback, so the
        // loaded list comes back through its onDataLoaded.
        ApiResponseHandler obj = new ApiResponseHandler(this, this, AppUtils.sessionToken, this, 6);
        obj.request();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public void onDataLoaded(ArrayList<HashMap<String, String>> memberInfo) {
        ArrayList<TreeNode> topNodes = new ArrayList<>();
        for (HashMap<String, String> data : memberInfo) {
            String mid = data.get("customer_id");
            String memberDisplayId = data.get("customer_display_id");
            String fname = data.get("first_name");
            String lname = data.get("last_name");

            TreeNode parent = new TreeNode(new MemberNodeHolder.MemberInfo(fname, lname, memberDisplayId, mid));
            parent.viewHolder = new MemberNodeHolder(this, this);
            parent.viewHolder.node = parent;
            topNodes.add(parent);
        }

        TreeNode root = new TreeNode(null);
        // The owner's MemberInfo takes the user id as its display id and the session token as its
        // customer id, unlike the rows, which use customer_display_id and customer_id.
        TreeNode ownerNode = new TreeNode(new MemberNodeHolder.MemberInfo(AppUtils.currentUser.getFname(), AppUtils.currentUser.getLname(), AppUtils.currentUser.getId(), AppUtils.sessionToken));
        ownerNode.viewHolder = new MemberNodeHolder(this, this);
        ownerNode.viewHolder.node = ownerNode;

        // Links run both ways, with each child recording its parent and the parent listing the
        // child, because bindView counts levels by walking parent links.
        for (TreeNode child : topNodes) {
            child.parent = ownerNode;
            ownerNode.children.add(child);
        }
        ownerNode.parent = root;
        root.children.add(ownerNode);

        TreeNodeAdapter nodeAdapter = new TreeNodeAdapter(this, root);
        nodeAdapter.animate = true;
        nodeAdapter.indentLevel = R.style.TreeNodeStyleDivided;
        nodeAdapter.busy = true;

        ViewGroup parent = container;
        ScrollView scrollView = new ScrollView(this);

        TreeNodeAdapter adapter = nodeAdapter;
        Context context = this;

        // Both values are set just above, so the layout is built under the TreeNodeStyleDivided
        // theme, and the same style is also passed as the LinearLayout's default style.
        if (adapter.indentLevel != 0 && adapter.busy) {
            context = new ContextThemeWrapper(context, adapter.indentLevel);
        }

        LinearLayout rootLayout = new LinearLayout(context, null, adapter.indentLevel);
        rootLayout.setId(R.id.tree_items);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(rootLayout);

        // The root gets a LayoutNodeHolder around rootLayout instead of a member row.
        root.viewHolder = new LayoutNodeHolder(this, rootLayout);
        root.viewHolder.node = root;

        nodeAdapter.expandNode(root);
        parent.addView(scrollView);
    }

    /**
     * Row holder for one member node; it also takes lists of members through onDataLoaded and
     * attaches them under its parentNode.
     */
    public static final class MemberNodeHolder extends TreeNode.TreeNodeViewHolder implements ListResultCallback {

        public final Context context;
        public final Activity activity;
        public RelativeLayout rowLayout;
        public PrintView arrowIcon;
        /**
         * Must be set before onDataLoaded runs, because new children are attached to this node and
         * not to the holder's own node.
         */
        public TreeNode parentNode;

        public MemberNodeHolder(Context context, Activity activity) {
            super(context);
            this.context = context;
            this.activity = activity;
        }

        /**
         * Row data for one node; bindView shows displayId and the first and last names.
         */
        public static final class MemberInfo {

            public final String firstName;
            public final String lastName;
            public final String displayId;
            public final String customerId;

            public MemberInfo(String firstName, String lastName, String displayId, String customerId) {
                this.firstName = firstName;
                this.lastName = lastName;
                this.displayId = displayId;
                this.customerId = customerId;
            }
        }

        @Override
        public View bindView(TreeNode node, final Object value) {
            final MemberInfo memberInfo = (MemberInfo) value;

            LayoutInflater inflater = LayoutInflater.from(context);
            // Inflated with no parent, so layout attributes on the row's root element are not
            // applied at this point.
            View view = inflater.inflate(R.layout.downline_member_view, null, false);

            TextView tvDisplayId = view.findViewById(R.id.tvCustomerDisplayID);
            TextView tvName = view.findViewById(R.id.tvName);
            arrowIcon = view.findViewById(R.id.arrow_icon);
            TextView tvLevel = view.findViewById(R.id.tvLevel);
            rowLayout = view.findViewById(R.id.layout);

            tvDisplayId.setText(memberInfo.displayId);
            tvName.setText(memberInfo.firstName + " " + memberInfo.lastName);

            // count the ancestors of this node
            int level = 0;
            TreeNode ancestor = node;
            while ((ancestor = ancestor.parent) != null) {
                level++;
            }
            // The shown level is the ancestor count minus one: a first-tier member has the owner
            // node and the root above it, giving 2 and "Level 1".
            tvLevel.setText("Level " + (level - 1));
            // Replaced on each bind with a new listener tied to this holder.
            node.expandListener = new DownlineExpandListener(this);

            // depth is the same ancestor count; it is 1 only for the owner node, whose sole
            // ancestor is the root, so that node starts expanded and hides its level label.
            int depth = 0;
            TreeNode upper = node;
            while ((upper = upper.parent) != null) {
                depth++;
            }
            if (depth == 1) {
                node.expanded = true;
                tvLevel.setVisibility(View.GONE);
            }
            return view;
        }

        @Override
        public void setExpanded(boolean expanded) {
            arrowIcon.setIconText(context.getResources().getString(expanded ? R.string.ic_keyboard_arrow_down : R.string.ic_keyboard_arrow_right));
            rowLayout.setBackgroundColor(expanded ? ContextCompat.getColor(context, R.color.end_primary_faint) : Color.WHITE);
        }

        @Override
        public void onDataLoaded(ArrayList<HashMap<String, String>> list) {
            for (HashMap<String, String> map : list) {
                String mid = map.get("customer_id");
                String memberDisplayId = map.get("customer_display_id");
                String fname = map.get("first_name");
                String lname = map.get("last_name");
                TreeNode childNode = new TreeNode(new MemberInfo(fname, lname, memberDisplayId, mid));
                childNode.viewHolder = new MemberNodeHolder(context, activity);
                childNode.viewHolder.node = childNode;

                TreeNodeAdapter adapter = this.adapter;
                TreeNode parentNode = this.parentNode;
                childNode.parent = parentNode;
                parentNode.children.add(childNode);

                // Under a collapsed parent only the model node is added; its row is not built
                // here.
                if (parentNode.expanded) {
                    ViewGroup parent = adapter.getViewHolder(parentNode).getNodeContainer();
                    View childView = adapter.getViewHolder(childNode).getView();

                    parent.addView(childView);

                    // New rows get the adapter's click and long-click listeners so they respond to
                    // taps like the other rows.
                    childView.setOnClickListener(new NodeClickListener(adapter, childNode));
                    childView.setOnLongClickListener(new NodeLongClickListener(adapter, childNode));
                }
            }
        }
    }
}
