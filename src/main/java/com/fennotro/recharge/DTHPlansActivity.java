/*
 * Shows the DTH plans for one operator and returns the amount the user picks. onCreate sends the
 * operator id, AES-encrypted, to the plans endpoint, and the reply comes back through
 * navigateAfterLogin. That method turns each entry of the "Plan" array into a PlanGroup of
 * PlanOption label/amount pairs and hands the list to PlanAdapter. Each row shows its options as
 * chips, and checking a chip copies that option's amount into the row's amount text. Tapping a row
 * returns that text as the "Amount" extra with RESULT_OK and closes the screen.
 */
package com.fennotro.recharge;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.LoginResultCallback;
import com.fennotro.data.ViewUtils;

import in.srplus.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class DTHPlansActivity extends AppCompatActivity implements LoginResultCallback {

    public ListView listView;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_d_t_h_plans);

        getSupportActionBar().setTitle(R.string.select_plan);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        listView = findViewById(R.id.lvPlans);

        Intent intent = getIntent();
        // Without the OperatorID extra no request is sent and no adapter is ever set, so the list
        // shows only the empty view.
        if (intent.hasExtra("OperatorID")) {
            String Operator = intent.getStringExtra("OperatorID");

            HashMap<String, String> User = new HashMap<>();
            User.put("operator_id", AppUtils.encryptAes(Operator));

            new ApiRequestTask(DTHPlansActivity.this, DTHPlansActivity.this, ApiUrls.DTH_PLANS, User, DTHPlansActivity.this, true).sendRequest();
        }

        // The empty view is added over the content with the list's own layout params so it takes
        // the list's place; ListView shows it while the adapter is missing or has no rows, which
        // also covers the wait for the reply.
        View emptyView = getLayoutInflater().inflate(R.layout.empty_layout, null);
        addContentView(emptyView, listView.getLayoutParams());
        listView.setEmptyView(emptyView);
    }

    @Override
    public final void navigateAfterLogin(String result, boolean isError) {
        // A reply flagged as an error changes nothing, so the empty view stays up.
        if (!isError) {
            ArrayList<PlanGroup> plans = new ArrayList<>();
            // Any parse failure is only logged; groups parsed before it are still shown, and a
            // failure before the loop leaves an empty list.
            try {
                JSONObject mainObject = new JSONObject(result);
                if (mainObject.getString("status").equals("1")) {
                    JSONObject object;
                    // The plan array sits under "data" when that key exists, otherwise under
                    // "message".
                    if (mainObject.has("data")) {
                        object = mainObject.getJSONObject("data");
                    } else {
                        object = mainObject.getJSONObject("message");
                    }
                    JSONArray array = object.getJSONArray("Plan");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject plan = array.getJSONObject(i);
                        JSONObject rupees = plan.getJSONObject("rs");
                        String desc = plan.getString("desc");
                        String planName = plan.getString("plan_name");
                        ArrayList<PlanOption> options = new ArrayList<>();
                        // Split the "rs" object text into single key/value pairs to keep their order
                        String jsonStr = rupees.toString().substring(1, rupees.toString().length() - 1);
                        // Example: for rs {"1 Month":"250","3 Months":"700"} the text between the
                        // outer braces splits into "1 Month":"250" and "3 Months":"700"; each
                        // piece is wrapped in braces again and parsed only to read its single key,
                        // and the value is then read from rs itself.
                        String[] pairs = jsonStr.split(",");
                        for (int j = 0; j < pairs.length; j++) {
                            String pair = "{" + pairs[j] + "}";
                            String key = new JSONObject(pair).keys().next();
                            String value = rupees.getString(key);
                            // The rs value becomes the amount and the rs key becomes the chip
                            // label, so the example above gives chips 1 Month and 3 Months with
                            // amounts 250 and 700.
                            options.add(new PlanOption(value, key));
                        }
                        plans.add(new PlanGroup(planName, desc, options));
                    }
                } else {
                    // A status other than "1" shows the server's message and still falls through
                    // to set an adapter with no rows.
                    String message = mainObject.getString("message");
                    com.fennotro.data.AppUtils.showToast(DTHPlansActivity.this, message);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            PlanAdapter adapter = new PlanAdapter(DTHPlansActivity.this, plans);
            listView.setAdapter(adapter);
        }
    }


    @Override
    public final boolean onSupportNavigateUp(){
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    public final class PlanGroup {
        public final String planName;
        public final String description;
        public final ArrayList<PlanOption> options;

        public PlanGroup(String planName, String description, ArrayList<PlanOption> options) {
            this.planName = planName;
            this.description = description;
            this.options = options;
        }
    }

    public final class PlanOption {
        public final String amount;
        public final String label;

        public PlanOption(String amount, String label) {
            this.amount = amount;
            this.label = label;
        }
    }

    public final class PlanAdapter extends ArrayAdapter<PlanGroup> {

        public final Context context;
        public final int layoutResID;
        public final ArrayList<PlanGroup> plans;

        public PlanAdapter(Context context, ArrayList<PlanGroup> plans) {
            super(context, R.layout.dth_plan_view, plans);
            this.context = context;
            this.layoutResID = R.layout.dth_plan_view;
            this.plans = plans;
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call, and its chip group is emptied and rebuilt from
            // the plan's options each time.
            View vi = LayoutInflater.from(context).inflate(layoutResID, null);

            TextView tvPlanAmount = vi.findViewById(R.id.tvPlanAmount);
            TextView tvDescription = vi.findViewById(R.id.tvDescription);
            TextView tvPlanName = vi.findViewById(R.id.tvPlanName);
            ChipGroup chipGroup = vi.findViewById(R.id.chipGroup);

            PlanGroup plan = plans.get(position);
            tvDescription.setText(plan.description);
            tvPlanName.setText(plan.planName);

            chipGroup.removeAllViews();

            for (int i = 0; i < plan.options.size(); i++) {
                Chip chip = (Chip) LayoutInflater.from(context).inflate(R.layout.validity_view, null);
                PlanOption option = plan.options.get(i);
                chip.setText(option.label);
                // The listener is attached before the first chip is checked, so setChecked(true)
                // fires it and the amount text starts with the first option's amount; a plan with
                // no options leaves the amount text as the layout sets it.
                chip.setOnCheckedChangeListener((buttonView, isChecked) -> {
                    if (isChecked) {
                        tvPlanAmount.setText(option.amount);
                    }
                });
                if (i == 0) {
                    chip.setChecked(true);
                }
                chipGroup.addView(chip);
            }

            // The result carries whatever the amount text shows at tap time, which is the amount
            // of the most recently checked chip, under the key "Amount"; the intent only goes back
            // to the caller as this screen's result.
            vi.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, DTHActivity.class);
                    com.fennotro.ViewUtils.putTextExtra(tvPlanAmount, intent, "Amount");
                    setResult(RESULT_OK, intent);
                    finish();
                }
            });

            ViewUtils.applyClickEffect(vi);
            return vi;
        }
    }
}
