/*
 * Renders each RechargeHelp as a numbered, collapsible row. The title is always shown, and every
 * data-list entry is inflated as an HTML sub-view inside a hidden answers layout. A
 * ToggleClickListener on the whole row opens or closes those answers, switching the arrow icon and
 * divider with them.
 */
package com.fennotro.data;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import in.srplus.R;

import java.util.ArrayList;
import java.util.Iterator;

public final class ExpandableHelpAdapter extends ArrayAdapter<RechargeHelp> {
    public final Context context;
    public final ArrayList<RechargeHelp> items;
    public final int layoutId;

    public ExpandableHelpAdapter(Context context, ArrayList<RechargeHelp> list) {
        super(context, R.layout.list_item_help_1, list);
        this.context = context;
        this.items = list;
        this.layoutId = R.layout.list_item_help_1;
    }

    @Override
    public final View getView(final int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is ignored, so the sub-views added
        // below never pile onto a recycled row.
        View view = LayoutInflater.from(this.context).inflate(this.layoutId, null);
        final TextView title = view.findViewById(R.id.txt);
        final ImageView imageView = view.findViewById(R.id.imageView);
        final LinearLayout answersLayout = view.findViewById(R.id.linearLayout);
        TextView number = view.findViewById(R.id.tvCount);
        final View divider = view.findViewById(R.id.view);

        // Numbering is one-based: position 0 shows "1.".
        number.setText(String.valueOf(position + 1) + ".");
        final RechargeHelp help = this.items.get(position);
        title.setText(help.getTitle());
        imageView.setImageResource(R.drawable.ic_baseline_keyboard_arrow_down_24);
        // Rows start collapsed with the down arrow, and ToggleClickListener expands on the first
        // tap because it checks for GONE.
        answersLayout.setVisibility(View.GONE);
        divider.setVisibility(View.GONE);
        Iterator dl = help.getDataList().iterator();

        while(dl.hasNext()) {
            String str = (String)dl.next();
            View subView = LayoutInflater.from(this.context).inflate(R.layout.list_sub_item_help, null);
            TextView textView = subView.findViewById(R.id.txt);
            // API 24 and later use the fromHtml overload that takes flags; older devices fall back
            // to the single-argument form.
            if (Build.VERSION.SDK_INT >= 24) {
                textView.setText(android.text.Html.fromHtml(str, android.text.Html.FROM_HTML_MODE_LEGACY));
            } else {
                textView.setText(Html.fromHtml(str));
            }

            answersLayout.addView(subView);
        }

        view.setOnClickListener(new ToggleClickListener(answersLayout, imageView, divider));
        // With no entries the row is styled as a plain heading: the arrow and number are hidden
        // and the title uses the default typeface with start alignment. It stays clickable, but
        // toggling only reveals an empty layout.
        if (help.getDataList().size() == 0) {
            imageView.setVisibility(View.GONE);
            number.setVisibility(View.GONE);
            title.setTypeface(Typeface.DEFAULT);
            title.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
        }

        return view;
    }
}
