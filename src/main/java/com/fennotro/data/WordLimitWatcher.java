/*
 * Caps an edit text at thirty whitespace-separated words. Before each change, it locks the field's
 * current length if a pure insertion would add to text that already holds 30 words. Otherwise it
 * clears the lock. After each change, any text over 30 words is cut back to its first 30, joined
 * by single spaces.
 */
package com.fennotro.data;

import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.widget.EditText;

import com.google.android.material.textfield.TextInputEditText;
import com.fennotro.ViewUtils;

public final class WordLimitWatcher implements TextWatcher {

    public final EditText editText;

    public WordLimitWatcher(TextInputEditText editText) {
        this.editText = editText;
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {

        String password = ViewUtils.getEditTextValue(editText);

        // Splitting an empty string still yields one element, so empty text is counted as zero
        // words here.
        int wordCount = password.isEmpty() ? 0 : password.split("\\s+").length;

        // Block further insertions once the 30-word limit is reached
        if (count == 0 && wordCount >= 30) {
            int currentLength = editText.getText().length();
            // A length filter at the current length stops any growth but still allows deletions
            // and same-length replacements.
            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(currentLength)});
        } else {
            // Clears every filter on the field, including any set elsewhere, so typing resumes
            // once words are removed.
            editText.setFilters(new InputFilter[]{});
        }
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {

        String[] words = editText.getText().toString().trim().split("\\s+");

        // Trim the text down to its first 30 words
        if (words.length > 30) {
            String password = "";
            for (int i = 0; i < 30; i++) {
                if (!password.equals("")) {
                    password = password.concat(" ");
                }
                password = new StringBuilder(password).append(words[i]).toString();
            }
            // setText fires this watcher again, and the second pass sees exactly 30 words, so the
            // trimming stops there.
            editText.setText(password);
        }
    }

    @Override
    public final void afterTextChanged(Editable editable) {
    }
}
