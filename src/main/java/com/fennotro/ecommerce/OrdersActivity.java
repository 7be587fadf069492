/*
 * Lists the user's orders filtered by status, with paging. Checking a chip resets the paging
 * state, picks the status code, shows the shimmer and sends a request. navigateAfterLogin parses
 * each reply into Order objects and, for the first page, builds the adapter, pager list and
 * load-more listener; for later pages it appends to the existing list. Field i holds the number of
 * orders loaded, which loadOrders sends as the offset for the next page.
 */
package com.fennotro.ecommerce;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.listeners2.OrdersAdapterObserver;
import app.listeners2.OrdersLoadMoreListener;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.LoginResultCallback;
import com.fennotro.ecommerce.data.EmptyRecyclerView;
import com.fennotro.ecommerce.data.OrderAdapter;
import com.fennotro.ecommerce.data.OrderTypeCodes;
import com.fennotro.ecommerce.data.Order;
import com.fennotro.ecommerce.data.OrdersListener;

import request.ApiRequest;

import in.srplus.R;

import java.util.ArrayList;
import java.util.HashMap;

import recycler.CouponRecyclerAdapter;
import recycler.PagedList;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrdersActivity extends AppCompatActivity implements OrdersListener, LoginResultCallback {
    public ChipGroup statusChipGroup;
    public Chip pendingChip, deliveredChip, cancelledChip;
    public EmptyRecyclerView ordersList;
    public ShimmerFrameLayout shimmerView;
    /**
     * The status code sent with each request, set from OrderTypeCodes by the chip listener.
     */
    public Integer selectedStatus = 0;
    /**
     * i is the count of orders already loaded and also the next offset, and counter is compared
     * with it to end paging.
     */
    public int i = 0, counter = 0;
    public CouponRecyclerAdapter mAdapter;
    public OrdersLoadMoreListener ordersLoadMoreListener;
    public PagedList<Order> list = new PagedList<>();

    /**
     * Fetches the page starting at offset i for the current status. The reply arrives in
     * navigateAfterLogin, which appends it when i is non-zero.
     */
    public void loadOrders() {
        HashMap<String, String> map = new HashMap<>();
        map.put("offset", AppUtils.encryptAes(String.valueOf(i)));
        map.put("status", AppUtils.encryptAes(selectedStatus.toString()));

        ApiRequestTask apiRequestTask = new ApiRequestTask(this, this, ApiUrls.ORDERS, map, this, false);
        apiRequestTask.sendRequest();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 9876 results switch to the cancelled chip. If that chip was not already checked, its
        // check listener reloads the cancelled orders from offset 0.
        if (requestCode == 9876) {
            if (resultCode == RESULT_OK) {
                cancelledChip.setChecked(true);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_orders);

        getSupportActionBar().setTitle(R.string.orders);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        statusChipGroup = findViewById(R.id.chipGroup);
        pendingChip = findViewById(R.id.chipPending);
        deliveredChip = findViewById(R.id.chipDelivered);
        cancelledChip = findViewById(R.id.chipCancelled);
        ordersList = findViewById(R.id.rvOrders);
        shimmerView = findViewById(R.id.shimmer_orders_view);
        RelativeLayout empty = findViewById(R.id.empty_view);

        ordersList.setEmptyView(empty);

        statusChipGroup.setOnCheckedChangeListener(new ChipGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(ChipGroup group, int checkedId) {
                // Resetting i makes the next reply rebuild the adapter instead of appending to the
                // previous status's list.
                i = 0;
                counter = 0;

                // When no chip is checked the id finds nothing, no branch matches, and the
                // previous status is kept.
                Chip chip = group.findViewById(checkedId);

                if (chip == pendingChip) {
                    selectedStatus = OrderTypeCodes.codeOne;
                } else if (chip == deliveredChip) {
                    selectedStatus = OrderTypeCodes.codeTwo;
                } else if (chip == cancelledChip) {
                    selectedStatus = OrderTypeCodes.codeThree;
                }

                shimmerView.setVisibility(View.VISIBLE);
                ordersList.setVisibility(View.GONE);

                // Request the orders for the selected status
                new ApiRequest(OrdersActivity.this, OrdersActivity.this, OrdersActivity.this, Boolean.FALSE, selectedStatus, 4).send();
            }
        });
        // Checking pending here fires the listener above, which sends the first request.
        pendingChip.setChecked(true);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public void navigateAfterLogin(String response, boolean isError) {
        if (!isError) {

            ArrayList<Order> ordersArrayList = new ArrayList<>();
            try {
                // The reply is a JSON array of orders. On a parse error, the orders read up to
                // that point are still shown.
                JSONArray jsonArray = new JSONArray(response);
                for (int x = 0; x < jsonArray.length(); x++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(x);
                    String orderId = jsonObject.getString("order_id");
                    String orderNumber = jsonObject.getString("order_number");
                    String orderDate = jsonObject.getString("order_date");
                    String orderStatus = jsonObject.getString("order_status");
                    String orderAmount = jsonObject.getString("total_amount");

                    ordersArrayList.add(new Order(orderId, orderNumber, orderDate, orderStatus, orderAmount));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // On the first page a new adapter, layout manager, pager list, load-more listener and
            // data observer are created, replacing any left from an earlier status.
            if (i == 0) {
                mAdapter = new CouponRecyclerAdapter();
                ordersList.setAdapter(mAdapter);

                RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
                ordersList.setHasFixedSize(true);
                ordersList.setLayoutManager(mLayoutManager);

                list = new PagedList<>();
                list.addAll(ordersArrayList);

                mAdapter.addItemBinder(new OrderAdapter(this, this));
                mAdapter.setItems(list);

                ordersLoadMoreListener = new OrdersLoadMoreListener(this, ordersList);
                mAdapter.setLoadMoreListener(ordersLoadMoreListener);

                mAdapter.registerAdapterDataObserver(new OrdersAdapterObserver(this));
            } else {
                list.addAll(ordersArrayList);
                // On a later page the new orders are appended, and the load-more listener is then
                // told that the page has loaded.
                ordersLoadMoreListener.setLoaded();
                mAdapter.notifyDataSetChanged();
            }
            // For example, a first page of 10 orders sets i to 10, so the next loadOrders asks for
            // offset 10.
            i = list.size();
            ordersList.setVisibility(View.VISIBLE);
            shimmerView.setVisibility(View.GONE);

            // With counter at 0, an empty first page (i == 0) switches load-more off.
            if(i == counter){
                ordersLoadMoreListener.setNoMoreData();
            }
        }
    }
}
