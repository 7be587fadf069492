/*
 * Shows mobile recharge plans as tabs over a swipeable pager, one tab per plan type. Plans arrive
 * either ready-made in the "Plans" extra or, when operator and circle extras are given instead,
 * from the mobile plans endpoint, whose JSON reply navigateAfterLogin parses into MobilePlan
 * objects. Both paths add the tabs in plan order before building a PlansPagerAdapter with the tab
 * count, so tab positions and pages line up. A page listener moves the selected tab while swiping,
 * and a tab listener moves the pager.
 */
package com.fennotro.recharge;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.viewpager.widget.ViewPager;

import app.recharge.dialogs.MobilePlanTabListener;

import com.google.android.material.tabs.TabLayout;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.LoginResultCallback;
import com.fennotro.data.MobilePlan;
import com.fennotro.data.MobilePlanDetails;
import com.fennotro.data.PlansPagerAdapter;

import in.srplus.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements LoginResultCallback so ApiRequestTask can deliver the plans reply to
 * navigateAfterLogin.
 */
public class MobilePlansActivity extends AppCompatActivity implements LoginResultCallback {

    public TabLayout tabLayout;
    public ViewPager viewPager;
    public CardView operatorCard;
    public TextView operatorText, mobileNumberText;
    public ImageView operatorImage;
    /**
     * Set only on the server path, from the "IsDynamicService" extra, and then passed to the pager
     * adapter.
     */
    public Boolean isDynamicService = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mobile_plans);
        getSupportActionBar().setTitle(R.string.select_plan);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        tabLayout = findViewById(R.id.tabLayout);
        viewPager = findViewById(R.id.viewPager);
        operatorImage = findViewById(R.id.ivOperator);
        operatorCard = findViewById(R.id.cvOperator);
        operatorText = findViewById(R.id.tvOperator);
        mobileNumberText = findViewById(R.id.tvMobileNumber);

        // The operator card stays hidden unless the ready-made path finds the operator, number and
        // logo extras.
        operatorCard.setVisibility(View.GONE);

        Intent intent = getIntent();
        if (intent.hasExtra("Plans")) {
            // The extra must hold a serializable ArrayList of MobilePlan; the cast is unchecked.
            ArrayList<MobilePlan> plans = (ArrayList<MobilePlan>) intent.getSerializableExtra("Plans");

            for (int i = 0; i < plans.size(); i++) {
                MobilePlan plan = plans.get(i);
                tabLayout.addTab(tabLayout.newTab().setText(plan.getType()));
            }

            // The tab count is read after one tab per plan has been added.
            PlansPagerAdapter adapter = new PlansPagerAdapter(getSupportFragmentManager(), tabLayout.getTabCount(), plans);
            viewPager.setAdapter(adapter);
            // Keeps the selected tab in step when the user swipes between pages.
            viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

            tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    // Tapping a tab moves the pager to the page at the same position.
                    viewPager.setCurrentItem(tab.getPosition());
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {

                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {

                }
            });

            // The card is shown only when all three extras are present.
            if (intent.hasExtra("Operator") && intent.hasExtra("MobileNumber") && intent.hasExtra("OperatorImage")) {
                String operator = intent.getStringExtra("Operator"), mobileNumber = intent.getStringExtra("MobileNumber");
                byte[] logo = intent.getByteArrayExtra("OperatorImage");

                operatorText.setText(operator);
                mobileNumberText.setText(mobileNumber);
                operatorImage.setImageBitmap(AppUtils.bytesToBitmap(logo));

                operatorCard.setVisibility(View.VISIBLE);
            }
        } else if (intent.hasExtra("OperatorID") && intent.hasExtra("Operator") && intent.hasExtra("OperatorImage") && intent.hasExtra("CircleID") && intent.hasExtra("Circle")) {
            String operatorID = intent.getStringExtra("OperatorID"), operator = intent.getStringExtra("Operator"), circleID = intent.getStringExtra("CircleID"), circle = intent.getStringExtra("Circle");
            byte[] logo = intent.getByteArrayExtra("OperatorImage");

            if (intent.hasExtra("IsDynamicService")) {
                // Stays false when the extra is absent.
                isDynamicService = intent.getBooleanExtra("IsDynamicService", false);
            }

            // Plans are fetched from the server for the given operator and circle
            HashMap<String, String> params = new HashMap<>();
            params.put("operator", AppUtils.encryptAes(operatorID));
            params.put("circle", AppUtils.encryptAes(circleID));

            // The reply is delivered to navigateAfterLogin.
            ApiRequestTask request = new ApiRequestTask(this, this, ApiUrls.MOBILE_PLANS, params, this, true);
            request.sendRequest();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public void navigateAfterLogin(String response, boolean isError) {
        // On an error reply nothing is added, so the screen stays without tabs.
        if (!isError) {
            ArrayList<MobilePlan> plans = new ArrayList<>();

            try {
                JSONObject jsonObject = new JSONObject(response);
                String status = jsonObject.getString("status");
                // Any status other than "1" leaves the list empty, which yields no tabs.
                if (status.equals("1")) {
                    JSONObject records = jsonObject.getJSONObject("records");
                    Iterator<String> keys = records.keys();

                    // Each key of "records" is a plan type with its list of plans
                    while (keys.hasNext()) {
                        String key = keys.next();
                        JSONArray planJSONArray = records.getJSONArray(key);

                        ArrayList<MobilePlanDetails> planDetails = new ArrayList<>();

                        for (int i = 0; i < planJSONArray.length(); i++) {
                            JSONObject planJSONObject = planJSONArray.getJSONObject(i);
                            // Each entry must have "rs", "desc" and "validity"; a missing field
                            // throws JSONException.
                            String amount = planJSONObject.getString("rs"), description = planJSONObject.getString("desc"), validity = planJSONObject.getString("validity");

                            planDetails.add(new MobilePlanDetails(description, amount, validity));
                        }

                        plans.add(new MobilePlan(key, planDetails, false, new ArrayList<>()));
                    }
                }
            } catch (JSONException e) {
                // Plan types fully parsed before the exception are still shown, and the type being
                // parsed when it failed is dropped.
                e.printStackTrace();
            }

            for (int i = 0; i < plans.size(); i++) {
                MobilePlan plan = plans.get(i);
                tabLayout.addTab(tabLayout.newTab().setText(plan.getType()));
            }

            // Unlike the ready-made path, this adapter also receives isDynamicService.
            PlansPagerAdapter adapter = new PlansPagerAdapter(getSupportFragmentManager(), tabLayout.getTabCount(), plans, isDynamicService);
            viewPager.setAdapter(adapter);
            viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

            // Tab taps are handled by MobilePlanTabListener rather than by an inline listener.
            tabLayout.addOnTabSelectedListener(new MobilePlanTabListener(this));
        }
    }
}
