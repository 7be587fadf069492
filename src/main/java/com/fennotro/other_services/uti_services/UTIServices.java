/*
 * Shows the user's UTI registration details and a paged history of coupon usage. onCreate binds
 * the views, reads two flags from the launching intent, sends a detail request whose answer
 * reaches applyStatus, and then starts the list with fetchCount. The count response arrives in
 * navigateAfterLogin, which stores totalCount and chains fetchList. Each list response is appended
 * to items, and offset becomes the number of rows loaded so far. The shared requestType field
 * tells navigateAfterLogin how to parse each response, because both requests report through the
 * same callback. When ApplyCoupon returns RESULT_OK, the whole list is reloaded from the count.
 */
package com.fennotro.other_services.uti_services;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.LoginResultCallback;
import com.fennotro.data.ViewUtils;
import com.fennotro.ecommerce.data.EmptyRecyclerView;

import request.ApiRequest;

import in.srplus.R;

import java.math.BigDecimal;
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

import p7.AdapterDataObserver;
import p7.PaginationHelper;

import listeners.OnStatusListener;

public class UTIServices extends AppCompatActivity implements OnStatusListener, LoginResultCallback {

    public Button registerButton;
    public FloatingActionButton applyCouponFab;
    public RelativeLayout emptyView;
    public ShimmerFrameLayout shimmerView;
    public EmptyRecyclerView couponList;
    public LinearLayout detailsLayout;
    public TextView psaIdText, hardCopyPendingText, hardCopySubmittedText;
    /**
     * Read from the intent only when both extras are present; otherwise they stay false. hasCoupon
     * later decides whether applyStatus shows the apply-coupon button.
     */
    public Boolean isRegistered = false, hasCoupon = false;
    /**
     * Stays empty until applyStatus receives status "2"; it is passed to ApplyCoupon as the
     * "psa_id" extra.
     */
    public String psaId = "";

    /**
     * One row of the list response, holding the raw strings; charges and date are parsed only when
     * a row is bound.
     */
    public final class CouponUsage {
        public final String quantity;
        public final String charges;
        public final String createdAt;
        public final String remark;
        public CouponUsage(String quantity, String charges, String createdAt, String remark) {
            this.quantity = quantity;
            this.charges = charges;
            this.createdAt = createdAt;
            this.remark = remark;
        }
    }

    public CouponRecyclerAdapter couponAdapter;
    /**
     * Item binder added to CouponRecyclerAdapter through addItemBinder; isForItem makes it handle
     * CouponUsage items.
     */
    public final class CouponAdapter extends BaseRecyclerAdapter {
        public final class CouponViewHolder extends BaseViewHolder<CouponUsage> {
            public final TextView quantityView, chargesView, dateView, remarkView;

            public CouponViewHolder(View view) {
                super(view);
                quantityView = view.findViewById(R.id.tvQuantity);
                chargesView = view.findViewById(R.id.tvCharges);
                dateView = view.findViewById(R.id.tvDate);
                remarkView = view.findViewById(R.id.tvRemark);
            }
        }

        @Override
        public final BaseViewHolder createViewHolder(ViewGroup viewGroup) {
            return new CouponViewHolder(inflate(viewGroup, layoutRes));
        }

        @Override
        public final void bindViewHolder(BaseViewHolder baseViewHolder, Object item) {
            CouponViewHolder holder = (CouponViewHolder) baseViewHolder;
            CouponUsage couponUsage = (CouponUsage) item;
            holder.quantityView.setText(couponUsage.quantity);
            // Charges that are not a valid decimal, including null, show as 0 instead of failing
            // the bind.
            BigDecimal charges;
            try {
                charges = new BigDecimal(couponUsage.charges);
            } catch (Exception e) {
                charges = BigDecimal.ZERO;
            }
            // stripTrailingZeros plus toPlainString trims the decimals without scientific
            // notation: "150.00" becomes "150", "1.50" becomes "1.5", and "100.0" becomes "100"
            // rather than "1E+2".
            String amountText = charges.stripTrailingZeros().toPlainString();
            holder.chargesView.setText(amountText);
            // Stays empty when createdAt is null or does not match the source pattern, because the
            // exception is caught.
            String date = "";
            try {
                SimpleDateFormat sourceSdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date sourceDate = sourceSdf.parse(couponUsage.createdAt);
                // Converts the 24-hour, year-first server timestamp into a day-first, 12-hour form
                // with an AM/PM marker.
                SimpleDateFormat targetSdf = new SimpleDateFormat("dd-MM-yyyy hh:mm:ss aa");
                date = targetSdf.format(sourceDate);
            } catch (Exception e) {
                e.printStackTrace();
            }
            holder.dateView.setText(date);
            holder.remarkView.setText(couponUsage.remark);
        }

