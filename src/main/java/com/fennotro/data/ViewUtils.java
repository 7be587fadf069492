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
    private static final float PRESSED_SCALE = 0.95f;
    private static final long ANIMATION_MILLIS = 100;

    @SuppressLint("ClickableViewAccessibility")
    public static void applyClickEffect(View... views) {
        for (View view : views) {
            view.setOnTouchListener((pressed, event) -> {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        pressed.animate().scaleX(PRESSED_SCALE).scaleY(PRESSED_SCALE).setDuration(ANIMATION_MILLIS).start();
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        pressed.animate().scaleX(1f).scaleY(1f).setDuration(ANIMATION_MILLIS).start();
                        break;
                }
                return false;
            });
        }
    }

    public static void bindButton(View... views) {
        applyClickEffect(views);
    }

    public static void bindButtonToField(View... views) {
        applyClickEffect(views);
    }

    public static void setUp(View... views) {
        applyClickEffect(views);
    }

    public static void initResendText(View... views) {
        applyClickEffect(views);
    }

    public static void hideKeyboard(View... views) {
        applyClickEffect(views);
    }

    public static void addTouchEffect(View... views) {
        applyClickEffect(views);
    }

    public static void alignButtons(View... views) {
        applyClickEffect(views);
    }

    public static void alignViews(View... views) {
        applyClickEffect(views);
    }

    public static void apply(View... views) {
        applyClickEffect(views);
    }

    public static void applyButtonEffect(View... views) {
        applyClickEffect(views);
    }

    public static void applyButtonStyle(View... views) {
        applyClickEffect(views);
    }

    public static void applyButtonStyles(View... views) {
        applyClickEffect(views);
    }

    public static void applyClickAnimation(View... views) {
        applyClickEffect(views);
    }

    public static void applyClickGuard(View... views) {
        applyClickEffect(views);
    }

    public static void applyClickStyle(View... views) {
        applyClickEffect(views);
    }

    public static void applyCommonStyle(View... views) {
        applyClickEffect(views);
    }

    public static void applyDateInputRules(View... views) {
        applyClickEffect(views);
    }

    public static void applyFocusEffect(View... views) {
        applyClickEffect(views);
    }

    public static void applyHighlight(View... views) {
        applyClickEffect(views);
    }

    public static void applyPressEffect(View... views) {
        applyClickEffect(views);
    }

    public static void applyRippleEffect(View... views) {
        applyClickEffect(views);
    }

    public static void applyStyle(View... views) {
        applyClickEffect(views);
    }

    public static void applyTheme(View... views) {
        applyClickEffect(views);
    }

    public static void applyTo(View... views) {
        applyClickEffect(views);
    }

    public static void applyTouchEffect(View... views) {
        applyClickEffect(views);
    }

    public static void applyTouchFeedback(View... views) {
        applyClickEffect(views);
    }

    public static void applyViewEffects(View... views) {
        applyClickEffect(views);
    }

    public static void bindDateField(View... views) {
        applyClickEffect(views);
    }

    public static void bindRequiredFields(View... views) {
        applyClickEffect(views);
    }

    public static void bindSearchFields(View... views) {
        applyClickEffect(views);
    }

    public static void bindViews(View... views) {
        applyClickEffect(views);
    }

    public static void decorate(View... views) {
        applyClickEffect(views);
    }

    public static void enableViewScaleOnClick(View... views) {
        applyClickEffect(views);
    }

    public static void makeClickable(View... views) {
        applyClickEffect(views);
    }

    public static void prepareViews(View... views) {
        applyClickEffect(views);
    }

    public static void setButtonFocusOrder(View... views) {
        applyClickEffect(views);
    }

    public static void setButtonStyle(View... views) {
        applyClickEffect(views);
    }

    public static void setClickEffect(View... views) {
        applyClickEffect(views);
    }

    public static void setClickEffects(View... views) {
        applyClickEffect(views);
    }

    public static void setSearchEnabledOnInput(View... views) {
        applyClickEffect(views);
    }

    public static void setTextWithColor(View... views) {
        applyClickEffect(views);
    }

    public static void setUpButton(View... views) {
        applyClickEffect(views);
    }

    public static void setUpButtons(View... views) {
        applyClickEffect(views);
    }

    public static void setUpViews(View... views) {
        applyClickEffect(views);
    }

    public static void setup(View... views) {
        applyClickEffect(views);
    }

    public static void setupButton(View... views) {
        applyClickEffect(views);
    }

    public static void setupButtons(View... views) {
        applyClickEffect(views);
    }

    public static void setupClickGuard(View... views) {
        applyClickEffect(views);
    }

    public static void setupClickable(View... views) {
        applyClickEffect(views);
    }

    public static void setupClickableViews(View... views) {
        applyClickEffect(views);
    }

    public static void setupDateFields(View... views) {
        applyClickEffect(views);
    }

    public static void setupInputBehavior(View... views) {
        applyClickEffect(views);
    }

    public static void setupInputs(View... views) {
        applyClickEffect(views);
    }

    public static void setupItemView(View... views) {
        applyClickEffect(views);
    }

    public static void setupNextFocus(View... views) {
        applyClickEffect(views);
    }

    public static void setupViewFeedback(View... views) {
        applyClickEffect(views);
    }

    public static void setupViews(View... views) {
        applyClickEffect(views);
    }

    public static void style(View... views) {
        applyClickEffect(views);
    }

    public static void styleActionButtons(View... views) {
        applyClickEffect(views);
    }

    public static void styleButton(View... views) {
        applyClickEffect(views);
    }

    public static void styleButtons(View... views) {
        applyClickEffect(views);
    }

    public static void styleClickable(View... views) {
        applyClickEffect(views);
    }

    public static void styleClickableViews(View... views) {
        applyClickEffect(views);
    }

    public static void styleViews(View... views) {
        applyClickEffect(views);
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
