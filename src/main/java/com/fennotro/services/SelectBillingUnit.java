/*
 * Lets the user pick a billing unit from a list fetched from the server and hands the chosen
 * unit's code back to the calling activity. onCreate binds the views and sends a parameterless
 * request whose reply arrives later in navigateAfterLogin, which parses it into units and shows it
 * through populateList. Each change to the search text filters units by code or name and rebinds
 * the list. Tapping a row ends the activity with RESULT_OK and the code under "UnitID".
 */
package com.fennotro.services;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.LoginResultCallback;
import com.fennotro.data.ViewUtils;

import in.srplus.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class SelectBillingUnit extends AppCompatActivity implements LoginResultCallback {

    public SearchView searchView;
    public ListView unitList;
    public RelativeLayout emptyView;

    /**
     * Full, unfiltered list that the search filter reads from; it stays empty until the server
     * reply is parsed, so searches before then match nothing.
     */
    public ArrayList<UnitItem> units = new ArrayList<>();

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_billing_unit);

        getSupportActionBar().setTitle(R.string.select_billing_unit);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        searchView = (SearchView) findViewById(R.id.txtSearch);
        unitList = (ListView) findViewById(R.id.lvBillingUnit);
        emptyView = (RelativeLayout) findViewById(R.id.empty_view);

        // A tap anywhere on the search widget expands it, not just a tap on its icon.
        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                searchView.onActionViewExpanded();
            }
        });

        HashMap<String, String> data = new HashMap<>();

        // This activity is passed as the LoginResultCallback, so the reply comes back through
        // navigateAfterLogin below.
        new ApiRequestTask(this, this, ApiUrls.GET_BILLING_UNITS, data, SelectBillingUnit.this, Boolean.TRUE).sendRequest();

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public final boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public final boolean onQueryTextChange(String query) {
                // An empty query restores the full list; otherwise a unit matches when the query
                // appears, ignoring case, in its code or its name, so "01" matches code "BU01"
                // whatever its name.
                if (query.length() > 0) {
                    ArrayList<UnitItem> newUnitList = new ArrayList<>();
                    for (int i = 0; i < units.size(); i++) {
                        UnitItem unit = units.get(i);
                        if (unit.code.toLowerCase().contains(query.toLowerCase()) || unit.name.toLowerCase().contains(query.toLowerCase())) {
                            newUnitList.add(unit);
                        }
                    }
                    populateList(newUnitList);
                } else {
                    populateList(units);
                }
                return false;
            }
        });
    }

    /**
     * A new adapter is built on every call, including every keystroke; the empty view shows
     * whenever the list passed in has no items.
     */
    public final void populateList(ArrayList<UnitItem> units) {
        UnitAdapter unitAdapter = new UnitAdapter(this, units);
        unitList.setAdapter(unitAdapter);
        unitList.setEmptyView(emptyView);
    }

    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * On error nothing changes and the list keeps what it showed before. The reply must be a JSON
     * array of objects with string fields "bu" and "name".
     */
    @Override
    public final void navigateAfterLogin(String response, boolean isError) {
        if(!isError) {
            // Replaced rather than cleared, so a second reply does not append to the first.
            units = new ArrayList<>();
            try {
                JSONArray jsonArray = new JSONArray(response);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    String bu = jsonObject.getString("bu");
                    String name = jsonObject.getString("name");

                    UnitItem unit = new UnitItem(bu, name);
                    units.add(unit);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            populateList(units);
        }
    }

    public final class UnitItem {
        public final String code, name;

        public UnitItem(String code, String name) {
            this.code = code;
            this.name = name;
        }

        @Override
        public final String toString() {
            // The code alone is what an ArrayAdapter would display by default; getView below sets
            // both code and name itself.
            return code;
        }
    }

    public final class UnitAdapter extends ArrayAdapter<UnitItem> {
        public final Context context;
        public final int layoutId;
        public final ArrayList<UnitItem> items;

        public UnitAdapter(Context context, ArrayList<UnitItem> objects) {
            super(context, R.layout.billing_unit_view, objects);
            this.context = context;
            this.layoutId = R.layout.billing_unit_view;
            this.items = objects;
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(context);
            View view = inflater.inflate(layoutId, null);

            TextView txtCode = (TextView) view.findViewById(R.id.txt1);
            TextView txtName = (TextView) view.findViewById(R.id.txt2);

            final SelectBillingUnit.UnitItem item = items.get(position);

            txtCode.setText(item.code);
            txtName.setText(item.name);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    // The intent only carries the result data back to whichever activity started
                    // this one for a result.
                    Intent intent = new Intent(context, Service.class);
                    intent.putExtra("UnitID", item.code);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            });

            ViewUtils.applyClickEffect(view);
            return view;
        }
    }
}
