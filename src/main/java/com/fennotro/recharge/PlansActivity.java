/*
 * Shows recharge plans as a tappable list and returns the tapped plan's amount and description to
 * the caller. Plans come either ready-made as a serialized list in the Plans extra or from the
 * fetch-plans endpoint, using the MobileNumber and OperatorID extras. Fetched replies arrive in
 * navigateAfterLogin, which builds the list adapter. Tapping a row sets a RESULT_OK intent holding
 * the row's text and finishes.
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
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.fennotro.data.ApiUrls;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.AppUtils;
import com.fennotro.data.ListDataItem;
import com.fennotro.data.LoginResultCallback;
import com.fennotro.data.ViewUtils;
import com.fennotro.services.Service;

import util.IntentUtils;

import in.srplus.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlansActivity extends AppCompatActivity implements LoginResultCallback {

    public ListView plansList;
    public ImageView operatorImage;
    public CardView operatorCard;
    public TextView operatorNameText, mobileNumberText;

    public Boolean isDynamicService = Boolean.FALSE;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plans);
        getSupportActionBar().setTitle(R.string.select_plan);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // Fetch UI Components Reference...
        plansList = findViewById(R.id.lvPlans);
        operatorImage = findViewById(R.id.ivOperator);
        operatorCard = findViewById(R.id.cvOperator);
        operatorNameText = findViewById(R.id.tvOperator);
        mobileNumberText = findViewById(R.id.tvMobileNumber);

        // The operator card stays hidden unless the Operator, MobileNumber and OperatorImage
        // extras are all present.
        operatorCard.setVisibility(View.GONE);

        ArrayList<ListDataItem> plans = new ArrayList<>();
        Intent intent = getIntent();
        if (intent.hasExtra("Plans")) {
            // In this branch IsDynamicService is never read, so it stays FALSE and a tapped plan
            // builds a MobileActivity result intent.
            plans = (ArrayList<ListDataItem>) intent.getSerializableExtra("Plans");
            PlanAdapter planAdapter = new PlanAdapter(PlansActivity.this, plans);
            plansList.setAdapter(planAdapter);
            if(intent.hasExtra("Operator") && intent.hasExtra("MobileNumber") && intent.hasExtra("OperatorImage")) {
                String operator = intent.getStringExtra("Operator");
                String mobile_no = intent.getStringExtra("MobileNumber");
                byte[] bytes = intent.getByteArrayExtra("OperatorImage");
                operatorNameText.setText(operator);
                mobileNumberText.setText(mobile_no);
                // The operator logo arrives as raw bytes and is decoded into a bitmap.
                operatorImage.setImageBitmap(AppUtils.bytesToBitmap(bytes));
                operatorCard.setVisibility(View.VISIBLE);
            }
        } else {
            if (intent.hasExtra("MobileNumber") && intent.hasExtra("OperatorID")) {
                String mobile_number = intent.getStringExtra("MobileNumber");
                String operatorID = intent.getStringExtra("OperatorID");
                // Only the fetched-plans path reads this flag.
                if (intent.hasExtra("IsDynamicService"))
                    isDynamicService = intent.getBooleanExtra("IsDynamicService", false);

                HashMap<String, String> params = new HashMap<>();
                IntentUtils.putEntries(mobile_number, params, "number", operatorID, "operator");
                String PLANS_URL = ApiUrls.fetchPlans;
                new ApiRequestTask(this, this, PLANS_URL, params, this, Boolean.TRUE).sendRequest();
            }
        }

        // Added to the content with the list's layout params and set as its empty view, so it
        // shows while the list has no adapter or no rows.
        View emptyView = getLayoutInflater().inflate(R.layout.empty_layout, null);
        addContentView(emptyView, plansList.getLayoutParams());
        plansList.setEmptyView(emptyView);
    }

    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public final void navigateAfterLogin(String response, boolean isError) {
        // An error reply leaves the list as it was, so the empty view stays visible.
        if (!isError) {
            try {
                JSONObject obj = new JSONObject(response);
                ArrayList<ListDataItem> plans = new ArrayList<>();

                JSONArray jsonArray = obj.getJSONArray("records");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);

                    String desc = jsonObject.getString("desc");
                    // Rows whose desc is the literal string "null" are skipped; e.g.
                    // [{desc:"null",rs:"10"},{desc:"1GB",rs:"19"}] yields one plan with amount
                    // "19".
                    if (!desc.equals("null")) {
                        // The id field is filled with 0 for every plan.
                        Integer beneficiary_id = 0;
                        String rs = jsonObject.getString("rs");

                        String rechargeAmount = rs;

                        plans.add(new ListDataItem(beneficiary_id, rechargeAmount, desc));
                    }
                }
                PlanAdapter planAdapter = new PlanAdapter(PlansActivity.this, plans);
                plansList.setAdapter(planAdapter);
            } catch (JSONException e) {
                // A parse failure only prints the trace; plans parsed before it are discarded
                // because the adapter is never set.
                e.printStackTrace();
            }
        }
    }

    public final class PlanAdapter extends ArrayAdapter<ListDataItem> {

        public final Context context;
        public final ArrayList<ListDataItem> plans;
        public final int layoutResourceId;

        public PlanAdapter(Context context, ArrayList<ListDataItem> plans) {
            super(context, R.layout.plan_view, plans);
            this.context = context;
            this.plans = plans;
            this.layoutResourceId = R.layout.plan_view;
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            // Inflates a fresh row on every call, ignoring convertView.
            View view = LayoutInflater.from(context).inflate(layoutResourceId, null);

            final TextView txtAmount = view.findViewById(R.id.tvPlanAmount);
            final TextView txtDescription = view.findViewById(R.id.tvDescription);

            ListDataItem listDataItem = plans.get(position);
            final String rechargeDescription = listDataItem.getDescription();
            txtDescription.setText(rechargeDescription);
            final String rechargeAmount = listDataItem.getRechargeAmount();
            txtAmount.setText(rechargeAmount);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent;
                    // The intent class depends on isDynamicService, but it is only passed to
                    // setResult here, never started.
                    if(isDynamicService) {
                        intent = new Intent(context, Service.class);
                    } else {
                        intent = new Intent(context, MobileActivity.class);
                    }
                    // Amount and description are copied from the row's text views under Amount and
                    // Description.
                    com.fennotro.ViewUtils.putTextExtra(txtAmount, intent, "Amount");
                    com.fennotro.ViewUtils.putTextExtra(txtDescription, intent, "Description");
                    setResult(RESULT_OK, intent);
                    finish();
                }
            });
            ViewUtils.applyClickEffect(view);
            return view;
        }
    }
}
