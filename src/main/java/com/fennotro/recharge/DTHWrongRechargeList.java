/*
 * Shows the user's wrong-recharge reports as a paged list. onCreate shows a shimmer placeholder
 * and asks for the total number of reports. When that reply reaches navigateAfterLogin, the count
 * is stored and fetchRecords requests the first page from offset 0. Each page reply is parsed into
 * RechargeRecord items: the first page builds the recycler adapter, its HistoryDelegate row
 * binder, the load-more helper and the data observer, and later pages are appended to the same
 * PagedList. currentState tells the shared callback which reply it is handling, and offset and
 * totalCount together decide when paging stops.
 */
package com.fennotro.recharge;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;

import app.recharge.dialogs.DthAdapterObserver;
import app.recharge.dialogs.DthLoadMoreScroll;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.LoginResultCallback;
import com.fennotro.data.TransactionStatus;
import com.fennotro.ecommerce.data.EmptyRecyclerView;

import in.srplus.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import recycler.BaseRecyclerAdapter;
import recycler.BaseViewHolder;
import recycler.CouponRecyclerAdapter;
import recycler.PagedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DTHWrongRechargeList extends AppCompatActivity implements LoginResultCallback {

    /**
     * Set to stateCount before the count request and to stateList before every page request;
     * navigateAfterLogin uses it to choose the parser.
     */
    public Integer currentState = 0;
    public final Integer stateCount = 1;
    public final Integer stateList = 2;

    public EmptyRecyclerView historyList;
    public RelativeLayout emptyView;
    public ShimmerFrameLayout shimmerView;

    public CouponRecyclerAdapter adapter;
    public DthLoadMoreScroll paginationHelper;

    /**
     * Number of records loaded so far; it is sent with the next page request and reset from
     * items.size() after each page.
     */
    public int offset = 0;

    /**
     * Total reported by the count request; paging stops once offset reaches it.
     */
    public int totalCount = 0;

    public PagedList<RechargeRecord> items = new PagedList<>();

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dthwrong_recharge_list);

        getSupportActionBar().setTitle(R.string.dth_wrong_recharge);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        emptyView = findViewById(R.id.empty_view);
        shimmerView = findViewById(R.id.shimmerView);
        historyList = findViewById(R.id.rvHistory);

        historyList.setEmptyView(emptyView);

        offset = 0;
        totalCount = 0;
        // The shimmer stands in for the list until the first page arrives, when the two
        // visibilities are swapped.
        shimmerView.setVisibility(View.VISIBLE);
        historyList.setVisibility(View.GONE);

        currentState = stateCount;
        HashMap<String, String> User1 = new HashMap<>();
        new ApiRequestTask(DTHWrongRechargeList.this, DTHWrongRechargeList.this, ApiUrls.DTH_WRONG_RECHARGE_COUNT, User1, DTHWrongRechargeList.this, false).sendRequest();
    }

    @Override
    public final boolean onSupportNavigateUp(){
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Requests the page starting at offset, sent as AES-encrypted text, and marks the reply as a
     * list page; offset must already hold the number of loaded items, for example 20 after two
     * pages of 10.
     */
    public final void fetchRecords() {
        currentState = stateList;
        HashMap<String, String> User1 = new HashMap<>();
        User1.put("offset", com.fennotro.data.AppUtils.encryptAes("" + offset));
        new ApiRequestTask(DTHWrongRechargeList.this, DTHWrongRechargeList.this, ApiUrls.DTH_WRONG_RECHARGE_LIST, User1, DTHWrongRechargeList.this, false).sendRequest();
    }

    @Override
    public final void navigateAfterLogin(String result, boolean isError) {
        if (!isError){
            if (currentState.compareTo(stateCount) == 0) {
                // The count defaults to 0: a missing key or bad JSON is logged, a value that is
                // not an integer is dropped without a log, and the first page is fetched in every
                // case.
                Integer count = 0;
                try {
                    JSONObject countObject = new JSONObject(result);
                    String countStr = countObject.getString("count");
                    try {
                        count = Integer.parseInt(countStr);
                    } catch (Exception ignored) {
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                totalCount = count;
                // The page request is sent only after the count is stored, so totalCount is set
                // before any page is checked against it.
                fetchRecords();
            } else if (currentState.compareTo(stateList) == 0) {
                ArrayList<RechargeRecord> records = new ArrayList<>();
                // A JSON error is only logged, and records parsed before it are kept.
                try {
                    JSONArray array = new JSONArray(result);
                    for (int i = 0; i < array.length(); i++){
                        JSONObject object = array.getJSONObject(i);
                        // These keys must be present, but their values are not shown
                        object.getString("id");
                        object.getString("operator_id");
                        String icon = object.getString("icon");
                        String correctNumber = object.getString("correct_number");
                        String status = object.getString("status");
                        String referenceNumber = object.getString("ref_no");
                        String description = object.getString("description");
                        String adminRemark = object.getString("admin_remark");
                        String createdAt = object.getString("created_at");
                        String incorrectNumber = object.getString("incorrect_number");
                        records.add( new RechargeRecord(icon, correctNumber, status, referenceNumber, description, adminRemark, createdAt, incorrectNumber));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // offset is 0 only before the first page has been added, so this branch does the
                // one-time setup; the new PagedList replaces the field so the adapter and later
                // appends work on the same list.
                if (offset == 0) {
                    adapter = new CouponRecyclerAdapter();
                    historyList.setAdapter(adapter);
                    LinearLayoutManager layoutManager = new LinearLayoutManager(this);
                    historyList.setHasFixedSize(true);
                    historyList.setLayoutManager(layoutManager);

                    items = new PagedList<>();
                    items.addAll(records);
                    HistoryDelegate historyDelegate = new HistoryDelegate(DTHWrongRechargeList.this);
                    adapter.addItemBinder(historyDelegate);
                    adapter.setItems(items);

                    // The load-more helper is created once here and reused for every later page,
                    // which calls setLoaded on it after appending.
                    paginationHelper = new DthLoadMoreScroll(DTHWrongRechargeList.this, historyList);
                    adapter.setLoadMoreListener(paginationHelper);

                    DthAdapterObserver observer = new DthAdapterObserver(DTHWrongRechargeList.this);
                    adapter.registerAdapterDataObserver(observer);
                } else {
                    // Later pages append to the list the adapter already holds, then notify it so
                    // the new rows are drawn.
                    items.addAll(records);
                    paginationHelper.setLoaded();
                    adapter.notifyDataSetChanged();
                }

                // Example: with totalCount 25 and pages of 10, offset goes 10, 20, 25, and only
                // after the third page does the check below call setNoMoreData. With a count of 0
                // and an empty first page, offset stays 0, equals totalCount, and paging ends at
                // once.
                offset = items.size();
                historyList.setVisibility(View.VISIBLE);
                shimmerView.setVisibility(View.GONE);

                if (offset == totalCount) {
                    paginationHelper.setNoMoreData();
                }
            }
        }
    }

    /**
     * Holds one report as the display strings read from the server; id and operator_id are read
     * but not stored.
     */
    public final class RechargeRecord {
        public final String iconName, correctNumber, status, referenceNumber, description, adminRemark, createdAt, incorrectNumber;

        public RechargeRecord(String iconName, String correctNumber, String status, String referenceNumber, String description, String adminRemark, String createdAt, String incorrectNumber) {
            this.iconName = iconName;
            this.correctNumber = correctNumber;
            this.status = status;
            this.referenceNumber = referenceNumber;
            this.description = description;
            this.adminRemark = adminRemark;
            this.createdAt = createdAt;
            this.incorrectNumber = incorrectNumber;
        }
    }

    /**
     * Row binder registered with CouponRecyclerAdapter: isForItem claims RechargeRecord items,
     * createViewHolder inflates the incorrect_recharge_view row, and bindViewHolder fills it.
     */
    public final class HistoryDelegate extends BaseRecyclerAdapter {

        public final Context context;
        public final int layoutResID;

        public HistoryDelegate(Context context) {
            this.context = context;
            layoutResID = R.layout.incorrect_recharge_view;
        }

        @Override
        public final boolean isForItem(Object o) {
            return o instanceof RechargeRecord;
        }

        @Override
        public final BaseViewHolder createViewHolder(ViewGroup parent) {
            return new IncorrectRechargeHolder(BaseRecyclerAdapter.inflate(parent, layoutResID));
        }

        @Override
        public final void bindViewHolder(BaseViewHolder viewHolder, Object item) {
            IncorrectRechargeHolder holder = (IncorrectRechargeHolder) viewHolder;
            RechargeRecord record = (RechargeRecord) item;
            String icon = record.iconName;
            com.fennotro.data.AppUtils.loadBannerImage(context, holder.operatorImage, icon);
            holder.referenceNumberText.setText(record.referenceNumber);
            holder.wrongNumberText.setText(record.incorrectNumber);
            holder.rightNumberText.setText(record.correctNumber);
            holder.descriptionText.setText(record.description);
            holder.remarkText.setText(record.adminRemark);

            // createdAt is read as year-month-day with a 24-hour time and shown as day-month-year
            // with a 12-hour time and AM/PM marker; if parsing fails the error is logged and the
            // date text is set empty.
            String date = "";
            try {
                Date sourceDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(record.createdAt);
                SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy hh:mm:ss aa");
                date = formatter.format(sourceDate);
            } catch (Exception e) {
                e.printStackTrace();
            }
            holder.dateText.setText(date);

            // The raw status is matched against the TransactionStatus values, with "0" shown in
            // gray as a request; a value that matches none of these leaves the status text and
            // color as they were before this call.
            String status = record.status;
            if (status.equals(TransactionStatus.APPROVED.toString())) {
                // getResources here is the enclosing activity's, since the delegate is an inner
                // class.
                holder.statusText.setTextColor(getResources().getColor(R.color.green));
                holder.statusText.setText(R.string.approved);
            } else if (status.equals(TransactionStatus.REJECTED.toString())) {
                holder.statusText.setTextColor(getResources().getColor(android.R.color.holo_red_dark));
                holder.statusText.setText(R.string.rejected);
            } else if (status.equals(TransactionStatus.PROCESSING.toString())) {
                holder.statusText.setTextColor(getResources().getColor(R.color.yellow));
                holder.statusText.setText(R.string.processing);
            } else if (status.equals(TransactionStatus.FAILED.toString())) {
                holder.statusText.setTextColor(getResources().getColor(android.R.color.holo_red_dark));
                holder.statusText.setText(R.string.failed);
            } else if (status.equals("0")) {
                holder.statusText.setTextColor(getResources().getColor(R.color.gray));
                holder.statusText.setText(R.string.request);
            }
        }

        /**
         * Looks up each row view once when the holder is created, so binding only sets text and
         * images.
         */
        public final class IncorrectRechargeHolder extends BaseViewHolder<RechargeRecord> {

            public final ImageView operatorImage;
            public final TextView referenceNumberText, statusText, wrongNumberText, rightNumberText, descriptionText, remarkText, dateText;

            public IncorrectRechargeHolder(View vi) {
                super(vi);
                operatorImage = vi.findViewById(R.id.ivOperator);
                referenceNumberText = vi.findViewById(R.id.tvReferenceNumber);
                statusText = vi.findViewById(R.id.tvStatus);
                wrongNumberText = vi.findViewById(R.id.tvWrongNumber);
                rightNumberText = vi.findViewById(R.id.tvRightNumber);
                descriptionText = vi.findViewById(R.id.tvDescription);
                remarkText = vi.findViewById(R.id.tvRemark);
                dateText = vi.findViewById(R.id.tvDate);
            }
        }
    }
}
