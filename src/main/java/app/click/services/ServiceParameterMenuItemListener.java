/*
 * Handles a choice from the popup built by ServiceParameterMenuListener. It parses the parameter
 * JSON again and finds the first entry whose "value" equals the chosen title. That entry's "name"
 * is then written into the confirm screen's amount input. If the name is "other", in any letter
 * case, a dialog for a custom amount opens instead, and OtherAmountDialogOkListener checks what is
 * typed there.
 */
package app.click.services;

import android.text.InputType;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.PopupMenu;

import androidx.appcompat.app.AlertDialog;

import in.srplus.R;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ServiceParameterMenuItemListener implements PopupMenu.OnMenuItemClickListener {
    public final ServiceParameterMenuListener menuListener;

    public ServiceParameterMenuItemListener(ServiceParameterMenuListener menuListener) {
        this.menuListener = menuListener;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem item) {
        try {
            String selected = item.getTitle().toString();
            JSONArray jsonData = new JSONArray();
            // If the data does not parse, the array stays empty, the loop finds nothing and the
            // choice has no effect.
            try {
                jsonData = new JSONArray(menuListener.details.getData());
            } catch (Exception e) {
                e.printStackTrace();
            }
            for (int i = 0; i < jsonData.length(); i++) {
                JSONObject jsonObject = jsonData.getJSONObject(i);
                // Entries are matched by their display text, so when two entries share the same
                // value the first one in the array wins.
                if (selected.equals(jsonObject.getString("value"))) {
                    String name = jsonObject.getString("name");
                    if (name.equalsIgnoreCase("other")) {
                        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(menuListener.confirm);
                        dialogBuilder.setTitle(R.string.amount);
                        final EditText amount = new EditText(menuListener.confirm);
                        amount.setHint(R.string.enter_amount);
                        // Number input limits the keyboard to digits, with no sign or decimal
                        // point. The 50-pixel left and right insets pad the field inside the
                        // dialog.
                        amount.setInputType(InputType.TYPE_CLASS_NUMBER);
                        dialogBuilder.setView(amount, 50, 0, 50, 0);
                        dialogBuilder.setPositiveButton(R.string.ok, new OtherAmountDialogOkListener(this, amount));
                        dialogBuilder.setNegativeButton(R.string.cancel, new DialogCancelListener());
                        dialogBuilder.show();
                    } else {
                        menuListener.confirm.amountInput.setText(name);
                    }
                    // Stopping at the first match means later entries with the same value are
                    // never looked at.
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returning false reports the click as not consumed; the selection work above is already
        // done by then.
        return false;
    }
}
