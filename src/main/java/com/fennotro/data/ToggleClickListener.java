/*
 * Expands or collapses a help row by switching the answers layout and divider between visible and
 * gone, and swaps the arrow icon to match.
 */
package com.fennotro.data;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import in.srplus.R;

public final class ToggleClickListener implements View.OnClickListener {
    public final LinearLayout answersLayout;
    public final ImageView iconView;
    public final View dividerView;

    public ToggleClickListener(LinearLayout answersLayout, ImageView iconView, View dividerView) {
        this.answersLayout = answersLayout;
        this.iconView = iconView;
        this.dividerView = dividerView;
    }

    @Override
    public final void onClick(View v) {
        // The open or closed state lives only in the answers layout's visibility: GONE expands,
        // and any other state, including INVISIBLE, collapses.
        if (answersLayout.getVisibility() == View.GONE) {
            iconView.setImageResource(R.drawable.ic_baseline_keyboard_arrow_up_24);
            answersLayout.setVisibility(View.VISIBLE);
            dividerView.setVisibility(View.VISIBLE);
        } else {
            iconView.setImageResource(R.drawable.ic_baseline_keyboard_arrow_down_24);
            answersLayout.setVisibility(View.GONE);
            dividerView.setVisibility(View.GONE);
        }
    }
}
