/*
 * Lists the user's disputes with their status, date and admin remark, and opens Dispute to raise a
 * new one. loadDisputes sends the list request and adds an encrypted dispute_type when the
 * launching intent set isDMT. navigateAfterLogin parses the reply into DisputeItem rows for
 * DisputeAdapter. The isDMT flag is passed on to Dispute, and an OK result under request code 1234
 * reloads the list.
 */
package com.fennotro.other_services;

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

import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.LoginResultCallback;
import com.fennotro.data.NumberConstants;
import com.fennotro.data.ViewUtils;

import forms.FormUtils;

import in.srplus.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DisputeSummary extends AppCompatActivity implements LoginResultCallback {

    public ListView listView;
    public FloatingActionButton addDisputeButton;
    public ShimmerFrameLayout shimmerLayout;
    public RelativeLayout emptyView;
    /**
     * Stays false when the launching intent has no isDMT extra. It is read once in onCreate and
     * reused for every load and for the Dispute screen.
     */
    public Boolean isDMT = false;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dispute_summary);
        getSupportActionBar().setTitle(R.string.raise_dispute_summary);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        Intent intent = getIntent();
        if (intent.hasExtra("isDMT")) {
            isDMT = intent.getBooleanExtra("isDMT", false);
        }

        listView = (ListView) findViewById(R.id.lvDisputeList);
        addDisputeButton = (FloatingActionButton) findViewById(R.id.fabDispute);
        shimmerLayout = (ShimmerFrameLayout) findViewById(R.id.shimmer_layout);
        emptyView = (RelativeLayout) findViewById(R.id.empty_view);

        // The list stays hidden behind the shimmer until a non-error reply arrives.
        listView.setVisibility(View.GONE);
        shimmerLayout.setVisibility(View.VISIBLE);
        // The first load passes false as the request's final flag; a reload after a new dispute
        // passes true.
        loadDisputes(false);

        addDisputeButton.setOnClickListener(v -> {
            Intent intent1 = new Intent(DisputeSummary.this, Dispute.class);
            intent1.putExtra("isDMT", isDMT);
            // Dispute finishes with RESULT_OK only after a submit returns its success code, and
            // that brings control back to onActivityResult.
            startActivityForResult(intent1, 1234);
        });

        ViewUtils.applyClickEffect(addDisputeButton);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1234) {
            // A Dispute screen closed without RESULT_OK leaves the list unchanged. The shimmer is
            // not shown again for the reload.
            if (resultCode == RESULT_OK) {
                loadDisputes(true);
            }
        }
    }

    @Override
    public final void navigateAfterLogin(String outputResponse, boolean isError) {
        // Parsing and display happen only when isError is false. A true value leaves the
        // shimmer showing and the list hidden.
        if (!isError) {
            listView.setVisibility(View.VISIBLE);
            ArrayList<DisputeItem> data = FormUtils.hideShimmer(shimmerLayout, View.GONE);

            try {
                JSONArray jsonArray = new JSONArray(outputResponse);

                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    // The value is discarded, but getString still throws when dispute_id is
                    // absent, which stops parsing at that element.
                    jsonObject.getString("dispute_id");
                    String message = jsonObject.getString("dispute_message");
                    String status = jsonObject.getString("status");
                    String admin_remark = jsonObject.getString("admin_remark");
                    String dispute_date = jsonObject.getString("dispute_date");
                    // Stays empty when the server date does not parse, so that row shows no date.
                    String date = "";
                    // Converts the 24-hour server form into a 12-hour form with an AM/PM marker
                    // and day/month/year order; for example, a time of 14:05:09 is shown as
                    // 02:05:09 PM. A new pair of formatters is built for each element, and both
                    // use the default locale.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    try {
                        Date disputeDate = sdf.parse(dispute_date);
                        SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss aa");
                        date = formatter.format(disputeDate);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    String temp;
                    // Rows that carry a number show it as the reference. Others fall back to the
                    // transaction ID with a prefix; for example, a txn_id of ABC12 is shown as Tx.
                    // ID ABC12.
                    if (jsonObject.has("number")) {
                        temp = jsonObject.getString("number");
                    } else {
                        temp = "Tx. ID " + jsonObject.getString("txn_id");
                    }
                    DisputeItem disputeItem = new DisputeItem(temp, message, status, admin_remark, date);
                    data.add(disputeItem);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            DisputeAdapter adapter = new DisputeAdapter(DisputeSummary.this, data);
            listView.setAdapter(adapter);
            // If the reply held no disputes, the ListView shows emptyView instead of rows.
            listView.setEmptyView(emptyView);
        }
    }

    /**
     * isSuccess is passed straight through as the request's final flag. The activity serves as
     * both context and callback, so every reply lands in navigateAfterLogin.
     */
    public final void loadDisputes(Boolean isSuccess) {
        HashMap<String, String> params = new HashMap<>();
        if (isDMT) {
            params.put("dispute_type", AppUtils.encryptAes("2"));
        }
        ApiRequestTask apiRequestTask = new ApiRequestTask(DisputeSummary.this, DisputeSummary.this, ApiUrls.DISPUTE_LIST, params, DisputeSummary.this, isSuccess);
        apiRequestTask.sendRequest();
    }

    /**
     * Holds display text only. The reference is either the number or the prefixed transaction ID,
     * and the date is either already formatted or empty.
     */
    public final class DisputeItem {
        public final String reference, message, status, adminRemark, date;

        public DisputeItem(String reference, String message, String status, String adminRemark, String date) {
            this.reference = reference;
            this.message = message;
            this.status = status;
            this.adminRemark = adminRemark;
            this.date = date;
        }
    }

    public final class DisputeAdapter extends ArrayAdapter<DisputeItem> {

        public final Context context;
        public final int layoutId;
        public final ArrayList<DisputeItem> items;

        public DisputeAdapter(Context context, ArrayList<DisputeItem> items) {
            super(context, R.layout.list_item_dispute, items);
            this.context = context;
            this.layoutId = R.layout.list_item_dispute;
            this.items = items;
        }

        @Override
        public final View getView(final int i, View view, ViewGroup parent) {
            // A new row view is inflated on every call; the view passed in is not reused.
            view = LayoutInflater.from(context).inflate(layoutId, null);
            TextView tvTransactionID = (TextView) view.findViewById(R.id.tvTransactionID);
            TextView tvStatus = (TextView) view.findViewById(R.id.tvStatus);
            TextView tvDate = (TextView) view.findViewById(R.id.tvDate);
            TextView tvMessage = (TextView) view.findViewById(R.id.tvMessage);
            TextView tvAdminRemark = (TextView) view.findViewById(R.id.tvAdminRemark);

            DisputeItem item = items.get(i);
            tvTransactionID.setText(item.reference);
            tvDate.setText(item.date);
            tvMessage.setText(item.message);
            // The remark is prefixed with the localized admin_remark label and a colon.
            tvAdminRemark.setText(getResources().getString(R.string.admin_remark) + ": " + item.adminRemark);

            // The status is compared, ignoring case, with the string forms of three
            // NumberConstants values. A status matching none of them keeps the layout's own text
            // and colour for tvStatus.
            if (item.status.equalsIgnoreCase(NumberConstants.VALUE_THREE.toString())) {
                tvStatus.setTextColor(getResources().getColor(R.color.green));
                tvStatus.setText(R.string.processed);
            } else if (item.status.equalsIgnoreCase(NumberConstants.VALUE_TWO.toString())) {
                tvStatus.setTextColor(getResources().getColor(R.color.yellow));
                tvStatus.setText(R.string.processing);
            } else if (item.status.equalsIgnoreCase(NumberConstants.VALUE_ONE.toString())) {
                tvStatus.setTextColor(getResources().getColor(R.color.yellow));
                tvStatus.setText(R.string.pending);
            }

            return view;
        }
    }

    /**
     * Up navigation runs the back-press handling first and then returns the superclass result.
     */
    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
