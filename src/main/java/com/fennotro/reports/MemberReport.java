/*
 * Shows the members returned by the member report endpoint as a searchable list, with a shimmer
 * placeholder while the request runs. loadMembers hides the list and starts ApiRequestTask with
 * this activity passed as its callback. navigateAfterLogin turns the JSON array reply into one
 * string map per member and binds them through MemberListAdapter. Tapping a row dials the member's
 * mobile number once CALL_PHONE is granted. The pay button opens FundTransferRequest under request
 * code 555, and its reply is reported in onActivityResult. The isCredit and isDebit flags, set by
 * onSettingsChanged, are carried into that transfer screen, and both a settings change and a
 * successful transfer reload the list.
 */
package com.fennotro.reports;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.LoginResultCallback;
import com.fennotro.data.SettingsCallback;
import com.fennotro.data.StatusCodes2;
import com.fennotro.data.ViewUtils;
import com.fennotro.other_services.FundTransferRequest;

import forms.FormUtils;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import in.srplus.R;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class MemberReport extends AppCompatActivity implements LoginResultCallback, SettingsCallback {

    public ListView memberList;
    public SearchView searchView;
    public RelativeLayout emptyView;
    public ShimmerFrameLayout shimmerLayout;
    /**
     * Boxed flags that start false and change only in onSettingsChanged; the pay handler copies
     * them into the transfer intent as is_credit and is_debit.
     */
    public Boolean isDebit = false, isCredit = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_report);

        getSupportActionBar().setTitle(R.string.member_report);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        memberList = findViewById(R.id.lvMembers);
        searchView = findViewById(R.id.txtSearch);
        emptyView = findViewById(R.id.empty_view);
        shimmerLayout = findViewById(R.id.shimmer_layout);

        // A tap anywhere on the search view expands it, not only a tap on its icon.
        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchView.onActionViewExpanded();
            }
        });

        // The first fetch starts only after the views are found, because loadMembers and the reply
        // handling both use memberList and shimmerLayout.
        loadMembers();
    }

    @Override
    public void navigateAfterLogin(String result, boolean isError) {
        // The list is built only when isError is false. Otherwise nothing here runs, and the list
        // stays hidden behind the shimmer.
        if (!isError) {
            memberList.setVisibility(View.VISIBLE);
            // The shimmer helper is given View.GONE, and the list it returns is where parsed
            // members collect before the adapter takes it.
            ArrayList<HashMap<String, String>> members = FormUtils.hideShimmer(shimmerLayout, View.GONE);

            // Some failures throw and end the loop: a missing required key (first_name, last_name,
            // mobile or wallet_balance) or a malformed reply. Members parsed before the bad entry
            // are still shown, and the rest are dropped.
            try {
                JSONArray jsonArray = new JSONArray(result);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    String firstName = jsonObject.getString("first_name");
                    String lastName = jsonObject.getString("last_name");
                    String mobileNumber = jsonObject.getString("mobile");
                    String walletBalance = jsonObject.getString("wallet_balance");

                    // An unparsable balance becomes zero instead of dropping the member. For
                    // example, "12.345" is stored as "12.35" under HALF_UP, while "n/a" is stored
                    // as "0.00".
                    BigDecimal balance;
                    try {
                        balance = new BigDecimal(walletBalance);
                    } catch (Exception e) {
                        balance = BigDecimal.ZERO;
                    }

                    // These four keys are optional, and an absent key is stored as an empty
                    // string, so every map carries the same seven keys.
                    String customer_display_id = jsonObject.has("customer_display_id") ? jsonObject.getString("customer_display_id") : "";
                    String business_name = jsonObject.has("business_name") ? jsonObject.getString("business_name") : "";
                    String package_name = jsonObject.has("package_name") ? jsonObject.getString("package_name") : "";
                    String customer_id = jsonObject.has("customer_id") ? jsonObject.getString("customer_id") : "";

                    HashMap<String, String> map = new HashMap<>();

                    // The display name joins first and last name with one space, and the filter
                    // matches against this joined value.
                    map.put("member_name", firstName + " " + lastName);
                    map.put("mobile_number", mobileNumber);
                    map.put("balance", balance.setScale(2, RoundingMode.HALF_UP).toPlainString());
                    map.put("customer_display_id", customer_display_id);
                    map.put("business_name", business_name);
                    map.put("package_name", package_name);
                    map.put("customer_id", customer_id);

                    members.add(map);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The list view and the search listener are given this one adapter, built over the
            // full list. The empty view appears whenever the bound adapter has no rows.
            MemberListAdapter adapter = new MemberListAdapter(this, members);
            memberList.setAdapter(adapter);
            memberList.setEmptyView(emptyView);
            searchView.setOnQueryTextListener(new SearchQueryListener(adapter));
        }
    }

    /**
     * Hides the list and shows the shimmer, then sends an empty parameter map to the member report
     * endpoint with this activity as callback. It runs on create, after a settings change and
     * after a successful fund transfer.
     */
    public void loadMembers() {
        memberList.setVisibility(View.GONE);
        shimmerLayout.setVisibility(View.VISIBLE);

        HashMap<String, String> postData = new HashMap<>();
        new ApiRequestTask(this, MemberReport.this, ApiUrls.MEMBER_REPORT, postData, MemberReport.this, Boolean.FALSE).sendRequest();
    }

    /**
     * Binds the member maps to member_view rows. items is the list it was built with, and its
     * filter searches that list as the full set.
     */
    public final class MemberListAdapter extends ArrayAdapter<HashMap<String, String>> {

        public final Context context;
        public final ArrayList<HashMap<String, String>> items;
        public final int layoutId;
        public MemberListFilter memberFilter;
        /**
         * Holds the number of the most recently tapped row, read back from that row's mobile
         * TextView. It is shared by all rows of this adapter.
         */
        public String selectedNumber;

        public MemberListAdapter(Context context, ArrayList<HashMap<String, String>> list) {
            super(context, R.layout.member_view, list);
            this.context = context;
            this.items = list;
            this.layoutId = R.layout.member_view;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A fresh row is inflated on every call and convertView is ignored, so texts and
            // listeners are set anew for each position.
            View view = LayoutInflater.from(context).inflate(layoutId, null);
            final TextView memberName = view.findViewById(R.id.tvMemberName);
            final TextView mobileNumber = view.findViewById(R.id.tvMobileNumber);
            final TextView balance = view.findViewById(R.id.tvBalance);
            ImageView call = view.findViewById(R.id.ivCall);
            LinearLayout detailsLayout = view.findViewById(R.id.detailsLayout);
            final TextView displayId = view.findViewById(R.id.tvDisplayID);
            final TextView businessName = view.findViewById(R.id.tvBusinessName);
            TextView packageName = view.findViewById(R.id.tvPackage);
            Button pay = view.findViewById(R.id.btnPay);

            final HashMap<String, String> map = items.get(position);
            memberName.setText(map.get("member_name"));
            mobileNumber.setText(map.get("mobile_number"));
            balance.setText(map.get("balance"));
            // The details block and the pay button are hidden on every row by this code, and the
            // details TextViews are not given member data here.
            detailsLayout.setVisibility(View.GONE);
            pay.setVisibility(View.GONE);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedNumber = ViewUtils.getTextViewValue(mobileNumber);
                    // Without CALL_PHONE, this tap only asks for the permission under request code
                    // 6479. The call is placed only on a tap made while the permission is already
                    // granted.
                    if (ContextCompat.checkSelfPermission(context, android.Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                        Activity activity = MemberReport.this;
                        activity.shouldShowRequestPermissionRationale(android.Manifest.permission.CALL_PHONE);
                        ActivityCompat.requestPermissions(activity, new String[]{android.Manifest.permission.CALL_PHONE}, 6479);
                    } else {
                        callNumber(selectedNumber);
                    }
                }
            });

            pay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The transfer screen gets the member's customer_id, the row name as FirstName
                    // with an empty LastName, the balance and display ID text, and the current
                    // credit and debit flags. Code 555 ties its reply to onActivityResult.
                    Intent intent = new Intent(MemberReport.this, FundTransferRequest.class);
                    intent.putExtra("ID", map.get("customer_id"));
                    intent.putExtra("FirstName", memberName.getText().toString().trim());
                    intent.putExtra("LastName", "");
                    ViewUtils.putTextExtra(balance, intent, "Balance");
                    ViewUtils.putTextExtra(displayId, intent, "DisplayID");
                    intent.putExtra("is_credit", isCredit);
                    intent.putExtra("is_debit", isDebit);
                    intent.putExtra("is_dmt_wallet", false);
                    intent.putExtra("BusinessName", businessName.getText().toString().trim());
                    intent.putExtra("commission_type", "");
                    intent.putExtra("commission", "");
                    intent.putExtra("is_percent", "");
                    intent.putExtra("isMemberReport", true);
                    startActivityForResult(intent, 555);
                }
            });

            ViewUtils.applyClickEffect(view, pay);
            return view;
        }

        @Override
        public Filter getFilter() {
            if (memberFilter == null) {
                memberFilter = new MemberListFilter();
            }
            return memberFilter;
        }

        /**
         * Prefixes +91 to the stored number, so "12345" dials "tel:+9112345". ACTION_CALL places
         * the call directly rather than opening the dialer, which is why CALL_PHONE is checked
         * before this runs.
         */
        public void callNumber(String number) {
            Intent callIntent = new Intent(Intent.ACTION_CALL);
            callIntent.setData(Uri.parse("tel:+91" + number));
            startActivity(callIntent);
        }

        public final class MemberListFilter extends Filter {
            @Override
            public FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                if (constraint != null && constraint.length() > 0) {
                    ArrayList<HashMap<String, String>> arrayList = new ArrayList<>();
                    for (int i = 0; i < items.size(); i++) {
                        HashMap<String, String> map = items.get(i);
                        if (map.get("member_name").toLowerCase().contains(constraint.toString().toLowerCase())) {
                            arrayList.add(map);
                        }
                    }

                    results.count = arrayList.size();
                    results.values = arrayList;
                } else {
                    results.values = items;
                    results.count = items.size();
                }

                return results;
            }

            @Override
            public void publishResults(CharSequence constraint, FilterResults results) {
                // The result list is shown through a new adapter. This filter keeps reading the
                // items of the adapter that created it, so a later query on it starts again from
                // that full list.
                ArrayList<HashMap<String, String>> arrayList = (ArrayList<HashMap<String, String>>) results.values;
                MemberListAdapter adapter = new MemberListAdapter(MemberReport.this, arrayList);
                memberList.setAdapter(adapter);
            }
        }
    }

    /**
     * Only isCredit and isDebit are kept, and the other six flags are ignored. The list is then
     * fetched again.
     */
    @Override
    public void onSettingsChanged(Boolean isCredit, Boolean isDebit, Boolean isMember, Boolean isCreateUser, Boolean isEditProfile, Boolean isEditMember, Boolean isEditRole, Boolean isMemberWalletBalance) {
        this.isCredit = isCredit;
        this.isDebit = isDebit;
        loadMembers();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only replies with request code 555, RESULT_OK and non-null data are handled. The
        // Response extra is compared with three status codes, and any other value shows nothing.
        if (requestCode == 555) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    String response = data.getStringExtra("Response");
                    // Only a successful transfer reloads the list so new balances appear;
                    // insufficient balance and failure just show a toast.
                    if (response.equals(StatusCodes2.CODE_42.toString())) {
                        String message = getResources().getString(R.string.fund_transfer_successful);
                        AppUtils.showToast(MemberReport.this, message);
                        loadMembers();
                    } else if (response.equals(StatusCodes2.CODE_43.toString())) {
                        String message = getResources().getString(R.string.insufficient_balance);
                        AppUtils.showToast(MemberReport.this, message);
                    } else if (response.equals(StatusCodes2.CODE_44.toString())) {
                        String message = getResources().getString(R.string.failed_to_transfer_fund);
                        AppUtils.showToast(MemberReport.this, message);
                    }
                }
            }
        }
    }
}
