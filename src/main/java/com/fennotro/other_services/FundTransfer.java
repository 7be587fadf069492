/*
 * Fetches a member list from the server and shows each member with a balance rounded to two
 * decimals. The user can narrow the list by name or display ID. onCreate reads three boolean flags
 * from the intent and calls loadMembers, which picks an endpoint, shows the shimmer placeholder
 * and sends the request. navigateAfterLogin parses the JSON array into Member objects, builds a
 * MemberAdapter and attaches the search and item-click listeners. Filtering swaps in a new adapter
 * over the matching members. onActivityResult handles the transfer screen's outcome for request
 * code 555 and reloads the list on success, so balances refresh.
 */
package com.fennotro.other_services;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.Defaults;
import com.fennotro.data.LoginResultCallback;
import com.fennotro.data.StatusCodes2;

import forms.FormUtils;

import in.srplus.R;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FundTransfer extends AppCompatActivity implements LoginResultCallback {

    public ListView memberList;
    public SearchView searchView;
    public ShimmerFrameLayout shimmerLayout;
    public RelativeLayout emptyView;
    /**
     * All three start as false. Within this class only isDmtWallet is read, to choose the endpoint
     * in loadMembers.
     */
    public Boolean isCredit = false, isDebit = false, isDmtWallet = false;

    /**
     * Serializable, so an instance can travel in an Intent extra or Bundle. Every field is a
     * string exactly as received, except Balance, which navigateAfterLogin formats before
     * construction.
     */
    public static class Member implements Serializable {
        private String ID, FirstName, LastName, Balance, DisplayID, BusinessName;
        String commission_type, commission, is_percent;
        private String mobile;

        /**
         * The constructor takes ten positional String arguments. Since all share one type, a
         * swapped pair in the call inside navigateAfterLogin would compile without complaint.
         */
        public Member(String ID, String FirstName, String LastName, String Balance, String DisplayID, String BusinessName,
                      String commission_type, String commission, String is_percent, String mobile) {
            this.ID = ID;
            this.FirstName = FirstName;
            this.LastName = LastName;
            this.Balance = Balance;
            this.DisplayID = DisplayID;
            this.BusinessName = BusinessName;
            this.commission_type = commission_type;
            this.commission = commission;
            this.is_percent = is_percent;
            this.mobile = mobile;
        }

        public String getMobile() {
            return mobile;
        }

        public void setMobile(String mobile) {
            this.mobile = mobile;
        }

        public String getIs_percent() {
            return is_percent;
        }

        public void setIs_percent(String is_percent) {
            this.is_percent = is_percent;
        }

        public String getCommission() {
            return commission;
        }

        public void setCommission(String commission) {
            this.commission = commission;
        }

        public String getCommission_type() {
            return commission_type;
        }

        public void setCommission_type(String commission_type) {
            this.commission_type = commission_type;
        }

        public String getBusinessName() {
            return BusinessName;
        }

        public void setBusinessName(String businessName) {
            this.BusinessName = businessName;
        }

        public String getID() {
            return ID;
        }

        public void setID(String ID) {
            this.ID = ID;
        }

        public String getFirstName() {
            return FirstName;
        }

        public void setFirstName(String firstName) {
            this.FirstName = firstName;
        }

        public String getLastName() {
            return LastName;
        }

        public void setLastName(String lastName) {
            this.LastName = lastName;
        }

        public String getDisplayID() {
            return DisplayID;
        }

        public void setDisplayID(String displayID) {
            DisplayID = displayID;
        }

        public String getBalance() {
            return Balance;
        }

        public void setBalance(String balance) {
            Balance = balance;
        }
    }

    /**
     * Keeps its own reference to the list it was built with. Its filter always searches that list,
     * not whatever the ListView currently shows.
     */
    public final class MemberAdapter extends ArrayAdapter<Member> {
        public final Context context;
        public final int layoutResourceId;
        public final ArrayList<Member> members;
        public MemberFilter filter;

        public MemberAdapter(Context context, ArrayList<Member> members) {
            super(context, R.layout.list_item_fund_transfer, members);
            this.context = context;
            this.layoutResourceId = R.layout.list_item_fund_transfer;
            this.members = members;
        }

        @Override
        public final Filter getFilter() {
            if (filter == null)
                filter = new MemberFilter();

            return filter;
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            View itemView = LayoutInflater.from(context).inflate(layoutResourceId, null);

            TextView txtID = (TextView) itemView.findViewById(R.id.txtID);
            TextView txtName = (TextView) itemView.findViewById(R.id.txtName);
            TextView txtBalance = (TextView) itemView.findViewById(R.id.txtBalance);
            TextView tvBalance = (TextView) itemView.findViewById(R.id.tvBalance);
            TextView txtBusinessName = (TextView) itemView.findViewById(R.id.txtBusinessName);
            TextView tvMobileNumber = (TextView) itemView.findViewById(R.id.tvMobileNumber);
            TextView btnCall = (TextView) itemView.findViewById(R.id.btnCall);

            // Business name, mobile number and the call button are populated or present but set
            // GONE. Each row visibly shows only the display ID, full name and balance.
            txtBusinessName.setVisibility(View.GONE);
            tvBalance.setText(getResources().getString(R.string.balance) + ":");

            Member member = members.get(position);

            txtID.setText(member.getDisplayID());
            txtName.setText(member.getFirstName() + " " + member.getLastName());
            // The prefix is the rupee sign followed by a space. Balance is already a two-decimal
            // string, so a row reads like "₹ 12.50".
            txtBalance.setText("\u20B9 " + member.getBalance());
            txtBusinessName.setText(member.getBusinessName());
            tvMobileNumber.setText(member.getMobile());

            tvMobileNumber.setVisibility(View.GONE);
            btnCall.setVisibility(View.GONE);

            return itemView;
        }

        public final class MemberFilter extends Filter {

            @Override
            public final FilterResults performFiltering(CharSequence searchTerm) {
                FilterResults filterResults = new FilterResults();
                if (searchTerm != null && searchTerm.length() > 0) {
                    ArrayList<Member> filteredList = new ArrayList<Member>();
                    Member member;
                    for (int i = 0; i < members.size(); i++) {
                        member = members.get(i);
                        if (member.getFirstName().toLowerCase().contains(
                                searchTerm.toString().toLowerCase()) || member.getLastName().toLowerCase().contains(
                                searchTerm.toString().toLowerCase()) || member.getDisplayID().toLowerCase().contains(
                                searchTerm.toString().toLowerCase())) {
                            filteredList.add(member);
                        }
                    }

                    filterResults.count = filteredList.size();
                    filterResults.values = filteredList;
                } else {
                    filterResults.values = members;
                    filterResults.count = members.size();
                }

                return filterResults;
            }

            @Override
            public final void publishResults(CharSequence constraint, FilterResults results) {
                @SuppressWarnings("unchecked")
                ArrayList<Member> filteredList = (ArrayList<Member>) results.values;
                MemberAdapter adapter = new MemberAdapter(getTransfer(), filteredList);
                getTransfer().memberList.setAdapter(adapter);
            }
        }

        /**
         * Gives the nested filter access to the enclosing activity, since inside MemberFilter the
         * keyword this refers to the filter.
         */
        FundTransfer getTransfer() {
            return FundTransfer.this;
        }
    }

    /**
     * Sends an empty parameter map, so isDmtWallet alone decides the endpoint. The list is hidden
     * and the shimmer shown before sending, and navigateAfterLogin reverses this when a non-error
     * reply arrives.
     */
    public final void loadMembers() {
        HashMap<String, String> data = new HashMap<>();
        String url;
        if(isDmtWallet) {
            url = ApiUrls.DMT_WALLET_MEMBERS;
        } else {
            url = ApiUrls.MEMBER_LIST;
        }

        memberList.setVisibility(View.GONE);
        shimmerLayout.setVisibility(View.VISIBLE);
        new ApiRequestTask(this, this, url, data, this, false).sendRequest();
    }

    @Override
    public final void navigateAfterLogin(String response, boolean isError) {
        if (!isError) {
            memberList.setVisibility(View.VISIBLE);
            // Parsed members are appended to the list returned by FormUtils.hideShimmer.
            ArrayList<Member> members = FormUtils.hideShimmer(shimmerLayout, View.GONE);

            try {
                JSONArray lists = new JSONArray(response);

                for (int i = 0; i < lists.length(); i++) {
                    JSONObject list = lists.getJSONObject(i);

                    // These four keys are read with getString, which throws JSONException when a
                    // key is missing. That stops the loop, and no new adapter or listeners are
                    // set.
                    String ID = list.getString("customer_id");
                    String FirstName = list.getString("first_name");
                    String LastName = list.getString("last_name");
                    // money_transfer_wallet_balance is used when present. Otherwise the code falls
                    // back to wallet_balance, which must then exist.
                    String Balance = (list.has("money_transfer_wallet_balance") ? list.getString("money_transfer_wallet_balance") : list.getString("wallet_balance"));
                    String DisplayID = list.getString("customer_display_id");
                    String BusinessName = list.has("business_name") ? list.getString("business_name") : "";

                    // HALF_UP to two places turns "1234.5" into "1234.50" and "7.005" into "7.01".
                    // An unparsable value such as "abc" becomes "0.00". toPlainString keeps "1E+3"
                    // from printing in exponent form, giving "1000.00".
                    BigDecimal balance;
                    try {
                        balance = new BigDecimal(Balance);
                    } catch(Exception e) {
                        balance = BigDecimal.ZERO;
                    }
                    Balance = balance.setScale(2, RoundingMode.HALF_UP).toPlainString();

                    // Optional keys default to an empty string instead of throwing.
                    String commission_type = list.has("commission_type") ? list.getString("commission_type") : "";
                    String commission = list.has("commission") ? list.getString("commission") : "";
                    String is_percent = list.has("is_percent") ? list.getString("is_percent") : "";
                    String mobile = list.has("mobile") ? list.getString("mobile") : "";

                    Member member = new Member(ID, FirstName, LastName, Balance, DisplayID, BusinessName, commission_type, commission,
                            is_percent, mobile);
                    members.add(member);
                }

                MemberAdapter adapter = new MemberAdapter(this, members);
                memberList.setAdapter(adapter);
                // Listeners are attached only after the whole array parses, and again on every
                // reload. Each time they are bound to the newly built adapter.
                searchView.setOnQueryTextListener(new FundTransferSearchListener(adapter));
                memberList.setOnItemClickListener(new FundTransferItemClickListener(this));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Set whether or not parsing succeeded. The ListView shows emptyView whenever its
            // adapter is absent or has no items.
            memberList.setEmptyView(emptyView);
        }
    }

    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fund_transfer);

        getSupportActionBar().setTitle(R.string.add_debit_fund);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        memberList = (ListView) findViewById(R.id.lvMemberList);
        searchView = (SearchView) findViewById(R.id.txtSearch);
        shimmerLayout = (ShimmerFrameLayout) findViewById(R.id.shimmer_layout);
        emptyView = (RelativeLayout) findViewById(R.id.empty_view);

        Intent intent = getIntent();
        // All three extras must be present. If any one is missing, all three flags keep their
        // false defaults.
        if (intent.hasExtra("is_credit") && intent.hasExtra("is_debit") && intent.hasExtra("is_dmt_wallet")) {
            isCredit = intent.getBooleanExtra("is_credit", false);
            isDebit = intent.getBooleanExtra("is_debit", false);
            isDmtWallet = intent.getBooleanExtra("is_dmt_wallet", false);
        }

        // Keeps the soft keyboard hidden when the screen opens, even though the search view can
        // take focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // Tapping anywhere on the collapsed search view expands it into its text field.
        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchView.onActionViewExpanded();
            }
        });

        // Must run after the views are bound, because loadMembers toggles memberList and
        // shimmerLayout right away.
        loadMembers();

        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchView.onActionViewExpanded();
            }
        });
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 555 && resultCode == RESULT_OK) {
            if (data != null) {
                String msg = data.getStringExtra("Response");
                if (msg.equals(StatusCodes2.CODE_42.toString())) {
                    int id = Defaults.NONE;
                    AppUtils.showToast(this, getResources().getString(R.string.fund_transfer_successful));
                    loadMembers();
                } else if (msg.equals(StatusCodes2.CODE_43.toString())) {
                    int id = Defaults.NONE;
                    AppUtils.showToast(this, getResources().getString(R.string.insufficient_balance));
                } else if (msg.equals(StatusCodes2.CODE_44.toString())) {
                    int id = Defaults.NONE;
                    AppUtils.showToast(this, getResources().getString(R.string.failed_to_transfer_fund));
                }
            }
        }
    }
}