        @Override
        public final boolean isForItem(Object item) { return item instanceof CouponUsage; }

        public final int layoutRes = R.layout.uti_coupon_view;
    }

    public PaginationHelper paginator;
    /**
     * Set just before each request so that navigateAfterLogin knows whether the response is a
     * count or a page of rows.
     */
    public Integer requestType = 0;
    public final Integer TYPE_COUNT = 1, TYPE_LIST = 2;
    /**
     * offset is the number of rows already held in items and is sent as the start of the next
     * page; totalCount comes from the count response.
     */
    public int offset = 0, totalCount = 0;
    public PagedList<CouponUsage> items = new PagedList<>();

    // Loads the total number of coupon entries first; the list itself is then fetched page by page.
    public final void fetchCount() {
        // Resetting offset to 0 makes the next list response count as a first page, so the adapter
        // and list are rebuilt.
        offset = 0;
        totalCount = 0;
        shimmerView.setVisibility(View.VISIBLE);
        couponList.setVisibility(View.GONE);
        requestType = TYPE_COUNT;
        HashMap<String, String> data = new HashMap<>();
        ApiRequestTask apiRequestTask = new ApiRequestTask(this, this, ApiUrls.UTI_COUPON_COUNT, data, this, false);
        apiRequestTask.sendRequest();
    }

    public final void fetchList() {
        requestType = TYPE_LIST;
        HashMap<String, String> data = new HashMap<>();
        // The offset is sent as an AES-encrypted string produced by AppUtils.
        String encryptedOffsetText = AppUtils.encryptAes(String.valueOf(offset));
        data.put("offset", encryptedOffsetText);
        ApiRequestTask apiRequestTask = new ApiRequestTask(this, this, ApiUrls.UTI_COUPON_LIST, data, this, false);
        apiRequestTask.sendRequest();
    }

