package com.fennotro;

import android.view.View;
import android.widget.TextView;

/** Tapping a text view forwards its current text value to the host home activity. */
public final class CopyTextClickListener implements View.OnClickListener {
    public final HomeActivity homeActivity;
    public final TextView textView;

    public CopyTextClickListener(HomeActivity homeActivity, TextView textView) {
        this.homeActivity = homeActivity;
        this.textView = textView;
    }

    @Override
    public void onClick(View view) {
        // The text view's current value is read at click time and passed to openWhatsApp.
        String text = ViewUtils.getTextViewValue(textView);
        homeActivity.openWhatsApp(text);
    }
}
