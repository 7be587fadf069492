/*
 * A stateless touch listener that lets an EditText take focus and cursor taps without raising the
 * system keyboard. It casts the view, so it must only be attached to an EditText.
 */
package com.fennotro.money_transfer.dmt.instant_pay;

import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

/**
 * Keeps the system keyboard hidden when the mobile number field is touched, so only the in-app keyboard is used.
 */
public final class MobileInputTouchListener implements View.OnTouchListener {
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // The input type is TYPE_NULL only while the touch is dispatched, so focus moves without
        // the system keyboard appearing. The cursor then goes to the end so in-app keys append.
        EditText field = (EditText) view;
        int inType = field.getInputType();
        field.setInputType(InputType.TYPE_NULL);
        field.onTouchEvent(motionEvent);
        field.setInputType(inType);
        field.setSelection(field.getText().length());
        // Returning true consumes the event. The field has already handled it through the direct
        // onTouchEvent call, so it is not dispatched twice.
        return true;
    }
}
