/*
 * Lets the user find members by typed text and then shows a chosen member's downline in a list.
 * Typing or the search key calls searchMembers, which sends the query through ApiRequestTask once
 * it has at least three characters. The JSON reply reaches navigateAfterLogin, which turns each
 * record into a MemberFilter and puts it in the search view as a suggestion. Clicking a suggestion
 * stores it in filter, shows the shimmer placeholder and starts an ApiResponseHandler request with
 * that member's id. onDataLoaded, given a list of row maps, hides the shimmer and shows the rows
 * through DownlineAdapter.
 */
package com.fennotro.reports;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.arlib.floatingsearchview.FloatingSearchView;
import com.arlib.floatingsearchview.suggestions.model.SearchSuggestion;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.ListResultCallback;
import com.fennotro.data.LoginResultCallback;
import com.fennotro.ecommerce.data.SearchFilter;

import app.network.ApiResponseHandler;

import in.srplus.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class MemberDownline extends AppCompatActivity implements LoginResultCallback, ListResultCallback {

    public FloatingSearchView searchView;
    public ShimmerFrameLayout shimmerLayout;
    public ListView memberList;
    public RelativeLayout emptyView;

    /**
     * The suggestion clicked last, or null before any click; its id is what the downline request
     * sends.
     */
    public MemberFilter filter;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_downline);

        memberList = (ListView)findViewById(R.id.lvMembers);
        emptyView = (RelativeLayout)findViewById(R.id.empty_view);
        shimmerLayout = (ShimmerFrameLayout)findViewById(R.id.shimmer_layout);
        searchView = (FloatingSearchView)findViewById(R.id.floating_search_view);

        // onCreate sends no request, so the shimmer placeholder shows until onDataLoaded runs.
        memberList.setVisibility(View.GONE);
        shimmerLayout.setVisibility(View.VISIBLE);

        // The search view starts with no suggestions; they appear only after a successful search
        // reply.
        searchView.clearSuggestions();
        searchView.setOnQueryChangeListener(new SearchQueryListener(this));
        searchView.setOnSearchListener(new SearchActionListener(this));
        searchView.setOnHomeActionClickListener(new HomeActionListener(this));
    }

    @Override
    public final void navigateAfterLogin(String response, boolean isError) {
        // Only a successful reply is handled; on an error reply the current suggestions stay as
        // they were.
        if(!isError) {
            ArrayList<MemberFilter> members = new ArrayList<>();
            try {
                JSONArray array = new JSONArray(response);
                for (int i = 0; i < array.length(); i++) {
                    String id, firstName, lastName, displayId;
                    JSONObject obj = array.getJSONObject(i);
                    id = obj.getString("customer_id");
                    firstName = obj.getString("first_name");
                    lastName = obj.getString("last_name");
                    displayId = obj.getString("customer_display_id");

                    // The name is the first and last name joined by one space, and getBody later
                    // appends the display id in brackets.
                    members.add(new MemberFilter(id, firstName + " " + lastName, displayId));
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // swapSuggestions replaces the whole suggestion list, so an empty or unparseable reply
            // clears it.
            searchView.swapSuggestions(members);
            searchView.hideProgress();
        }
    }

    /**
     * Static so the listener classes can call it with the activity they hold; "ab" sends nothing,
     * while "abc" sends a request.
     */
    public static void searchMembers(MemberDownline downline, String query) {
        if (query.length() >= 3) {
            downline.searchView.showProgress();
            HashMap<String, String> params = new HashMap<>();
            // The query goes through AppUtils.encryptAes and is sent under the key "string".
            params.put("string", AppUtils.encryptAes(query));
            ApiRequestTask task = new ApiRequestTask(downline, downline, ApiUrls.memberSearch, params, downline, false);
            task.sendRequest();
        }
    }

    @Override
    public final void onDataLoaded(ArrayList<HashMap<String, String>> items) {
        memberList.setVisibility(View.VISIBLE);
        shimmerLayout.setVisibility(View.GONE);

        // A new adapter replaces any earlier one on each call, and setEmptyView shows emptyView in
        // place of the list when items is empty.
        DownlineAdapter adapter = new DownlineAdapter(this, items);
        memberList.setAdapter(adapter);
        memberList.setEmptyView(emptyView);
    }

    public final class DownlineAdapter extends ArrayAdapter<HashMap<String, String>> {

        public final Context context;
        public final ArrayList<HashMap<String, String>> members;
        public final int layoutRes;

        public DownlineAdapter(Context context, ArrayList<HashMap<String, String>> members) {
            super(context, R.layout.downline_view, members);
            this.context = context;
            this.members = members;
            layoutRes = R.layout.downline_view;
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            // A new row view is inflated on every call; the passed convertView is overwritten
            // rather than reused.
            convertView = LayoutInflater.from(context).inflate(layoutRes, null);

            TextView tvMemberName = (TextView)convertView.findViewById(R.id.tvMemberName);
            TextView tvDisplayID = (TextView)convertView.findViewById(R.id.tvDisplayID);
            LinearLayout lLayout = (LinearLayout)convertView.findViewById(R.id.detailsLayout);

            HashMap<String, String> member = members.get(position);

            // HashMap.get gives null for a missing key, which string concatenation prints as the
            // text null.
            tvMemberName.setText(member.get("first_name") + " " + member.get("last_name"));
            tvDisplayID.setText(member.get("customer_display_id"));
            // The details section of the row layout is always hidden in this list.
            lLayout.setVisibility(View.GONE);

            return convertView;
        }
    }

    /**
     * A search suggestion that also carries the member id used by the downline request. getBody
     * gives "name (display_id)", so the name "A B" with display id "X12" shows as "A B (X12)".
     * Only that combined text goes into a Parcel. A copy rebuilt from one has an empty id and
     * display_id, and its name holds the whole body text.
     */
    public static class MemberFilter implements Serializable, SearchSuggestion {

        private String id, name, display_id;

        public MemberFilter(String id, String name, String display_id) {
            this.id = id;
            this.name = name;
            this.display_id = display_id;
        }

        public MemberFilter(Parcel in) {
            this("", in.readString(), "");
        }
        
        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return this.name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getDisplay_id() {
            return display_id;
        }

        public void setDisplay_id(String display_id) {
            this.display_id = display_id;
        }

        @Override
        public String getBody() {
            return name + " (" + display_id + ")";
        }

        /**
         * The Parcelable creator the framework uses to rebuild suggestions from a Parcel; each
         * rebuilt copy goes through the one-string constructor.
         */
        public static final Parcelable.Creator<MemberFilter> CREATOR = new Parcelable.Creator<MemberFilter>() {
            @Override
            public MemberFilter createFromParcel(Parcel in) {
                return new MemberFilter(in);
            }

            @Override
            public MemberFilter[] newArray(int size) {
                return new MemberFilter[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Writes one string, matching the single readString in the Parcel constructor.
            dest.writeString(name + " (" + display_id + ")");
        }

        @Override
        public String toString() {
            return name + " (" + display_id + ")";
        }
    }

    /**
     * Searches the downline as the query is typed.
     */
    public static final class SearchQueryListener implements FloatingSearchView.OnQueryChangeListener {
        /**
         * Each change of text calls searchMembers, so every change of three or more characters
         * sends its own request.
         */
        public final MemberDownline activity;

        public SearchQueryListener(MemberDownline activity) {
            this.activity = activity;
        }

        @Override
        public final void onSearchTextChanged(String oldQuery, String newQuery) {
            searchMembers(activity, newQuery);
        }
    }

    /**
     * A chosen member, or the search key, loads that member's downline.
     */
    public static final class SearchActionListener implements FloatingSearchView.OnSearchListener {
        public final MemberDownline activity;

        public SearchActionListener(MemberDownline activity) {
            this.activity = activity;
        }

        @Override
        public final void onSuggestionClicked(SearchSuggestion searchSuggestion) {
            // Suggestions are set only by navigateAfterLogin, always as MemberFilter objects, so
            // this cast holds for them.
            activity.filter = (MemberFilter) searchSuggestion;
            // The chosen member's downline replaces the list.
            activity.memberList.setVisibility(View.GONE);
            activity.shimmerLayout.setVisibility(View.VISIBLE);
            // Unlike searchMembers, this request passes the member id as given, without
            // encryptAes.
            new ApiResponseHandler(activity, activity, activity.filter.getId(), activity, 6).request();
            // Clearing focus drops focus from the search bar after the request is started.
            activity.searchView.clearSearchFocus();
        }

        @Override
        public final void onSearchAction(String currentQuery) {
            // The search key runs the same search as typing, with the same three-character
            // minimum.
            searchMembers(activity, currentQuery);
        }
    }

    public static final class HomeActionListener implements FloatingSearchView.OnHomeActionClickListener {
        public final MemberDownline activity;

        public HomeActionListener(MemberDownline activity) {
            this.activity = activity;
        }

        @Override
        public final void onHomeClicked() {
            // The search bar's home button acts as the system back button.
            activity.onBackPressed();
        }
    }
}
