/*
 * Shows operators in a grid and either returns the chosen one to the caller or opens the next
 * screen with it. It runs in one of two modes: the caller passes a ready "OperatorList", or passes
 * ServiceID and ServiceName, in which case the operators are fetched from the server and arrive in
 * navigateAfterLogin. The longest operator name decides the layout, and each search change
 * rebuilds the grid from a name-filtered copy of operators. In fetch mode a reply with exactly one
 * operator is selected automatically. The click handler decides between setResult/finish and
 * startActivity using changeOperator, isStateView and whether serviceId is set.
 */
package com.fennotro.services;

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
import com.fennotro.data.ViewUtils;
import com.fennotro.recharge.DTHWrongRecharge;
import com.fennotro.recharge.SelectCircle;

import in.srplus.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectOperatorNew extends AppCompatActivity implements LoginResultCallback {

    public SearchView searchView;
    public RelativeLayout emptyView;
    /**
     * serviceId stays null in list mode; the click handler uses that to return a result instead of
     * starting Service.
     */
    public String serviceId = null, stateId = null;
    public GridView operatorGrid;
    public ArrayList<Operator> operators;
    /**
     * changeOperator makes a click always return a result; together with isStateView it makes the
     * result intent point at SelectCircle.
     */
    public Boolean changeOperator = false, isStateView = false;
    /**
     * maxNameLength must be set before populateGrid runs, because populateGrid reads it to choose
     * the row layout.
     */
    public int serviceName = -1, maxNameLength = 0;
    /**
     * Default to empty strings so the forwarded extras are never null when the caller did not
     * supply both.
     */
    public String number = "", amount = "";

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_operator_new);

        getSupportActionBar().setTitle(R.string.select_operator);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        operatorGrid = (GridView) findViewById(R.id.lvOperators);
        emptyView = (RelativeLayout) findViewById(R.id.empty_view);
        searchView = (SearchView) findViewById(R.id.txtSearch);
        CardView cvWrongRecharge = (CardView) findViewById(R.id.cvWrongRecharge);
        // The wrong-recharge card is always hidden on this screen, so onWrongRechargeClick has no
        // visible trigger here.
        cvWrongRecharge.setVisibility(View.GONE);

        Intent intent = getIntent();
        if (intent.hasExtra("OperatorList")) {
            operators = (ArrayList<Operator>) intent.getSerializableExtra("OperatorList");
            maxNameLength = computeMaxNameLength(operators);
            populateGrid(operators);

            // With 10 or fewer operators the search box is hidden; 11 keeps it visible.
            if (operators.size() <= 10) {
                searchView.setVisibility(View.GONE);
            }

            if (intent.hasExtra("changeOperator")) {
                changeOperator = intent.getBooleanExtra("changeOperator", changeOperator);
            }
        } else if (intent.hasExtra("ServiceID") && intent.hasExtra("ServiceName")) {
            serviceId = intent.getStringExtra("ServiceID");
            serviceName = intent.getIntExtra("ServiceName", -1);
            operators = new ArrayList<>();

            // Binding an empty list right away makes the empty view show while the request is
            // pending.
            populateGrid(operators);

            if (intent.hasExtra("isStateView")) {
                isStateView = intent.getBooleanExtra("isStateView", isStateView);
            }

            if (intent.hasExtra("StateID")) {
                stateId = intent.getStringExtra("StateID");
            }

            if (intent.hasExtra("changeOperator")) {
                changeOperator = intent.getBooleanExtra("changeOperator", changeOperator);
            }

            HashMap<String, String> data = new HashMap<>();
            data.put("service_id", AppUtils.encryptAes(serviceId));
            // state_id is only sent when the state view is on and a StateID extra was given;
            // otherwise only service_id is sent.
            if (isStateView) {
                if(stateId != null) {
                    data.put("state_id", AppUtils.encryptAes(stateId));
                }
            }

            new ApiRequestTask(this, this, ApiUrls.GET_OPERATORS, data, SelectOperatorNew.this, Boolean.TRUE).sendRequest();

            // Both extras must be present; if only one is, both keep their empty defaults.
            if (intent.hasExtra("Number") && intent.hasExtra("Amount")) {
                number = intent.getStringExtra("Number");
                amount = intent.getStringExtra("Amount");
            }
        }

        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                searchView.onActionViewExpanded();
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public final boolean onQueryTextSubmit(String newText) {
                return false;
            }

            @Override
            public final boolean onQueryTextChange(String newText) {
                // Filters the current operators field, which in fetch mode is the list from the
                // latest reply.
                if(newText.length() > 0) {
                    ArrayList<Operator> newOperatorList = new ArrayList<>();
                    for (int i = 0; i < operators.size(); i++) {
                        Operator o = operators.get(i);
                        if (o.getOperator_name().toLowerCase().contains(newText.toLowerCase())) {
                            newOperatorList.add(o);
                        }
                    }
                    populateGrid(newOperatorList);
                } else {
                    populateGrid(operators);
                }
                return false;
            }
        });
    }

    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Returns the length of the longest operator name, or 0 for an empty list; e.g. names of 8 and
     * 24 characters give 24.
     */
    public final int computeMaxNameLength(ArrayList<Operator> operators) {
        int maxNameLength = 0;
        for(int i = 0; i < operators.size(); i++) {
            Operator o = operators.get(i);
            if (o.getOperator_name().length() > maxNameLength) {
                maxNameLength = o.getOperator_name().length();
            }
        }
        return maxNameLength;
    }

    /**
     * Above 20 characters the grid switches to one column and the provider_view row; at 20 or less
     * the layout's own column count and operator_view are used. Because maxNameLength comes from
     * the full list, filtering never changes the layout, and once set to one column the grid is
     * not set back here.
     */
    public final void populateGrid(ArrayList<Operator> operatorArrayList) {
        int resourcesId = R.layout.operator_view;
        if(maxNameLength > 20) {
            operatorGrid.setNumColumns(1);
            resourcesId = R.layout.provider_view;
        }
        OperatorAdapter adapter = new OperatorAdapter(this, resourcesId, operatorArrayList);
        operatorGrid.setAdapter(adapter);
        operatorGrid.setEmptyView(emptyView);
    }

    public void onWrongRechargeClick(View view) {
        Intent intent = new Intent(this, DTHWrongRecharge.class);
        startActivity(intent);
    }

    public final class OperatorAdapter extends ArrayAdapter<Operator> {

        public final Context context;
        public final ArrayList<Operator> items;
        public final int layoutId;

        /**
         * The row layout is chosen by populateGrid, so each adapter instance inflates either
         * operator_view or provider_view.
         */
        public OperatorAdapter(Context context, int resourceId, ArrayList<Operator> data) {
            super(context, resourceId, data);
            this.context = context;
            this.layoutId = resourceId;
            this.items = data;
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(context);
            View view = inflater.inflate(layoutId, null);

            ImageView operatorImage = (ImageView) view.findViewById(R.id.operator_image);
            TextView operatorView =  (TextView) view.findViewById(R.id.tvOperator);

            final Operator Operator = items.get(position);

            operatorView.setText(Operator.getOperator_name());
            AppUtils.loadBannerImage(context, operatorImage, Operator.getImage_name());

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v){
                    Intent intent;
                    // SelectCircle is the target only when both flags are set; in every other case
                    // the intent points at Service.
                    if(isStateView && changeOperator) {
                        intent = new Intent(SelectOperatorNew.this, SelectCircle.class);
                    } else {
                        intent = new Intent(SelectOperatorNew.this, Service.class);
                    }
                    intent.putExtra("OperatorID", Operator.getOperator_id());
                    intent.putExtra("OperatorName", Operator.getOperator_name());
                    // Without changeOperator and with a service, the next screen is started and
                    // this one stays open; in list mode, or with changeOperator, the intent is
                    // returned as the result instead.
                    if(!changeOperator) {
                        if (serviceId != null) {
                            intent.putExtra("ServiceID", serviceId);
                            intent.putExtra("ServiceName", serviceName);
                            // Service 23 also passes on the number and amount
                            if (serviceId.equals(String.valueOf(23))) {
                                intent.putExtra("Number", number);
                                intent.putExtra("Amount", amount);
                            }
                            // This activity is not finished here, so going back from the started
                            // screen returns to this grid, except after the automatic selection
                            // below.
                            startActivity(intent);
                        } else {
                            setResult(RESULT_OK, intent);
                            finish();
                        }
                    } else {
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                }
            });
            ViewUtils.applyClickEffect(view);
            return view;
        }
    }

    /**
     * A plain reply of "1" means the user has no package assigned and only shows a toast; any
     * other reply must be a JSON array of objects with "operator_id", "operator_name" and "icon".
     */
    @Override
    public final void navigateAfterLogin(String response, boolean isError) {
        if(!isError) {
            if (response.equals("1")) {
                AppUtils.showToast(SelectOperatorNew.this, getResources().getString(R.string.package_not_assigned_please_contact_admin));
            } else {
                try {
                    // Replaced rather than appended to, so the search filter only sees this
                    // reply's operators.
                    operators = new ArrayList<>();

                    JSONArray transactions = new JSONArray(response);
                    for (int i = 0; i < transactions.length(); i++) {
                        JSONObject jsonObject = transactions.getJSONObject(i);

                        String operator_id = jsonObject.getString("operator_id");
                        String operator_name = jsonObject.getString("operator_name");
                        String image_name = jsonObject.getString("icon");

                        // The fourth Operator field is not sent by this endpoint and is left null.
                        Operator operator = new Operator(operator_id, operator_name, image_name, null);
                        operators.add(operator);
                    }

                    // Same order as list mode: measure names first so populateGrid picks the right
                    // layout, then decide whether search is shown.
                    maxNameLength = computeMaxNameLength(operators);
                    populateGrid(operators);

                    if (operators.size() <= 10) {
                        searchView.setVisibility(View.GONE);
                    }

                    // With exactly one operator, a row view is built and its click listener run
                    // directly, which starts the next screen or sets the result, and then this
                    // screen is closed.
                    if (operatorGrid.getAdapter().getCount() == 1) {
                        View view = operatorGrid.getAdapter().getView(0, null, null);
                        view.performClick();
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
