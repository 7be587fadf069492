/*
 * Builds a four-row number pad in code and sends every key to one click handler. Each row is a
 * horizontal LinearLayout of three equal-width Buttons, all sharing this view as listener, and
 * onClick tells keys apart only by their label. setInputConnection must be called before typing
 * has any effect; until then digit and backspace presses are dropped, while the submit key needs
 * only setSubmitListener.
 */
package com.fennotro.views;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputConnection;
import android.widget.Button;
import android.widget.LinearLayout;

import com.fennotro.data.BooleanCallback;

/**
 * Number pad shown under the OTP and PIN fields instead of the system keyboard. Keys type into the
 * input connection the screen hands over; the submit key reports true to the submit listener.
 */
public class InAppKeyboard extends LinearLayout implements View.OnClickListener {

    public InputConnection inputConnection;
    public BooleanCallback submitListener;

    public static final String BACKSPACE = "⌫";
    public static final String SUBMIT = "✓";

    public InAppKeyboard(Context context) {
        this(context, null);
    }

    public InAppKeyboard(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        String[][] rows = {{"1", "2", "3"}, {"4", "5", "6"}, {"7", "8", "9"}, {BACKSPACE, "0", SUBMIT}};
        for (String[] row : rows) {
            LinearLayout rowLayout = new LinearLayout(context);
            rowLayout.setOrientation(HORIZONTAL);
            for (String key : row) {
                Button button = new Button(context);
                button.setText(key);
                button.setOnClickListener(this);
                // Width 0 with weight 1 splits each row into three equal columns whatever the
                // label width.
                rowLayout.addView(button, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            }
            addView(rowLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }

    public void setInputConnection(InputConnection inputConnection) {
        this.inputConnection = inputConnection;
    }

    public void setSubmitListener(BooleanCallback submitListener) {
        this.submitListener = submitListener;
    }

    @Override
    public void onClick(View view) {
        // The label is the key's identity, so a label in rows that stops matching BACKSPACE or
        // SUBMIT turns that key into plain text input.
        String key = ((Button) view).getText().toString();
        if (key.equals(SUBMIT)) {
            if (submitListener != null)
                submitListener.onBooleanResult(true);
            return;
        }
        if (inputConnection == null)
            return;
        if (key.equals(BACKSPACE)) {
            // With a selection, committing empty text replaces it and so deletes the whole
            // selection; without one, a single character before the cursor is removed.
            CharSequence selectedText = inputConnection.getSelectedText(0);
            if (TextUtils.isEmpty(selectedText))
                inputConnection.deleteSurroundingText(1, 0);
            else
                inputConnection.commitText("", 1);
        } else {
            // Cursor position 1 leaves the cursor just after the inserted digit.
            inputConnection.commitText(key, 1);
        }
    }
}
