/*
 * Lets the user pick an electricity provider and returns it to the caller. The list comes either
 * from the "OperatorList" intent extra or from a JSON reply parsed in navigateAfterLogin; both
 * paths store it in providers and display it through showProviders. The search box filters that
 * stored list by name on every text change. Tapping a row puts the provider's id, name, parameter
 * and data list into a RESULT_OK intent and finishes.
 */
package com.fennotro.recharge;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.fennotro.data.AppUtils;
import com.fennotro.data.ElectricityProvider;
import com.fennotro.data.LoginResultCallback;
import com.fennotro.data.ViewUtils;

import in.srplus.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectProvider extends AppCompatActivity implements LoginResultCallback {

    public ListView listView;
    /**
     * The full, unfiltered list. Search results are built from it, and an empty query shows it
     * again.
     */
    public ArrayList<ElectricityProvider> providers;
    public SearchView searchView;
    public RelativeLayout emptyView;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_provider);

        getSupportActionBar().setTitle(R.string.select_provider);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        listView = (ListView) findViewById(R.id.lvOperators);
        searchView = (SearchView)findViewById(R.id.txtSearch);
        emptyView = (RelativeLayout) findViewById(R.id.empty_view);

        Intent intent = getIntent();
        if(intent.hasExtra("OperatorList")) {
            // A list passed in the intent is shown at once without a request.
            providers = (ArrayList<ElectricityProvider>) intent.getSerializableExtra("OperatorList");
            showProviders(providers);
        }

        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchView.onActionViewExpanded();
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Matching is a case-insensitive substring test on the operator name, so "mah"
                // matches "Maharashtra". Each change builds a new filtered list and a new adapter.
                if(newText.length() > 0) {
                    ArrayList<ElectricityProvider> handlerProviders = new ArrayList<>();
                    for (int i = 0; i < providers.size(); i++) {
                        ElectricityProvider provider = providers.get(i);
                        String operator_name = provider.getOperator_name();
                        if (operator_name.toLowerCase().contains(newText.toLowerCase())) {
                            handlerProviders.add(provider);
                        }
                    }
                    showProviders(handlerProviders);
                } else {
                    showProviders(providers);
                }
                // Returning false leaves SearchView's default handling of the text in place.
                return false;
            }
        });
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * A new adapter is made on every call rather than updating the old one. The empty view is set
     * again, so a filter with no matches shows empty_view.
     */
    public final void showProviders(ArrayList<ElectricityProvider> providers) {
        ProviderAdapter providerAdapter = new ProviderAdapter(this, providers);
        listView.setAdapter(providerAdapter);
        listView.setEmptyView(emptyView);
    }

    @Override
    public void navigateAfterLogin(String response, boolean isError) {
        if (!isError) {
            // A reply of exactly "1" is shown as a package-not-assigned toast, and the list is
            // left unchanged.
            if (response.equals("1")) {
                AppUtils.showToast(this, getResources().getString(R.string.package_not_assigned_please_contact_admin));
            } else {
                try {
                    // providers is replaced before parsing, so a JSON error part way through
                    // leaves only the entries read so far, and those are still shown.
                    providers = new ArrayList<>();
                    JSONArray jsonArray = new JSONArray(response);

                    for (int index = 0; index < jsonArray.length(); index++) {
                        JSONObject object = jsonArray.getJSONObject(index);
                        String operator_id = object.getString("operator_id");
                        String operator_name = object.getString("operator_name");
                        String image_name = object.getString("icon");
                        String isJio = object.getString("validator2");
                        String data = object.getString("data");

                        // The literal text "null" for validator2 is stored as "0".
                        if (isJio.equals("null") || isJio.equals(null)) {
                            isJio = "0";
                        }
                        ArrayList<String> data_list = new ArrayList<>();
                        // data is split on commas into the provider's data list: "a,b" gives [a,
                        // b], "a" gives [a], and "" or "null" gives an empty list.
                        if (!data.equals("") && !data.equalsIgnoreCase("null")) {
                            if (data.contains(",")) {
                                String[] strings = data.split(",");
                                for (int i = 0; i < strings.length; i++) {
                                    data_list.add(strings[i]);
                                }
                            } else {
                                data_list.add(data);
                            }
                        }
                        ElectricityProvider electricityProvider = new ElectricityProvider(operator_id, operator_name, image_name, null, isJio, data_list);
                        // A provider whose id equals ElectricityProvider.MSEDCL is put at the top;
                        // if several match, the later one ends up first.
                        if(operator_id.equals(ElectricityProvider.MSEDCL)) {
                            providers.add(0, electricityProvider);
                        } else {
                            providers.add(electricityProvider);
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                showProviders(providers);
            }
        }
    }

    public final class ProviderAdapter extends ArrayAdapter<ElectricityProvider> {

        public final Context context;
        public final int layoutResourceId;
        public final ArrayList<ElectricityProvider> items;

        public ProviderAdapter(Context context, ArrayList<ElectricityProvider> items) {
            super(context, R.layout.provider_view, items);
            this.context = context;
            this.layoutResourceId = R.layout.provider_view;
            this.items = items;
        }

        @Override
        public View getView(final int p, View cnvtView, ViewGroup prnt) {
            // A new row is inflated for each position instead of reusing convertView.
            View rowView = LayoutInflater.from(context).inflate(layoutResourceId, null);
            ImageView operator_image = rowView.findViewById(R.id.operator_image);
            TextView tvOperator = rowView.findViewById(R.id.tvOperator);

            final ElectricityProvider provider = items.get(p);

            tvOperator.setText(provider.getOperator_name());
            AppUtils.loadBannerImage(context, operator_image, provider.getImage_name());

            rowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The Electricity class only labels the returned intent. Providers built in
                    // navigateAfterLogin pass null as the electricity parameter, so that extra is
                    // null for them.
                    Intent intent = new Intent(SelectProvider.this, Electricity.class);
                    intent.putExtra("OperatorID", provider.getOperator_id());
                    intent.putExtra("OperatorName", provider.getOperator_name());
                    intent.putExtra("ElectricityParameter", provider.getElectricity_parameter());
                    intent.putExtra("DataList", provider.getData_list());
                    setResult(RESULT_OK, intent);
                    finish();
                }
            });

            ViewUtils.applyClickEffect(rowView);

            return rowView;
        }
    }
}
