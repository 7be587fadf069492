/*
 * Dispatches a click on a service parameter field according to its extra_parameter code. Codes
 * "2", "3" and "5" open selection screens directly. Codes "4" and "6" first require a selected
 * operator and pass its id along. Each of these screens reports back to the service through
 * startActivityForResult with its own request code: 9999, 7777, 8888, 5555 or 1111. Any code
 * without its own branch shows a popup menu built from the parameter's JSON data, and
 * ParameterMenuListener handles the choice. The fields are read through this instance by
 * ParameterMenuListener and, in turn, CustomAmountListener.
 */
package com.fennotro.services;

import forms.FormUtils;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;

import androidx.navigation.SettingsRequest;

import com.fennotro.ViewUtils;
import com.fennotro.data.AppUtils;

import in.srplus.R;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ParameterClickListener implements View.OnClickListener {

    public final Service1 service;
    public final ServiceParametersDetails details;
    public final EditText parameterText;
    public final View parameterView;

    public ParameterClickListener(Service1 service, ServiceParametersDetails details, EditText parameterText, View parameterView) {
        this.service = service;
        this.details = details;
        this.parameterText = parameterText;
        this.parameterView = parameterView;
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        int requestCode;
        if (details.getExtra_parameter().equals("1")) {
            // Code "1" starts no activity here; it builds a SettingsRequest with 11 and the
            // service in its other three arguments, then calls w().
            SettingsRequest callNavController = new SettingsRequest(service, 11, service, service);
            callNavController.w();
        } else if (details.getExtra_parameter().equals("2")) {
            intent = new Intent(service, SelectBillingUnit.class);
            requestCode = 9999;
            service.startActivityForResult(intent, requestCode);
        } else if (details.getExtra_parameter().equals("4")) {
            // Set-top-box and OTT selection both depend on the operator, so they refuse to open
            // while the operator id is "" or "0".
            if (FormUtils.textEquals(service.operatorIdView, "") || FormUtils.textEquals(service.operatorIdView, "0")) {
                // Please select an Operator.
                AppUtils.showToast(service, service.getResources().getString(R.string.please_select_operator));
            } else {
                intent = new Intent(service, SelectSetTopBox.class);
                ViewUtils.putTextExtra(service.operatorIdView, intent, "OperatorID");
                requestCode = 7777;
                service.startActivityForResult(intent, requestCode);
            }
        } else if (details.getExtra_parameter().equals("3")) {
            intent = new Intent(service, SelectVIPNumber.class);
            requestCode = 8888;
            service.startActivityForResult(intent, requestCode);
        } else if (details.getExtra_parameter().equals("5")) {
            intent = new Intent(service, SelectDTHBoxPackage.class);
            // The service's dthBoxPackages value travels as the "PackageList" extra so the package
            // screen can list it.
            intent.putExtra("PackageList", service.dthBoxPackages);
            requestCode = 5555;
            service.startActivityForResult(intent, requestCode);
        } else if (details.getExtra_parameter().equals("6")) {
            if (FormUtils.textEquals(service.operatorIdView, "") || FormUtils.textEquals(service.operatorIdView, "0")) {
                // Please select an Operator.
                AppUtils.showToast(service, service.getResources().getString(R.string.please_select_operator));
            } else {
                intent = new Intent(service, SelectOTTPlan.class);
                ViewUtils.putTextExtra(service.operatorIdView, intent, "OperatorID");
                requestCode = 1111;
                service.startActivityForResult(intent, requestCode);
            }
        } else {
            try {
                // An empty data string shows no menu at all. The outer try also catches a null
                // data string or a failing entry and only logs it.
                if (details.getData().length() > 0) {
                    PopupMenu popupMenu = new PopupMenu(service, parameterText);

                    // Starting from an empty array means malformed JSON yields an empty menu
                    // instead of aborting here.
                    JSONArray jsonArray = new JSONArray();
                    try {
                        jsonArray = new JSONArray(details.getData());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Each entry's "value" becomes a menu title, with group, id and order all set
                    // to its index. For example, [{"name":"A","value":"Alpha"}] yields a single
                    // item "Alpha" with id 0.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        String value = jsonObject.getString("value");
                        popupMenu.getMenu().add(i, i, i, value);
                    }

                    // The menu listener re-parses the same data and maps the clicked title back to
                    // a name; it does not use the item id.
                    popupMenu.setOnMenuItemClickListener(new ParameterMenuListener(this));
                    popupMenu.show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
