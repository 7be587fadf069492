/*
 * Handles a choice from the parameter popup menu. It re-parses the parameter's JSON data and finds
 * the entry whose "value" equals the clicked title. That entry's "name" is written into both the
 * visible parameter field and the tvParameterID view. An entry named "other" (in any case) instead
 * opens a numeric amount dialog, and CustomAmountListener handles its OK button. Exceptions are
 * logged.
 */
package com.fennotro.services;

import android.text.InputType;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.click.services.DialogCancelListener;

import in.srplus.R;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ParameterMenuListener implements PopupMenu.OnMenuItemClickListener {

    public final ParameterClickListener clickListener;

    public ParameterMenuListener(ParameterClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        try {
            View parameterView = clickListener.parameterView;
            Service1 serviceClass = clickListener.service;
            TextView parameterIdView = parameterView.findViewById(R.id.tvParameterID);
            String title = item.getTitle().toString();

            JSONArray jsonArray = new JSONArray();
            try {
                jsonArray = new JSONArray(clickListener.details.getData());
            } catch (Exception e) {
                e.printStackTrace();
            }

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                String value = jsonObject.getString("value");
                // Matching is by title text, so when two entries share a value the first one wins,
                // and the break stops the loop there.
                if (title.equals(value)) {
                    String name = jsonObject.getString("name");

                    // For "other", both fields stay unchanged until CustomAmountListener accepts a
                    // positive amount.
                    if (name.equalsIgnoreCase("other")) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(serviceClass);
                        builder.setTitle(R.string.amount);

                        EditText amountInput = new EditText(serviceClass);
                        amountInput.setHint(R.string.enter_amount);
                        // The number input type keeps the keyboard numeric, while the text itself
                        // is still parsed and checked in CustomAmountListener.
                        amountInput.setInputType(InputType.TYPE_CLASS_NUMBER);

                        builder.setView(amountInput, 50, 0, 50, 0);

                        builder.setPositiveButton(R.string.ok, new CustomAmountListener(this, amountInput, parameterIdView));
                        builder.setNegativeButton(R.string.cancel, new DialogCancelListener());
                        builder.show();

                    } else {
                        clickListener.parameterText.setText(name);
                        parameterIdView.setText(name);
                    }
                    break;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // False is returned on every path, including a successful match.
        return false;
    }
}
