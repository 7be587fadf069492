/*
 * Renders each RechargeHelp as a numbered row that shows its title and all data-list entries
 * merged into one HTML answer text.
 */
package com.fennotro.data;

import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import in.srplus.R;

import com.fennotro.ViewUtils;

import java.util.ArrayList;
import java.util.Iterator;

public final class RechargeHelpAdapter extends ArrayAdapter<RechargeHelp> {
    public final Context context;
    public final ArrayList<RechargeHelp> items;
    public final int layoutId;

    public RechargeHelpAdapter(Context context, ArrayList<RechargeHelp> list) {
        super(context, R.layout.list_item_help, list);
        this.context = context;
        this.items = list;
        this.layoutId = R.layout.list_item_help;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call; convertView is never reused.
        View itemView = LayoutInflater.from(this.context).inflate(this.layoutId, null);
        TextView question = itemView.findViewById(R.id.txtQ);
        TextView answer = itemView.findViewById(R.id.txtA);
        ((TextView)itemView.findViewById(R.id.tvPosition)).setText(Integer.toString(position + 1));

        RechargeHelp help = this.items.get(position);
        question.setText(help.getTitle());

        String stAnswer = "";
        Iterator dl = help.getDataList().iterator();

        while(dl.hasNext()) {
            String st = (String)dl.next();
            // The "<br>" separator is added only once stAnswer is non-empty, so none leads the
            // text; an empty first entry also suppresses the separator before the next one.
            if (!stAnswer.equals("")) {
                stAnswer = stAnswer.concat("<br>");
            }

            stAnswer = ViewUtils.concatStrings(stAnswer, st);
        }

        // API 24 and later use the fromHtml overload that takes flags, and older devices use the
        // single-argument form. An empty data list gives an empty answer.
        if (Build.VERSION.SDK_INT >= 24) {
            answer.setText(android.text.Html.fromHtml(stAnswer, android.text.Html.FROM_HTML_MODE_LEGACY));
        } else {
            answer.setText(Html.fromHtml(stAnswer));
        }

        return itemView;
    }
}
