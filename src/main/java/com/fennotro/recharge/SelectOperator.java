/*
 * onCreate sets serviceType and returnResult from the extras, then either shows a given operator
 * list or shows an empty grid and fetches one, which navigateAfterLogin puts into operators.
 * operators always holds the full list, and the search listener filters it into copies passed to
 * showOperators. Grid cells call onOperatorSelected, whose routing depends on returnResult and
 * serviceType, and the wrong-recharge card opens DTHWrongRecharge.
 */
package com.fennotro.recharge;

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
import com.fennotro.recharge.evvania.AdisDTHActivity;
import com.fennotro.recharge.evvania.AdisMobileActivity;

import in.srplus.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Operator picker of the recharge and bill screens. The operators come in the "OperatorList" extra
 * or, without it, are fetched for the "ServiceType" (Prepaid-Mobile, Postpaid-Mobile or DTH). A
 * pick is returned as OperatorID and OperatorName when the caller gave a list or "changeOperator";
 * otherwise it opens the recharge screen of that service type with the operator filled in.
 */
public class SelectOperator extends AppCompatActivity implements LoginResultCallback {

    public SearchView searchView;
    public GridView gridView;
    public RelativeLayout emptyView;
    public ArrayList<Operator> operators = new ArrayList<>();
    /**
     * Empty by default, so the equals checks work when the extra is missing.
     */
    public String serviceType = "";
    /**
     * When true, a pick finishes with a result; when false, a pick opens the recharge screen and
     * the picker stays.
     */
    public Boolean returnResult = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_operator);
        getSupportActionBar().setTitle(R.string.select_operator);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        gridView = findViewById(R.id.lvOperators);
        emptyView = findViewById(R.id.empty_view);
        searchView = findViewById(R.id.txtSearch);
        CardView cvWrongRecharge = findViewById(R.id.cvWrongRecharge);

        Intent intent = getIntent();
        if (intent.hasExtra("ServiceType")) {
            serviceType = intent.getStringExtra("ServiceType");
        }
        // Wrong DTH recharges are reported from the DTH operator list only.
        cvWrongRecharge.setVisibility(serviceType.equals("DTH") ? View.VISIBLE : View.GONE);

        if (intent.hasExtra("OperatorList")) {
            // A supplied list always means the caller wants the pick back, whatever changeOperator
            // says.
            returnResult = true;
            operators = (ArrayList<Operator>) intent.getSerializableExtra("OperatorList");
            showOperators(operators);
        } else {
            returnResult = intent.getBooleanExtra("changeOperator", false);
            // The empty grid shows emptyView until the fetch answers.
            showOperators(operators);
            String url;
            // Any type other than DTH or Prepaid-Mobile, including the empty default, fetches
            // postpaid operators.
            if (serviceType.equals("DTH")) {
                url = ApiUrls.DTH_OPERATORS;
            } else if (serviceType.equals("Prepaid-Mobile")) {
                url = ApiUrls.PREPAID_OPERATORS_URL;
            } else {
                url = ApiUrls.POSTPAID_OPERATORS_URL;
            }
            new ApiRequestTask(this, this, url, new HashMap<>(), this, true).sendRequest();
        }

        searchView.setOnClickListener(v -> searchView.onActionViewExpanded());

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                // Case-insensitive substring match on the name: "ab" keeps both "Xab" and "ABC",
                // and clearing the text restores the full list.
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
                return false;
            }
        });
    }

    public final void showOperators(ArrayList<Operator> list) {
        gridView.setAdapter(new OperatorAdapter(this, list));
        gridView.setEmptyView(emptyView);
    }

    @Override
    public void navigateAfterLogin(String response, boolean isError) {
        // On error the grid keeps what it shows; a bad entry stops parsing but keeps the operators
        // read before it.
        if (!isError) {
            operators = new ArrayList<>();
            try {
                JSONArray jsonArray = new JSONArray(response);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    // The server's operator_id, operator_name and icon fill the first three
                    // fields, and the fourth is left null.
                    operators.add(new Operator(jsonObject.getString("operator_id"), jsonObject.getString("operator_name"), jsonObject.getString("icon"), null));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            showOperators(operators);
        }
    }

    public final void onOperatorSelected(Operator item) {
        Intent intent;
        // Routing: returnResult gives a bare result intent; otherwise DTH opens AdisDTHActivity
        // and every other type (prepaid, postpaid or empty) opens AdisMobileActivity.
        if (returnResult) {
            intent = new Intent();
        } else if (serviceType.equals("DTH")) {
            intent = new Intent(this, AdisDTHActivity.class);
        } else {
            intent = new Intent(this, AdisMobileActivity.class);
        }
        // Both paths carry the same three extras, so a returned result and a started recharge
        // screen read the same keys.
        intent.putExtra("ServiceType", serviceType);
        intent.putExtra("OperatorID", item.getOperator_id());
        intent.putExtra("OperatorName", item.getOperator_name());
        if (returnResult) {
            setResult(Activity.RESULT_OK, intent);
            finish();
        } else {
            // The picker stays open underneath, so Back from the recharge screen returns here.
            startActivity(intent);
        }
    }

    public void onWrongRechargeClick(View view) {
        // The tapped view is not read, and the report screen opens with no extras.
        startActivity(new Intent(this, DTHWrongRecharge.class));
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    public final class OperatorAdapter extends ArrayAdapter<Operator> {

        public final Context context;
        public final ArrayList<Operator> items;

        public OperatorAdapter(Context context, ArrayList<Operator> items) {
            super(context, R.layout.operator_view, items);
            this.context = context;
            this.items = items;
        }

        @SuppressLint("ViewHolder")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new cell is inflated on every call and convertView is unused; the whole cell is
            // the click target for this position's operator.
            View view = LayoutInflater.from(context).inflate(R.layout.operator_view, null);
            ImageView operatorImage = view.findViewById(R.id.operator_image);
            TextView operatorView = view.findViewById(R.id.tvOperator);
            Operator item = items.get(position);
            operatorView.setText(item.getOperator_name());
            // Loads the icon from the operator's image name through the shared image helper.
            AppUtils.loadBannerImage(context, operatorImage, item.getImage_name());
            view.setOnClickListener(v -> onOperatorSelected(item));
            return view;
        }
    }
}
