/*
 * Lists team member counts per month in a table and shows their sum. onCreate sends an empty
 * request body to ApiUrls.TOTAL_TEAM_MEMBERS through ApiRequestTask. navigateAfterLogin turns the
 * JSON array reply into one inflated row per element, alternating row colours and adding each
 * customer_count to a running BigDecimal total.
 */
package com.fennotro.reports;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.LoginResultCallback;

import in.srplus.R;

import java.math.BigDecimal;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class TotalTeamMembers extends AppCompatActivity implements LoginResultCallback {

    public TableLayout membersTable;
    public TextView totalView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_total_team_members);

        getSupportActionBar().setTitle(R.string.total_team_members);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        membersTable = (TableLayout) findViewById(R.id.tableLayout);
        totalView = (TextView) findViewById(R.id.tvTotal);

        HashMap<String, String> data = new HashMap<String, String>();
        // No parameters are sent, so the reply depends only on the endpoint.
        ApiRequestTask apiRequestTask = new ApiRequestTask(TotalTeamMembers.this, this, ApiUrls.TOTAL_TEAM_MEMBERS, data, this, true);
        apiRequestTask.sendRequest();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public void navigateAfterLogin(String response, boolean isError) {
        // Data arrives on the !isError branch. The response must be a JSON array of objects,
        // each with month_year and customer_count.
        if (!isError) {
            try {
                JSONArray array = new JSONArray(response);
                // BigDecimal keeps the sum exact, but the shown total is its intValue, which drops
                // any fraction: counts 3 and 4.5 show 7.
                BigDecimal total = new BigDecimal(0);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject jObj = array.getJSONObject(i);
                    String month = jObj.getString("month_year");
                    String count = jObj.getString("customer_count");

                    View view = LayoutInflater.from(this).inflate(R.layout.total_team_members_view, null);
                    TableRow row = (TableRow) view.findViewById(R.id.tableRow);
                    TextView monthView = (TextView) view.findViewById(R.id.tvMonth);
                    TextView countView = (TextView) view.findViewById(R.id.tvCount);
                    monthView.setText(month);
                    countView.setText(count);

                    // Even indexes are white and odd ones use the faint colour, so rows 0, 2 and 4
                    // are white.
                    if (i%2 == 0) {
                        row.setBackgroundColor(Color.WHITE);
                    } else {
                        row.setBackgroundColor(androidx.core.content.ContextCompat.getColor(this, R.color.end_primary_faint));
                    }

                    // A count that is not a number still appears in its row but is left out of the
                    // total.
                    try {
                        total = total.add(new BigDecimal(count));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Rows are appended to whatever the table already holds, so the table never
                    // clears itself here.
                    membersTable.addView(view);
                }
                // The total is set only after the loop. If an element throws first, the outer
                // catch logs it, the rows added so far stay, and the total view keeps its earlier
                // text.
                totalView.setText(String.valueOf(total.intValue()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
