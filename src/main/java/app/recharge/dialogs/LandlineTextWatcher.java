/*
 * Watches a text field on the Landline screen. After each change, it clears the account number and
 * shows the account layout only when the operator id text is in circleCodes, hiding it otherwise.
 */
package app.recharge.dialogs;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.fennotro.ViewUtils;
import com.fennotro.recharge.Landline;

public final class LandlineTextWatcher implements TextWatcher {
    public final Landline activity;

    public LandlineTextWatcher(Landline activity) {
        this.activity = activity;
    }

    /**
     * Only afterTextChanged acts; the other two callbacks are required by TextWatcher and left
     * empty.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // The account number is cleared on every edit, so a value entered for an earlier choice is
        // not kept.
        activity.accountNumberInput.setText("");

        String operatorId = ViewUtils.getTextViewValue(activity.operatorIdText);
        if (activity.circleCodes.contains(operatorId)) {
            activity.accountLayout.setVisibility(View.VISIBLE);
        } else {
            activity.accountLayout.setVisibility(View.GONE);
        }
    }
}