    @Override
    public final void navigateAfterLogin(String response, boolean isError) {
        // Error responses are ignored, so the shimmer placeholder stays visible and nothing else
        // changes.
        if (!isError) {
            if (requestType.compareTo(TYPE_COUNT) == 0) {
                // Falls back to 0 when the JSON cannot be read or "count" is not an integer.
                Integer count = 0;
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String countStr = jsonObject.getString("count");
                    try {
                        count = Integer.parseInt(countStr);
                    } catch (Exception ignored) {}
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                totalCount = count;
                // The list is requested only after the count has been stored, so totalCount is
                // known before it is compared with offset.
                fetchList();
            } else if (requestType.compareTo(TYPE_LIST) == 0) {
                // A JSONException stops parsing at the entry that failed; entries read before it
                // are still shown.
                ArrayList<CouponUsage> loadedItems = new ArrayList<>();
                try {
                    JSONArray jsonArray = new JSONArray(response);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        String quantity = jsonObject.getString("quantity");
                        String charges = jsonObject.getString("charges");
                        String remark = jsonObject.getString("remark");
                        String createdAt = jsonObject.getString("created_at");
                        loadedItems.add(new CouponUsage(quantity, charges, createdAt, remark));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // On a first page the adapter, layout manager, binder, paginator and data observer
                // are all created again, which replaces any list left from an earlier load.
                if (offset == 0) {
                    couponAdapter = new CouponRecyclerAdapter();
                    couponList.setAdapter(couponAdapter);
                    LinearLayoutManager layoutManager = new LinearLayoutManager(UTIServices.this);
                    couponList.setHasFixedSize(true);
                    couponList.setLayoutManager(layoutManager);
                    items = new PagedList<>();
                    items.addAll(loadedItems);
                    couponAdapter.addItemBinder(new CouponAdapter());
                    couponAdapter.setItems(items);
                    paginator = new PaginationHelper(UTIServices.this, couponList);
                    couponAdapter.setLoadMoreListener(paginator);
                    couponAdapter.registerAdapterDataObserver(new AdapterDataObserver(UTIServices.this));
                } else {
                    // A later page is appended to the existing list, and setLoaded is called on
                    // the paginator after the new rows are added.
                    items.addAll(loadedItems);
                    paginator.setLoaded();
                    couponAdapter.notifyDataSetChanged();
                }
                // Example: after pages of 10 and then 10 rows, offset becomes 20, so the next
                // fetchList starts after the last row.
                offset = items.size();
                couponList.setVisibility(View.VISIBLE);
                shimmerView.setVisibility(View.GONE);
                // Uses exact equality: with a count of 0 and an empty first page, 0 == 0 stops
                // pagination at once.
                if (offset == totalCount) paginator.setNoMoreData();
            }
        }
    }

    @Override public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_utiservices);
        getSupportActionBar().setTitle(R.string.uti_services);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        registerButton = findViewById(R.id.btnRegisterUTI);
        applyCouponFab = findViewById(R.id.fabApplyCoupon);
        emptyView = findViewById(R.id.empty_view);
        shimmerView = findViewById(R.id.shimmerCouponView);
        couponList = findViewById(R.id.rvCoupons);
        detailsLayout = findViewById(R.id.detailsLayout);
        psaIdText = findViewById(R.id.tvPSAID);
        hardCopyPendingText = findViewById(R.id.tvHardCopyPending);
        hardCopySubmittedText = findViewById(R.id.tvHardCopySubmitted);
        detailsLayout.setVisibility(View.GONE);
        Intent intent = getIntent();
        // When either extra is missing, the layout's own visibility for the register button is
        // kept.
        if (intent.hasExtra("uti_registration") && intent.hasExtra("uti_coupon")) {
            isRegistered = intent.getBooleanExtra("uti_registration", false);
            hasCoupon = intent.getBooleanExtra("uti_coupon", false);
            if (isRegistered) {
                registerButton.setVisibility(View.VISIBLE);
            } else {
                registerButton.setVisibility(View.GONE);
            }
        }
        applyCouponFab.setOnClickListener(view -> {
            Intent i = new Intent(UTIServices.this, ApplyCoupon.class);
            i.putExtra("psa_id", psaId);
            // 1234 is the request code that onActivityResult checks before reloading.
            startActivityForResult(i, 1234);
        });
        // Its result arrives through applyStatus.
        ApiRequest fetchUTIDetail = new ApiRequest(UTIServices.this, UTIServices.this, new HashMap<>(), UTIServices.this, true, 6);
        fetchUTIDetail.send();
        ViewUtils.applyClickEffect(registerButton, applyCouponFab);
        couponList.setEmptyView(emptyView);
        fetchCount();
    }

    /**
     * Status "2" fills in and shows the details, hides the register button, and shows the button
     * only if hasCoupon is set; any other status just hides the button.
     */
    @Override
    public final void applyStatus(String status, String psaId, String pending, String submitted) {
        if (status.equals("2")) {
            this.psaId = psaId;
            registerButton.setVisibility(View.GONE);
            if (hasCoupon) applyCouponFab.setVisibility(View.VISIBLE);
            psaIdText.setText(this.psaId);
            hardCopyPendingText.setText(pending);
            hardCopySubmittedText.setText(submitted);
            detailsLayout.setVisibility(View.VISIBLE);
        } else {
            applyCouponFab.setVisibility(View.GONE);
        }
    }

    /**
     * Restarts from fetchCount only when ApplyCoupon (request 1234) returns RESULT_OK, so the
     * count and rows are both refreshed.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1234 && resultCode == RESULT_OK) fetchCount();
    }

    /**
     * Opens the registration screen without waiting for a result.
     */
    public void onRegisterUTIClick(View v) {
        startActivity(new Intent(UTIServices.this, UTIRegistration.class));
    }

    /**
     * Makes the action bar's up arrow behave like the back button.
     */
    @Override public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
