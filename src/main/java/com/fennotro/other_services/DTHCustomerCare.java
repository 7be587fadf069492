/*
 * Lists each DTH operator's customer-care number and lets the user call one by tapping its row.
 * onCreate shows a shimmer and requests the list. navigateAfterLogin turns the JSON array into
 * string maps and gives them to CustomerCareAdapter. Each row shows the operator icon, name and
 * number. A tap dials the number directly when CALL_PHONE is granted and otherwise only asks for
 * that permission.
 */
package com.fennotro.other_services;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.LoginResultCallback;
import com.fennotro.data.ViewUtils;

import forms.FormUtils;

import androidx.core.app.ActivityCompat;
import androidx.core.content.PermissionChecker;

import in.srplus.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class DTHCustomerCare extends AppCompatActivity implements LoginResultCallback {

    public ListView listView;
    public ShimmerFrameLayout shimmerLayout;
    public RelativeLayout emptyView;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_d_t_h_customer_care);
        getSupportActionBar().setTitle(R.string.customer_care);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        listView = (ListView) findViewById(R.id.listView);
        shimmerLayout = (ShimmerFrameLayout) findViewById(R.id.shimmer_layout);
        emptyView = (RelativeLayout) findViewById(R.id.empty_view);

        // The list stays hidden behind the shimmer until a non-error reply arrives.
        listView.setVisibility(View.GONE);
        shimmerLayout.setVisibility(View.VISIBLE);
        HashMap<String, String> params = new HashMap<>();
        // The activity serves as both context and callback, so the reply is delivered to
        // navigateAfterLogin.
        ApiRequestTask apiRequestTask = new ApiRequestTask(DTHCustomerCare.this, this, ApiUrls.DTH_CUSTOMER_CARE, params, this, false);
        apiRequestTask.sendRequest();
    }

    @Override
    public final void navigateAfterLogin(String outputResponse, boolean isError) {
        // Parsing and display happen only when isError is false. A true value leaves the
        // shimmer showing and the list hidden.
        if (!isError) {
            listView.setVisibility(View.VISIBLE);
            ArrayList<HashMap<String, String>> items = FormUtils.hideShimmer(shimmerLayout, View.GONE);

            try {
                JSONArray jsonArray = new JSONArray(outputResponse);

                // Each element must have operator_id, operator_name, care_number and icon. A
                // missing key throws, the catch logs it, and the rows built so far are still
                // shown.
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);

                    String operator_id = jsonObject.getString("operator_id");
                    String operator_name = jsonObject.getString("operator_name");
                    String care_number = jsonObject.getString("care_number");
                    String icon = jsonObject.getString("icon");

                    HashMap<String, String> map = new HashMap<>();
                    map.put("operator_id", operator_id);
                    map.put("operator_name", operator_name);
                    map.put("care_number", care_number);
                    // The server's icon field is stored under operator_image, the key that getView
                    // reads back.
                    map.put("operator_image", icon);

                    items.add(map);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            CustomerCareAdapter adapter = new CustomerCareAdapter(DTHCustomerCare.this, items);
            listView.setAdapter(adapter);
            // If the reply held no operators, the ListView shows emptyView instead of rows.
            listView.setEmptyView(emptyView);
        }
    }

    /**
     * Each row is a HashMap keyed by the four names filled in by navigateAfterLogin.
     * selectedNumber holds the number of the most recently tapped row.
     */
    public final class CustomerCareAdapter extends ArrayAdapter<HashMap<String, String>> {

        public final Context context;
        public final int layoutId;
        public final ArrayList<HashMap<String, String>> items;
        public String selectedNumber;

        public CustomerCareAdapter(Context context, ArrayList<HashMap<String, String>> items) {
            super(context, R.layout.customer_care_view, items);
            this.context = context;
            this.layoutId = R.layout.customer_care_view;
            this.items = items;
        }

        @Override
        public final View getView(int position, View view, ViewGroup parent) {
            // A new row view is inflated on every call; the view passed in is not reused.
            view = LayoutInflater.from(context).inflate(layoutId, null);
            ImageView ivOperator = (ImageView) view.findViewById(R.id.ivOperator);
            ImageView ivCall = (ImageView) view.findViewById(R.id.ivCall);
            TextView tvOperatorName = (TextView) view.findViewById(R.id.tvOperatorName);
            TextView tvCustomerCare = (TextView) view.findViewById(R.id.tvCustomerCare);

            HashMap<String, String> map = items.get(position);
            String operator_id = map.get("operator_id");
            String operator_name = map.get("operator_name");
            String care_number = map.get("care_number");
            String operator_image = map.get("operator_image");

            // The icon value from the server is passed to AppUtils.loadBannerImage unchanged.
            AppUtils.loadBannerImage(context, ivOperator, operator_image);
            tvOperatorName.setText(operator_name);
            tvCustomerCare.setText(care_number);

            view.setOnClickListener(v -> {
                // The number is read back from the row's TextView rather than the map, so it is
                // exactly the text the row displays.
                selectedNumber = com.fennotro.ViewUtils.getTextViewValue(tvCustomerCare);
                // Without CALL_PHONE, this tap only requests the permission under request code
                // 6479 and does not dial.
                if (PermissionChecker.checkSelfPermission(DTHCustomerCare.this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    shouldShowRequestPermissionRationale(Manifest.permission.CALL_PHONE);
                    ActivityCompat.requestPermissions(DTHCustomerCare.this, new String[]{Manifest.permission.CALL_PHONE}, 6479);
                } else {
                    dialNumber(selectedNumber);
                }
            });

            ViewUtils.applyClickEffect(view);
            return view;
        }

        /**
         * ACTION_CALL places the call directly instead of opening a dialer, and it needs
         * CALL_PHONE, which is why the tap checks that permission first. The tel: prefix turns the
         * plain number into a phone URI; for example, 12345 becomes tel:12345.
         */
        public final void dialNumber(String mobileNumber) {
            Intent intent = new Intent(Intent.ACTION_CALL);
            intent.setData(Uri.parse("tel:" + mobileNumber));
            startActivity(intent);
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
