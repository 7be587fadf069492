/*
 * Stand-in for otpview's OtpView (com.mukesh:otpview is not served on Maven Central): a plain
 * edit text that calls its completion listener once the text reaches the field's maxLength.
 */
package com.mukesh;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import otp.OtpCompletionListener;

public class OtpView extends AppCompatEditText {

    private OtpCompletionListener otpCompletionListener;

    public OtpView(Context context) {
        super(context);
        watchLength();
    }

    public OtpView(Context context, AttributeSet attrs) {
        super(context, attrs);
        watchLength();
    }

    public void setOtpCompletionListener(OtpCompletionListener otpCompletionListener) {
        this.otpCompletionListener = otpCompletionListener;
    }

    private void watchLength() {
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Without a maxLength the count stays -1, so the listener never fires; the library
                // counts to its itemCount instead.
                int itemCount = -1;
                for (InputFilter filter : getFilters()) {
                    if (filter instanceof InputFilter.LengthFilter) {
                        itemCount = ((InputFilter.LengthFilter) filter).getMax();
                    }
                }
                if (otpCompletionListener != null && s.length() == itemCount) {
                    otpCompletionListener.onOtpCompleted();
                }
            }
        });
    }
}
