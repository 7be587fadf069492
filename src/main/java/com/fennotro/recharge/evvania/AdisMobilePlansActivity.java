/*
 * Lets the user pick a mobile plan for an operator, number and telecom circle, with plans shown as
 * tabs by category. fetchPlans posts the encrypted operator ID, circle and number, and the
 * response arrives in navigateAfterLogin. That method rebuilds the tabs and the PlansPagerAdapter
 * from the records object. onCirclesLoaded fills the circle list that onCircleClick turns into a
 * popup menu. A pick updates the shared circle field and fetches again, so the plans are reloaded
 * for the chosen circle.
 */
package com.fennotro.recharge.evvania;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.navigation.SettingsRequest;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.Circle;
import com.fennotro.data.CircleCallback;
import com.fennotro.data.LoginResultCallback;
import com.fennotro.data.MobilePlan;
import com.fennotro.data.MobilePlanDetails;
import com.fennotro.data.PlansPagerAdapter;
import com.fennotro.data.ViewUtils;

import in.srplus.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.evvania.ui.MobilePlanTabSelectedListener;

public class AdisMobilePlansActivity extends AppCompatActivity implements CircleCallback, LoginResultCallback {

    public TabLayout tabLayout;
    public ViewPager viewPager;
    public TextView tvOperator, tvCircle;

    /**
     * Stays empty unless the launching Intent carries all three extras, and is sent as-is in each
     * request.
     */
    public String operatorID = "";
    /**
     * Circle sent on the first fetch; a popup pick replaces it with the chosen item's ID as a
     * string.
     */
    public String circle = "10";
    public String mobileNumber = "";
    public ArrayList<Circle> circles = new ArrayList<>();

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_adis_mobile_plans);

        getSupportActionBar().setTitle(R.string.select_plan);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        tabLayout = findViewById(R.id.tabLayout);
        viewPager = findViewById(R.id.viewPager);
        tvOperator = findViewById(R.id.tvOperator);
        tvCircle = findViewById(R.id.tvCircle);

        // Shown until a popup pick replaces it with the chosen circle's name.
        tvCircle.setText("Karnataka");

        Intent i = getIntent();
        if (i.hasExtra("operator_id") && i.hasExtra("operator_name") && i.hasExtra("mobile")) {
            operatorID = i.getStringExtra("operator_id");
            String operatorName = i.getStringExtra("operator_name");
            mobileNumber = i.getStringExtra("mobile");

            tvOperator.setText(operatorName);
        }

        new SettingsRequest(this, 11, this, this).w();
        // The first fetch runs right away with the default circle value.
        fetchPlans();
        ViewUtils.applyClickEffect(tvCircle);
    }

    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    public final void fetchPlans() {
        HashMap<String, String> request = new HashMap<>();
        request.put("operator_id", AppUtils.encryptAes(operatorID));
        request.put("circle", AppUtils.encryptAes(circle));
        request.put("number", AppUtils.encryptAes(mobileNumber));
        new ApiRequestTask(this, AdisMobilePlansActivity.this, ApiUrls.mobilePlansUrl, request, this, true).sendRequest();
    }

    @Override
    public final void onCirclesLoaded(ArrayList<Circle> circles) {
        // Replaces the list wholesale; until this runs the list is empty and the popup shows no
        // items.
        this.circles = circles;
    }

    public void onCircleClick(View view) {
        PopupMenu popupMenu = new PopupMenu(this, tvCircle);
        for (int i = 0; i < circles.size(); i++) {
            final Circle circle = circles.get(i);
            Integer id;
            try {
                // The numeric circle ID becomes the menu item ID so the click handler can read it
                // back. An ID that does not parse falls back to 0, and several such circles would
                // share that ID.
                id = Integer.parseInt(circle.getCircle_id());
            } catch (Exception e) {
                id = 0;
            }

            // Passing i as the order keeps the menu in list order.
            popupMenu.getMenu().add(Menu.NONE, id, i, circle.getCircle_name());
        }

        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // For a circle whose ID is "7", the item ID is 7 and circle becomes "7"; a
                // fallback item sends "0".
                circle = String.valueOf(item.getItemId());
                tvCircle.setText(item.getTitle());
                fetchPlans();
                return true;
            }
        });
        popupMenu.show();
    }

    @Override
    public final void navigateAfterLogin(String result, boolean isError) {
        if (!isError) {
            ArrayList<MobilePlan> plans = new ArrayList<>();
            try {
                JSONObject object = new JSONObject(result);
                // A status other than "1" leaves plans empty, so the tabs below are cleared and
                // the adapter has zero pages.
                if (object.getString("status").equals("1")) {
                    JSONObject records = object.getJSONObject("records");
                    // Each key of records becomes one plan category and tab, in the order the
                    // JSONObject yields its keys.
                    Iterator<String> iterator = records.keys();
                    while (iterator.hasNext()) {
                        String key = iterator.next();
                        JSONArray jsonArray = records.getJSONArray(key);
                        ArrayList<MobilePlanDetails> details = new ArrayList<>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            String rs = jsonObject.getString("rs");
                            String desc = jsonObject.getString("desc");
                            String validity = jsonObject.getString("validity");
                            details.add(new MobilePlanDetails(desc, rs, validity));
                        }
                        // Every category is built with a fixed false and a new empty list as its
                        // last two arguments.
                        plans.add(new MobilePlan(key, details, false, new ArrayList<>()));
                    }
                }
            } catch (JSONException e) {
                // Only JSON errors are caught; categories built before the failure are still
                // shown.
                e.printStackTrace();
            }

            // Clears tabs from an earlier fetch so a circle change does not append duplicates.
            tabLayout.removeAllTabs();
            for (int i = 0; i < plans.size(); i++) {
                MobilePlan p = plans.get(i);
                tabLayout.addTab(tabLayout.newTab().setText(p.getType()));
            }

            // Built once after all tabs exist, so its page count equals plans.size().
            PlansPagerAdapter pagerAdapter = new PlansPagerAdapter(getSupportFragmentManager(), tabLayout.getTabCount(), plans);
            viewPager.setAdapter(pagerAdapter);
            viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
            tabLayout.addOnTabSelectedListener(new MobilePlanTabSelectedListener(this));
        }
    }
}
