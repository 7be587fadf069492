/*
 * Fetches the OTT plans of one operator and lets the user pick a plan, returning the whole plan
 * object to the calling activity. The operator comes in the "OperatorID" extra and is sent
 * AES-encrypted through AppUtils.encryptAes as "operator_id". navigateAfterLogin expects a JSON
 * object: status "1" means "data" holds the plans, which are bound straight to the list, while any
 * other status shows the server's "message" in a toast. There is no search on this screen.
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
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.LoginResultCallback;
import com.fennotro.data.OTTPlan;
import com.fennotro.data.ViewUtils;

import in.srplus.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class SelectOTTPlan extends AppCompatActivity implements LoginResultCallback {

    public ListView planList;
    public RelativeLayout emptyView;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_ottplan);

        getSupportActionBar().setTitle(R.string.select_plan);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        planList = (ListView) findViewById(R.id.lvPlan);
        emptyView = (RelativeLayout) findViewById(R.id.empty_view);

        Intent intent = getIntent();
        // Without "OperatorID" no request is sent and the list never gets an adapter.
        if (intent.hasExtra("OperatorID")) {
            HashMap<String, String> data = new HashMap<>();
            data.put("operator_id", AppUtils.encryptAes(intent.getStringExtra("OperatorID")));
            new ApiRequestTask(this, this, ApiUrls.GET_OTT_PLANS, data, SelectOTTPlan.this, Boolean.TRUE).sendRequest();
        }
    }

    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public final void navigateAfterLogin(String response, boolean isError) {
        // Network errors are ignored here, leaving the list empty.
        if(!isError) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                String status = jsonObject.getString("status");
                // The status is compared as text, so a JSON number 1 also passes, since getString
                // turns it into "1".
                if (status.equals("1")) {
                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                    ArrayList<OTTPlan> plans = new ArrayList<>();
                    for(int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object = jsonArray.getJSONObject(i);
                        String plan_id = object.getString("plan_id");
                        // The server's "planCode" field fills the second constructor argument and
                        // is what the row shows as the plan code.
                        String operator_specific_planId = object.getString("planCode");
                        String duration = object.getString("duration");
                        String duration_in_days = object.getString("duration_in_days");
                        String amount = object.getString("amount");
                        OTTPlan plan = new OTTPlan(plan_id, operator_specific_planId, duration, duration_in_days,
                                amount);
                        plans.add(plan);
                    }

                    PlanAdapter adapter = new PlanAdapter(this, plans);
                    planList.setAdapter(adapter);
                    // The empty view is only attached after a successful reply, so an empty "data"
                    // array shows it but a failed request does not.
                    planList.setEmptyView(emptyView);
                } else {
                    // A missing "message" field throws inside the try and is swallowed by the
                    // catch, so no toast appears.
                    String message = jsonObject.getString("message");
                    AppUtils.showToast(this, message);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public final class PlanAdapter extends ArrayAdapter<OTTPlan> {
        public final Context context;
        public final int layoutId;
        public final ArrayList<OTTPlan> items;

        public PlanAdapter(Context context, ArrayList<OTTPlan> objects) {
            super(context, R.layout.ott_plan_view, objects);
            this.context = context;
            this.layoutId = R.layout.ott_plan_view;
            this.items = objects;
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(context);
            View view = inflater.inflate(layoutId, null);

            TextView tvPlanCode = (TextView) view.findViewById(R.id.tvPlanCode);
            TextView tvDuration = (TextView) view.findViewById(R.id.tvDuration);
            TextView tvAmount = (TextView) view.findViewById(R.id.tvAmount);

            final OTTPlan item = items.get(position);

            tvPlanCode.setText(item.getPlanCode());
            // Combines two server fields, e.g. duration "1 Month" and duration_in_days "30" give
            // "1 Month [30 " then the R.string.days text and "]".
            tvDuration.setText(item.getDuration() + " [" + item.getDuration_in_days() + " " + getResources().getString(R.string.days) + "]");
            tvAmount.setText(item.getAmount());

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    Intent intent = new Intent(context, Service.class);
                    // Passing the plan as one extra requires OTTPlan to be Serializable or
                    // Parcelable; the receiver reads it back under "Plan".
                    intent.putExtra("Plan", item);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            });

            ViewUtils.applyClickEffect(view);
            return view;
        }
    }
}
