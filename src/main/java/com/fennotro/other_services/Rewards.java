/*
 * Fetches the user's cashback rewards and shows each amount in a grid, with a total underneath.
 * onCreate sends the request with this activity as the callback. navigateAfterLogin parses the
 * reply, fills the grid through an ArrayAdapter and writes the total. An error reply changes
 * nothing. A parse failure is only logged; if it happens after the grid is filled, the total text
 * stays unset.
 */
package com.fennotro.other_services;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.LoginResultCallback;

import in.srplus.R;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class Rewards extends AppCompatActivity implements LoginResultCallback {

    public TextView totalRewardsText;
    public GridView rewardsGrid;
    public RelativeLayout emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rewards);

        getSupportActionBar().setTitle(R.string.rewards);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        totalRewardsText = findViewById(R.id.tvTotalRewards);
        rewardsGrid = findViewById(R.id.gvRewards);
        emptyView = findViewById(R.id.empty_view);

        new ApiRequestTask( this,this, ApiUrls.rewards,
                new HashMap<>(), this,true).sendRequest();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public void navigateAfterLogin(String message, boolean isError) {
        if (!isError) {

            ArrayList<String> rewards = new ArrayList<>();
            try {

                JSONObject jsonrewards = new JSONObject(message);

                JSONArray cashbacks = jsonrewards.getJSONArray("cashbacks");

                // An empty cashbacks array leaves the list empty, and the empty view set below is
                // shown instead of the grid.
                for (int i = 0; i < cashbacks.length(); i++) {
                    JSONObject jsonReward = cashbacks.getJSONObject(i);
                    String cash_back = jsonReward.getString("cashback");
                    // A cashback value that BigDecimal cannot parse is shown as 0 and the rest of
                    // the list is still built. stripTrailingZeros with toPlainString turns "12.50"
                    // into "12.5" and "100.00" into "100" (not "1E+2").
                    BigDecimal cashback = BigDecimal.ZERO;

                    try {
                        cashback = new BigDecimal(cash_back);
                    } catch (Exception ignored) {
                    }
                    rewards.add(cashback.stripTrailingZeros().toPlainString());
                }

                // Each string is placed in the tvAmount view of the reward_view layout.
                ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(this, R.layout.reward_view, R.id.tvAmount, rewards);
                rewardsGrid.setAdapter(arrayAdapter);
                rewardsGrid.setEmptyView(emptyView);

                JSONObject totals = jsonrewards.getJSONObject("total");
                String cashbackTotal = totals.getString("total_cashback");

                BigDecimal cashback = BigDecimal.ZERO;

                try {
                    cashback = new BigDecimal(cashbackTotal);
                } catch (Exception ignored) { }
                // Unlike the grid items, the total always has two decimals and rounds half up:
                // "12.345" shows as "12.35", and an unparseable total shows as "0.00".
                totalRewardsText.setText(cashback.setScale(2, RoundingMode.HALF_UP).toPlainString());

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }
}
