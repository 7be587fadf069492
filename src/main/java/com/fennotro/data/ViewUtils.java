/*
 * Shared view helpers. applyClickEffect installs a touch listener on each view that scales the
 * view when it is pressed and when it is released. The other static methods pass straight through
 * to com.fennotro.ViewUtils. A View holds only one OnTouchListener, so applying the effect
 * replaces any touch listener the view already had.
 */
package com.fennotro.data;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

/**
 * The click effect of the screens: a pressed view shrinks a little and springs back when
 * released; the touch is not consumed, so clicks go on as before. Every name below applies it to
 * the views given. The text helpers are com.fennotro.ViewUtils's.
 */
public class ViewUtils {
    /**
     * The scale used while a view is pressed: 0.95 makes a button 200 pixels wide draw 190 pixels
     * wide.
     */
    private static final float PRESSED_SCALE = 0.95f;
    /**
     * Each animation, down or back up, lasts this many milliseconds.
     */
    private static final long ANIMATION_MILLIS = 100;

    @SuppressLint("ClickableViewAccessibility")
    public static void applyClickEffect(View... views) {
        for (View view : views) {
            // The lambda's first parameter is the touched view, so one listener body serves every
            // view in the array.
            view.setOnTouchListener((pressed, event) -> {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        pressed.animate().scaleX(PRESSED_SCALE).scaleY(PRESSED_SCALE).setDuration(ANIMATION_MILLIS).start();
                        break;
                    case MotionEvent.ACTION_UP:
                    // CANCEL is handled together with UP, so a press that is dragged away or taken
                    // over by a parent still returns the view to full size.
                    case MotionEvent.ACTION_CANCEL:
                        pressed.animate().scaleX(1f).scaleY(1f).setDuration(ANIMATION_MILLIS).start();
                        break;
                }
                return false;
            });
        }
    }

    public static boolean isNetworkConnected(Context context) {
        return com.fennotro.ViewUtils.isNetworkConnected(context);
    }

    public static boolean isEditTextFilled(EditText editText) {
        return com.fennotro.ViewUtils.isEditTextFilled(editText);
    }

    public static String getEditTextValue(EditText editText) {
        return com.fennotro.ViewUtils.getEditTextValue(editText);
    }

    public static String getTextViewValue(TextView textView) {
        return com.fennotro.ViewUtils.getTextViewValue(textView);
    }

    public static void putTextExtra(TextView textView, Intent intent, String key) {
        com.fennotro.ViewUtils.putTextExtra(textView, intent, key);
    }
}
