/*
 * Lists the members returned by the member list endpoint and lets the user pick one, in a mode
 * chosen by the launching intent. onCreate reads the first mode extra present to set the title and
 * one flag. It then starts ApiRequestTask with this activity as callback. navigateAfterLogin
 * parses the JSON array reply into Member objects for MemberHistoryAdapter. The mode flags are
 * shared with the row click handlers, which use them to decide which screen a tapped member opens.
 * Search matches first name, last name or display ID.
 */
package com.fennotro.reports;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.LoginResultCallback;
import com.fennotro.data.Member;
import com.fennotro.data.ViewUtils;
import com.fennotro.other_services.EditMember;

import forms.FormUtils;

import in.srplus.R;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class MemberTransactionHistory extends AppCompatActivity implements LoginResultCallback {

    public ListView memberList;
    public SearchView searchView;
    /**
     * Mode flags. At most one is set from the intent in onCreate, and the row click handler tests
     * them in the same order.
     */
    public Boolean isProfitReport = false, isEditMember = false, isWalletTopupReport = false, isMyDownlineReport = false;
    public RelativeLayout emptyView;
    public ShimmerFrameLayout shimmerLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_transaction_history);

        getSupportActionBar().setTitle(R.string.member_transaction_history);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        memberList = findViewById(R.id.lvMembers);
        searchView = findViewById(R.id.txtSearch);
        emptyView = findViewById(R.id.empty_view);
        shimmerLayout = findViewById(R.id.shimmer_layout);

        Intent intent = getIntent();
        // Only the first extra found in this order is read, so an intent with both isProfitReport
        // and isEditMember opens profit mode. A present extra set to false still changes the title
        // while leaving its flag false, and rows then open the details screen.
        if (intent.hasExtra("isProfitReport")) {
            isProfitReport = intent.getBooleanExtra("isProfitReport", false);
            getSupportActionBar().setTitle(R.string.member_profit_report);
        } else if (intent.hasExtra("isEditMember")) {
            isEditMember = intent.getBooleanExtra("isEditMember", false);
            getSupportActionBar().setTitle(R.string.select_member);
        } else if (intent.hasExtra("isWalletTopupReport")) {
            isWalletTopupReport = intent.getBooleanExtra("isWalletTopupReport", false);
            getSupportActionBar().setTitle(R.string.member_wallet_topup);
        } else if (intent.hasExtra("isMyDownlineReport")) {
            isMyDownlineReport = intent.getBooleanExtra("isMyDownlineReport", false);
            getSupportActionBar().setTitle(R.string.my_downline);
        }

        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchView.onActionViewExpanded();
            }
        });

        // The list stays hidden behind the shimmer until navigateAfterLogin shows it. This fetch
        // runs once per create, with an empty parameter map.
        memberList.setVisibility(View.GONE);
        shimmerLayout.setVisibility(View.VISIBLE);

        HashMap<String, String> postData = new HashMap<>();
        new ApiRequestTask(this, MemberTransactionHistory.this, ApiUrls.MEMBER_LIST, postData, MemberTransactionHistory.this, Boolean.FALSE).sendRequest();
    }

    @Override
    public void navigateAfterLogin(String result, boolean isError) {
        // The list is built only when isError is false. Otherwise it stays hidden.
        if (!isError) {
            memberList.setVisibility(View.VISIBLE);
            ArrayList<Member> members = FormUtils.hideShimmer(shimmerLayout, View.GONE);

            // All five keys are required here, including customer_display_id. A missing key or a
            // malformed reply throws, ends the loop, and leaves only the members parsed before it.
            try {
                JSONArray jsonArray = new JSONArray(result);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    String customerID = jsonObject.getString("customer_id");
                    String firstName = jsonObject.getString("first_name");
                    String lastName = jsonObject.getString("last_name");
                    String walletBalance = jsonObject.getString("wallet_balance");
                    String displayID = jsonObject.getString("customer_display_id");

                    // An unparsable wallet_balance becomes 0.00, and a valid one is rounded
                    // half-up to two places, so "7.005" becomes "7.01".
                    BigDecimal balance;
                    try {
                        balance = new BigDecimal(walletBalance);
                    } catch (Exception e) {
                        balance = BigDecimal.ZERO;
                    }

                    Member member = new Member(customerID, firstName, lastName, balance.setScale(2, RoundingMode.HALF_UP).toPlainString(), displayID);
                    members.add(member);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The empty view appears whenever the bound adapter has no rows, including when
            // parsing failed on the first entry.
            memberList.setEmptyView(emptyView);

            MemberHistoryAdapter adapter = new MemberHistoryAdapter(this, members);
            memberList.setAdapter(adapter);
            searchView.setOnQueryTextListener(new SearchQueryListener(adapter));
        }
    }

    /**
     * Binds Member objects to member_list_view rows. items is the list it was built with, and its
     * filter searches that list.
     */
    public final class MemberHistoryAdapter extends ArrayAdapter<Member> {
        public final Context context;
        public final ArrayList<Member> items;
        public final int layoutId;
        public MemberHistoryFilter historyFilter;

        public MemberHistoryAdapter(Context context, ArrayList<Member> list) {
            super(context, R.layout.member_list_view, list);
            this.context = context;
            this.items = list;
            this.layoutId = R.layout.member_list_view;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Each call inflates a new row and ignores convertView, so the call icon's visibility
            // and the click handler are set fresh for every position.
            View view = LayoutInflater.from(context).inflate(layoutId, null);
            TextView memberName = view.findViewById(R.id.tvMemberName);
            TextView displayId = view.findViewById(R.id.tvDisplayID);
            ImageView call = view.findViewById(R.id.ivCall);

            final Member member = items.get(position);
            memberName.setText(member.getFirstName() + " " + member.getLastName());
            displayId.setText(member.getDisplayID());

            // The call icon is hidden only in downline mode, and no handler is attached to it
            // here.
            if (isMyDownlineReport) {
                call.setVisibility(View.GONE);
            }

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The flags are tested in order: profit, edit, wallet top-up, then downline.
                    // With no mode flag set, the member opens in the transaction details screen,
                    // and in downline mode the tap does nothing. The tapped Member is passed whole
                    // under the Details extra.
                    Intent intent = null;
                    if (isProfitReport) {
                        intent = new Intent(context, MemberProfitReport.class);
                    } else if (isEditMember) {
                        intent = new Intent(context, EditMember.class);
                    } else if (isWalletTopupReport) {
                        intent = new Intent(context, WalletTopup.class);
                    } else if (!isMyDownlineReport) {
                        intent = new Intent(context, MemberTransactionHistoryDetails.class);
                    } else {
                        return;
                    }
                    intent.putExtra("Details", member);
                    startActivity(intent);
                }
            });

            ViewUtils.applyClickEffect(view);
            return view;
        }

        @Override
        public Filter getFilter() {
            if (historyFilter == null) {
                historyFilter = new MemberHistoryFilter();
            }
            return historyFilter;
        }

        public final class MemberHistoryFilter extends Filter {
            @Override
            public FilterResults performFiltering(CharSequence constraint) {
                // Matching is a case-insensitive substring test on first name, last name or
                // display ID, so "07" matches a display ID "A0712". A null or empty query returns
                // the full items list.
                FilterResults results = new FilterResults();
                if (constraint != null && constraint.length() > 0) {
                    ArrayList<Member> arrayList = new ArrayList<>();
                    for (int i = 0; i < items.size(); i++) {
                        Member member = items.get(i);
                        if (member.getFirstName().toLowerCase().contains(constraint.toString().toLowerCase())
                                || member.getLastName().toLowerCase().contains(constraint.toString().toLowerCase())
                                || member.getDisplayID().toLowerCase().contains(constraint.toString().toLowerCase())) {
                            arrayList.add(member);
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
                // The filtered list is shown through a new adapter. This filter keeps reading the
                // items of the adapter that created it, so each query starts from that full list.
                ArrayList<Member> arrayList = (ArrayList<Member>) results.values;
                MemberHistoryAdapter adapter = new MemberHistoryAdapter(MemberTransactionHistory.this, arrayList);
                memberList.setAdapter(adapter);
            }
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
