/*
 * Shows one help topic received as a RechargeHelp extra. The topic title goes to the action bar,
 * the first string to the header and the last string to the footer. Every string in between
 * becomes an inflated step row with a coloured line, and the colours alternate. All text is parsed
 * as HTML, so tags in the string resources are rendered.
 */
package com.fennotro.settings;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.fennotro.data.RechargeHelp;

import androidx.core.content.ContextCompat;

import in.srplus.R;

import java.util.ArrayList;

public class HelpDetails extends AppCompatActivity {
    public TextView header, footer;
    public LinearLayout stepsLayout;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_details);

        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        header = (TextView) findViewById(R.id.tvHeader);
        footer = (TextView) findViewById(R.id.tvFooter);
        stepsLayout = (LinearLayout) findViewById(R.id.steps_layout);

        Intent intent = getIntent();
        // Without the extra, no title is set and no rows are added, so the layout shows only what
        // it declares.
        if (intent.hasExtra("Help")) {
            RechargeHelp myList = (RechargeHelp) intent.getSerializableExtra("Help");

            getSupportActionBar().setTitle(myList.getTitle());

            // The list must hold at least one string, because get(0) runs with no check. With one
            // string, the same text fills both header and footer, and the loop adds no rows.
            ArrayList<String> helpList = myList.getDataList();
            String h = helpList.get(0);
            String f = helpList.get(helpList.size() - 1);
            // FROM_HTML_MODE_LEGACY exists only from API 24 (N). Older devices use the
            // single-argument fromHtml instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                header.setText(Html.fromHtml(h, Html.FROM_HTML_MODE_LEGACY));
                footer.setText(Html.fromHtml(f, Html.FROM_HTML_MODE_LEGACY));
            } else {
                header.setText(Html.fromHtml(h));
                footer.setText(Html.fromHtml(f));
            }

            // Runs from index 1 to size - 2, skipping the header and footer. Example: nine strings
            // give rows for indices 1 to 7.
            for(int i = 1; i < helpList.size() - 1; i++) {
                // A null parent is passed to inflate, so the row is built without layout
                // parameters from a parent before addView attaches it.
                View view = LayoutInflater.from(HelpDetails.this).inflate(R.layout.help_view, null);
                TextView tvNews = (TextView) view.findViewById(R.id.tvNews);
                View viewLine = view.findViewById(R.id.view);

                String str = helpList.get(i);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    tvNews.setText(Html.fromHtml(str, Html.FROM_HTML_MODE_LEGACY));
                } else {
                    tvNews.setText(Html.fromHtml(str));
                }

                // Even indices get color_1 and odd indices get color_2. The first row (i = 1)
                // takes color_2, and the colours alternate after that.
                if(i % 2 == 0) {
                    viewLine.setBackgroundColor(ContextCompat.getColor(HelpDetails.this, R.color.color_1));
                } else {
                    viewLine.setBackgroundColor(ContextCompat.getColor(HelpDetails.this, R.color.color_2));
                }

                // Rows are appended in list order, below any rows already in stepsLayout.
                stepsLayout.addView(view);
            }
        }
    }

    /**
     * The Up arrow runs onBackPressed and then returns the superclass result.
     */
    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
