/*
 * Positive-button handler of the custom-amount dialog opened by ServiceParameterMenuItemListener.
 * It checks the typed amount and copies it into the confirm screen's amount input through the menu
 * listener chain.
 */
package app.click.services;

import android.content.DialogInterface;
import android.widget.EditText;

import com.fennotro.ViewUtils;

import in.srplus.R;

public final class OtherAmountDialogOkListener implements DialogInterface.OnClickListener {
    public final ServiceParameterMenuItemListener menuItemListener;
    public final EditText amountField;

    public OtherAmountDialogOkListener(ServiceParameterMenuItemListener menuItemListener, EditText amountField) {
        this.menuItemListener = menuItemListener;
        this.amountField = amountField;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        String amt = ViewUtils.getEditTextValue(amountField);
        Double Amt;
        try {
            // Empty or non-numeric text becomes 0.0, so below it is rejected in the same way as
            // zero.
            Amt = Double.parseDouble(amt);
        } catch (Exception e) {
            Amt = 0.0;
        }
        // Only a value above zero is accepted. The original text is written, not the parsed
        // double, so "050" stays "050" rather than becoming "50.0". A rejected value instead gets
        // an error on the field and takes focus.
        if (Amt.compareTo(0.0) <= 0) {
            amountField.setError(menuItemListener.menuListener.confirm.getResources().getString(R.string.please_enter_amount));
            amountField.requestFocus();
        } else {
            menuItemListener.menuListener.confirm.amountInput.setText(amt);
        }
    }
}
