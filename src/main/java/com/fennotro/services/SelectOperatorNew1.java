/*
 * Lets the user pick an operator for a service, either from a list passed in the launching intent
 * or from a list fetched from the server. onCreate finds the views and either shows the passed
 * list at once, or shows an empty grid and sends a request whose reply reaches navigateAfterLogin,
 * which parses the JSON into Operator objects and redraws. showOperators picks the adapter and
 * column layout from the service id and maxNameLength, so maxNameLength must be computed before it
 * is called. The search box filters the full operators list by name without replacing it. Tapping
 * an operator either returns the choice to the caller as a result or opens the next screen,
 * depending on changeOperator and whether a ServiceStatus was passed.
 */
package com.fennotro.services;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.LoginResultCallback;
import com.fennotro.data.Operator;
import com.fennotro.data.ServiceStatus;
import com.fennotro.data.ViewUtils;
import com.fennotro.recharge.DTHWrongRecharge;

import in.srplus.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectOperatorNew1 extends AppCompatActivity implements LoginResultCallback {

    public SearchView searchView;
    public GridView gridView;
    public RelativeLayout emptyView;
    /**
     * Full list from the intent or the server; search results are built as separate lists, so this
     * one is never narrowed.
     */
    public ArrayList<Operator> operators;
    /**
     * Stays null when the screen is opened with an OperatorList extra; a null value also makes a
     * tap in OperatorListAdapter return a result instead of starting a screen.
     */
    public ServiceStatus serviceStatus = null;
    /**
     * Length of the longest operator name in the full list; above 20 it switches the grid to a
     * single column. It is not recomputed for search results, so filtering keeps the same layout.
     */
    public int maxNameLength = 0;
    /**
     * Both flags keep false unless the intent carries isStateView, StateID and changeOperator
     * together.
     */
    public Boolean isStateView = false, changeOperator = false;

    /**
     * Receives the reply to the GET_OPERATORS request sent in onCreate; on error it does nothing.
     * A reply of exactly "1" is shown as a package-not-assigned toast instead of being parsed as
     * JSON.
     */
    @Override
    public void navigateAfterLogin(String response, boolean isError) {
        if (!isError) {
            if (response.equals("1")) {
                AppUtils.showToast(this, getResources().getString(R.string.package_not_assigned_please_contact_admin));
            } else {
                try {
                    operators = new ArrayList<>();
                    JSONArray jsonArray = new JSONArray(response);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        String OperatorID = jsonObject.getString("operator_id");
                        String OperatorName = jsonObject.getString("operator_name");
                        String ImageName = jsonObject.getString("icon");
                        // order_amount is optional; a missing value becomes an empty string, which
                        // ProviderGridAdapter later shows as 0.
                        String orderAmount = jsonObject.has("order_amount") ? jsonObject.getString("order_amount") : "";
                        Operator operator = new Operator(OperatorID, OperatorName, ImageName, orderAmount, null);
                        operators.add(operator);
                    }
                    // Must run before showOperators, which reads maxNameLength to choose the
                    // layout.
                    maxNameLength = computeMaxNameLength(operators);
                    showOperators(operators);
                    // With exactly one operator, its item view is built and clicked in code so the
                    // user skips the choice, and this screen then finishes.
                    if (gridView.getAdapter().getCount() == 1) {
                        gridView.getAdapter().getView(0, null, null).performClick();
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Counts characters with String.length and returns 0 for an empty list; for names "Airtel" (6)
     * and "Tata Play" (9) it returns 9.
     */
    public final int computeMaxNameLength(ArrayList<Operator> items) {
        int maxNameLength = 0;
        for (int i = 0; i < items.size(); i++) {
            Operator item = items.get(i);
            if (item.getOperator_name().length() > maxNameLength) {
                maxNameLength = item.getOperator_name().length();
            }
        }

        return maxNameLength;
    }

    /**
     * Builds a new adapter on every call, including on each search keystroke.
     */
    public final void showOperators(ArrayList<Operator> operators) {
        // Service 36 shows its operators in a two-column grid with order amounts
        if (serviceStatus != null && serviceStatus.getService_id().equals(String.valueOf(36))) {

            gridView.setNumColumns(2);
            ProviderGridAdapter operatorListAdapter = new ProviderGridAdapter(this, operators);
            gridView.setAdapter(operatorListAdapter);

        } else {

            int layoutID;
            // For example, a 21-character name gives one column with provider_view, while 20 or
            // fewer keep the column count set by the layout and use operator_view.
            if (maxNameLength > 20) {
                gridView.setNumColumns(1);
                layoutID = R.layout.provider_view;
            } else {
                layoutID = R.layout.operator_view;
            }
            OperatorListAdapter operatorListAdapter = new OperatorListAdapter(this, layoutID, operators);
            gridView.setAdapter(operatorListAdapter);
        }

        // The empty view shows whenever the adapter has no items, such as while the server reply
        // is pending or when a search matches nothing.
        gridView.setEmptyView(emptyView);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_operator_new1);
        getSupportActionBar().setTitle(R.string.select_operator);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        gridView = (GridView) findViewById(R.id.lvOperators);
        emptyView = (RelativeLayout) findViewById(R.id.empty_view);
        searchView = findViewById(R.id.txtSearch);
        CardView cvWrongRecharge = findViewById(R.id.cvWrongRecharge);
        cvWrongRecharge.setVisibility(View.GONE);

        Intent intent = getIntent();
        /* Show Operators */
        if (intent.hasExtra("OperatorList")) {
            // OperatorList takes priority over ServiceStatus, so in this branch no request is sent
            // and serviceStatus stays null.
            operators = (ArrayList<Operator>) intent.getSerializableExtra("OperatorList");
            maxNameLength = computeMaxNameLength(operators);
            showOperators(operators);
        } else if (intent.hasExtra("ServiceStatus")) {
            serviceStatus = (ServiceStatus) intent.getSerializableExtra("ServiceStatus");
            /* Get Operators */
            operators = new ArrayList<>();
            // Shows an empty grid, and so the empty view, until navigateAfterLogin fills it.
            showOperators(operators);
            HashMap<String, String> iParams = new HashMap<>();
            // The service id is sent after AES encryption through AppUtils.encryptAes.
            iParams.put("service_id", AppUtils.encryptAes(serviceStatus.getService_id()));
            if (intent.hasExtra("isStateView") && intent.hasExtra("StateID") && intent.hasExtra("changeOperator")) {
                isStateView = intent.getBooleanExtra("isStateView", false);
                changeOperator = intent.getBooleanExtra("changeOperator", false);
                // state_id is added only when isStateView is true; changeOperator is kept either
                // way and later decides where a tap goes.
                if (isStateView) {
                    iParams.put("state_id", AppUtils.encryptAes(intent.getStringExtra("StateID")));
                }
            }
            // This activity is passed as the callback, so the reply comes back through
            // navigateAfterLogin.
            ApiRequestTask operatorTask = new ApiRequestTask(SelectOperatorNew1.this, SelectOperatorNew1.this, ApiUrls.GET_OPERATORS, iParams, SelectOperatorNew1.this, true);
            operatorTask.sendRequest();
        }

        searchView.setOnClickListener(view -> searchView.onActionViewExpanded());

        /* Search Operators */
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                // Case-insensitive substring match over the full list, so the query "ai" matches
                // "Airtel"; an empty query restores the full list.
                if (query.length() > 0) {
                    ArrayList<Operator> searchResult = new ArrayList<>();
                    for (int i = 0; i < operators.size(); i++) {
                        Operator operator = operators.get(i);
                        if (operator.getOperator_name().toLowerCase().contains(query.toLowerCase())) {
                            searchResult.add(operator);
                        }
                    }
                    showOperators(searchResult);
                } else {
                    showOperators(operators);
                }
                // Returning false leaves SearchView's default handling of the text change in
                // place.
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
     * Adapter for every service except 36; its layout is chosen by showOperators and its tap can
     * either start a screen or return a result.
     */
    public final class OperatorListAdapter extends ArrayAdapter<Operator> {

        public final Context context;
        public final int layoutId;
        public final ArrayList<Operator> items;

        public OperatorListAdapter(Context context, int layoutId, ArrayList<Operator> items) {
            super(context, layoutId, items);
            this.context = context;
            this.layoutId = layoutId;
            this.items = items;
        }

        @SuppressLint("ViewHolder")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(context);
            @SuppressLint("ViewHolder") View view = inflater.inflate(layoutId, null);

            ImageView operator_image = view.findViewById(R.id.operator_image);
            TextView operatorView = view.findViewById(R.id.tvOperator);
            Operator item = items.get(position);
            operatorView.setText(item.getOperator_name());

            AppUtils.loadBannerImage(context, operator_image, item.getImage_name());
            view.setOnClickListener(v -> {
                Intent intent;
                // SelectState is the target only when both flags are true; otherwise Service1.
                if (isStateView && changeOperator) {
                    intent = new Intent(SelectOperatorNew1.this, SelectState.class);
                } else {
                    intent = new Intent(SelectOperatorNew1.this, Service1.class);
                }
                intent.putExtra("OperatorID", item.getOperator_id());
                intent.putExtra("OperatorName", item.getOperator_name());
                intent.putExtra("ServiceStatus", serviceStatus);
                // In change-operator mode, or when no ServiceStatus was passed, the intent is
                // handed back to the caller as the result and the target class is never started.
                // For example, SelectState opens this screen for result with changeOperator true
                // and reads OperatorID and OperatorName in onActivityResult.
                if (changeOperator || serviceStatus == null) {
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                } else {
                    startActivity(intent);
                }
            });

            ViewUtils.applyClickEffect(view);
            return view;
        }
    }


    /**
     * Two-column adapter used only for service 36; it always inflates operator_view_2, shows each
     * operator's order amount, and a tap always starts Service1 rather than returning a result.
     */
    public final class ProviderGridAdapter extends ArrayAdapter<Operator> {

        public final Context context;
        public final int layoutId;
        public final ArrayList<Operator> items;

        public ProviderGridAdapter(Context context, ArrayList<Operator> items) {
            super(context, R.layout.operator_view_2, items);
            this.context = context;
            this.layoutId = R.layout.operator_view_2;
            this.items = items;
        }

        @SuppressLint("ViewHolder")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(context);
            @SuppressLint("ViewHolder") View view = inflater.inflate(layoutId, null);

            ImageView operator_image = view.findViewById(R.id.operator_image);
            TextView operatorView = view.findViewById(R.id.tvOperator);
            @SuppressLint({"MissingInflatedId", "LocalSuppress"})
            TextView tvOrderAmount = view.findViewById(R.id.tvOrderAmount);

            Operator item = items.get(position);
            operatorView.setText(item.getOperator_name());
            BigDecimal amount;
            // Any value BigDecimal cannot parse, including the empty string from a missing
            // order_amount, is shown as 0.
            try {
                amount = new BigDecimal(item.getOrder_amount());
            } catch (Exception e) {
                amount = BigDecimal.ZERO;
            }
            // Stripping zeros turns "150.00" into "150" and "1.50" into "1.5"; toPlainString keeps
            // "100" from showing as "1E+2" after stripping.
            tvOrderAmount.setText(amount.stripTrailingZeros().toPlainString());
            AppUtils.loadBannerImage(context, operator_image, item.getImage_name());

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(SelectOperatorNew1.this, Service1.class);
                    intent.putExtra("OperatorID", item.getOperator_id());
                    intent.putExtra("OperatorName", item.getOperator_name());
                    intent.putExtra("ServiceStatus", serviceStatus);
                    startActivity(intent);
                }
            });

            ViewUtils.applyClickEffect(view);
            return view;
        }
    }

    /**
     * Takes a single View, the signature Android requires for click handlers named in layout XML;
     * the wrong-recharge card is hidden in onCreate.
     */
    public void onWrongRechargeClick(View v) {
        startActivity(new Intent(SelectOperatorNew1.this, DTHWrongRecharge.class));
    }
}
