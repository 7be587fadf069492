/*
 * Fallback holder that renders any node value as a plain TextView.
 */
package app.treeholder;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import app.treenode.TreeNode;

/**
 * The holder a node gets when it has none of its own: its value as text.
 */
public final class DefaultNodeHolder extends TreeNode.TreeNodeViewHolder {

    public DefaultNodeHolder(Context context) {
        super(context);
    }

    @Override
    public View bindView(TreeNode node, Object value) {
        TextView textView = new TextView(context);
        // String.valueOf turns a null value into the text "null" instead of failing. A new
        // TextView is made on each call, and getView caches the wrapped result.
        textView.setText(String.valueOf(value));
        return textView;
    }
}
