/*
 * Opens a popup menu anchored to the amount input of ServiceConfirm, listing the "value" of each
 * entry in the parameter details' JSON array. A choice is handled by
 * ServiceParameterMenuItemListener, which reads the same JSON again.
 */
package app.click.services;

import android.view.Menu;
import android.view.View;
import android.widget.PopupMenu;

import com.fennotro.services.ServiceConfirm;
import com.fennotro.services.ServiceParametersDetails;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ServiceParameterMenuListener implements View.OnClickListener {
    public final ServiceConfirm confirm;
    public final ServiceParametersDetails details;

    public ServiceParameterMenuListener(ServiceConfirm confirm, ServiceParametersDetails details) {
        this.confirm = confirm;
        this.details = details;
    }

    @Override
    public final void onClick(View view) {
        try {
            // Empty data shows no popup at all.
            if (details.getData().length() > 0) {
                PopupMenu popup = new PopupMenu(confirm, confirm.amountInput);
                JSONArray jsonData = new JSONArray();
                try {
                    // Text that is not a JSON array leaves the array empty, and the popup is then
                    // shown with no items.
                    jsonData = new JSONArray(details.getData());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                for (int i = 0; i < jsonData.length(); i++) {
                    JSONObject jsonObject = jsonData.getJSONObject(i);
                    Menu menu = popup.getMenu();
                    // Group, id and order all equal the index, so items keep the JSON order. Only
                    // the title is used later to find the matching entry.
                    menu.add(i, i, i, jsonObject.getString("value"));
                }
                popup.setOnMenuItemClickListener(new ServiceParameterMenuItemListener(this));
                popup.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
