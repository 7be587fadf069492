/*
 * Shows a report of QR collections as a daily column chart above a paged list. On creation the
 * activity shows a shimmer placeholder and starts two requests: one through ApiResponseHandler and
 * one through ApiRequestTask for the chart endpoint. navigateAfterLogin turns a JSON object of
 * date-to-amount pairs into chart columns, and showCollections builds the list on the first page
 * and appends later pages. loadedCount, totalCount and collectionList are shared by
 * showCollections, the scroll listener and loadNextPage, so the offset sent for a page is the
 * number of rows held after the previous one.
 */
package com.fennotro.reports;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.anychart.AnyChart;
import com.anychart.AnyChartView;
import com.anychart.chart.common.dataentry.DataEntry;
import com.anychart.chart.common.dataentry.ValueDataEntry;
import com.anychart.charts.Cartesian;
import com.anychart.core.cartesian.series.Column;
import com.anychart.enums.Anchor;
import com.anychart.enums.HoverMode;
import com.anychart.enums.Position;
import com.anychart.enums.TooltipPositionMode;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.CollectionListener;
import com.fennotro.data.LoginResultCallback;
import com.fennotro.data.QRCollection;
import com.fennotro.data.QRCollectionAdapter;
import com.fennotro.data.QrReportView;
import com.fennotro.ecommerce.data.EmptyRecyclerView;

import app.network.ApiResponseHandler;
import app.response.ResponseHandler;

import in.srplus.R;

import recycler.BaseRecyclerAdapter;
import recycler.CouponRecyclerAdapter;
import recycler.PagedList;

import scroll.EndlessScrollListener;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

/**
 * The activity passes itself as several constructor arguments to each request helper in onCreate
 * and loadNextPage.
 */
public class QRCollectionReport extends AppCompatActivity implements QrReportView, CollectionListener, LoginResultCallback {

    public EmptyRecyclerView recyclerView;
    public ShimmerFrameLayout shimmerLayout;
    public RelativeLayout emptyView;
    public AnyChartView chartView;
    public CouponRecyclerAdapter adapter;
    public EndlessScrollListener paginationLoader;
    /**
     * loadedCount is 0 until showCollections records a list size, and that zero is what sends
     * showCollections into its setup branch; totalCount is the bound that paging is checked
     * against.
     */
    public int loadedCount = 0, totalCount = 0;
    /**
     * Holds every row loaded so far; it is replaced with a fresh list when the first page arrives
     * and appended to for each later page.
     */
    public PagedList<QRCollection> collectionList = new PagedList<>();

    /**
     * A non-error response is read as a JSON object whose keys are yyyy-MM-dd dates and whose
     * values are amounts; for example, a key for the fifth of March with value 1250.50 becomes a
     * column labelled 05 Mar with height 1250.5. An error response draws nothing.
     */
    @Override
    public final void navigateAfterLogin(String response, boolean isError) {
        if (!isError) {
            List<DataEntry> dataPoints = new ArrayList<>();
            try {
                JSONObject jsonObject = new JSONObject(response);
                Iterator<String> iterator = jsonObject.keys();
                while (iterator.hasNext()) {
                    // Columns appear on the x axis in the order the keys are iterated.
                    String date = iterator.next();
                    String amount = jsonObject.getString(date);
                    SimpleDateFormat targetDateFormat = new SimpleDateFormat("dd MMM");
                    SimpleDateFormat sourceDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                    String formattedDate = null;
                    // A key that does not parse as a date leaves formattedDate null, so that entry
                    // is dropped instead of being charted.
                    try {
                        Date parsedDate = sourceDateFormat.parse(date);
                        formattedDate = targetDateFormat.format(parsedDate);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    BigDecimal bigDecimalAmount;
                    // A non-numeric amount becomes zero, so its date still gets a column, with
                    // height zero.
                    try {
                        bigDecimalAmount = new BigDecimal(amount);
                    } catch (Exception e) {
                        bigDecimalAmount = BigDecimal.ZERO;
                    }

                    if (formattedDate != null) {
                        dataPoints.add(new ValueDataEntry(formattedDate, bigDecimalAmount.doubleValue()));
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            // The chart is configured by emitting JavaScript statements for the chart view.
            Cartesian cartesianChart = AnyChart.column();
            Column columnChart = cartesianChart.column(dataPoints);
            // The series colour comes from the theme_color string resource.
            String themeColor = getResources().getString(R.string.theme_color);
            columnChart.color(themeColor);
            // The tooltip uses the date label as its title and shows the amount after the rupee
            // sign, anchored just below the column's centre.
            columnChart.tooltip()
                    .titleFormat("{%X}")
                    .position(Position.CENTER_BOTTOM)
                    .anchor(Anchor.CENTER_BOTTOM)
                    .offsetX(0.0d)
                    .offsetY(5.0d)
                    .format("\u20B9{%Value}{groupsSeparator: }");
            cartesianChart.animation(Boolean.FALSE);
            cartesianChart.credits().enabled(Boolean.FALSE);
            // Fixing the minimum at zero keeps column heights proportional to the amounts instead
            // of starting the axis at the smallest value.
            cartesianChart.yScale().minimum(0.0d);
            cartesianChart.yAxis(0).labels().format("\u20B9{%Value}{groupsSeparator: }");
            cartesianChart.tooltip().positionMode(TooltipPositionMode.POINT);
            cartesianChart.interactivity().hoverMode(HoverMode.BY_X);
            chartView.setChart(cartesianChart);
        }
    }

    /**
     * The first call (loadedCount 0) creates the adapter, layout manager, paging listener, data
     * observer and divider, while later calls only append. A first page that arrives empty leaves
     * loadedCount at 0, so the next call runs the setup again.
     */
    public final void showCollections(ArrayList<QRCollection> collections) {
        if (loadedCount == 0) {
            adapter = new CouponRecyclerAdapter();
            recyclerView.setAdapter(adapter);
            LinearLayoutManager layoutManager = new LinearLayoutManager(this);
            recyclerView.setHasFixedSize(true);
            recyclerView.setLayoutManager(layoutManager);
            collectionList = new PagedList<>();
            collectionList.addAll(collections);
            // Rows are drawn by a QRCollectionAdapter binder registered on the generic
            // CouponRecyclerAdapter.
            BaseRecyclerAdapter qrCollectionAdapter = new QRCollectionAdapter(this);
            adapter.addItemBinder(qrCollectionAdapter);
            adapter.setItems(collectionList);

            paginationLoader = new EndlessScrollListener(recyclerView, R.layout.item_loading) {
                @Override
                public void onLoadMore() {
                    // Another page is requested only while fewer rows are held than totalCount.
                    if (collectionList.size() < totalCount) {
                        loadNextPage();
                    }
                }
            };
            adapter.setLoadMoreListener(paginationLoader);
            // Every kind of adapter change invalidates the item decorations, so dividers are
            // redrawn around inserted, moved or removed rows.
            adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                @Override
                public void onChanged() {
                    super.onChanged();
                    recyclerView.invalidateItemDecorations();
                }

                @Override
                public void onItemRangeChanged(int positionStart, int itemCount) {
                    super.onItemRangeChanged(positionStart, itemCount);
                    recyclerView.invalidateItemDecorations();
                }

                @Override
                public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
                    super.onItemRangeChanged(positionStart, itemCount, payload);
                    recyclerView.invalidateItemDecorations();
                }

                @Override
                public void onItemRangeInserted(int positionStart, int itemCount) {
                    super.onItemRangeInserted(positionStart, itemCount);
                    recyclerView.invalidateItemDecorations();
                }

                @Override
                public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                    super.onItemRangeMoved(fromPosition, toPosition, itemCount);
                    recyclerView.invalidateItemDecorations();
                }

                @Override
                public void onItemRangeRemoved(int positionStart, int itemCount) {
                    super.onItemRangeRemoved(positionStart, itemCount);
                    recyclerView.invalidateItemDecorations();
                }

            });
            // Added only in the setup branch, so appending later pages does not stack extra
            // divider decorations.
            recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        } else {
            collectionList.addAll(collections);
            paginationLoader.setLoaded();
            adapter.notifyDataSetChanged();
        }

        // Recorded after either branch; for example, a first page of 20 rows followed by another
        // 20 gives 40, which becomes the offset of the next request.
        loadedCount = collectionList.size();
        recyclerView.setVisibility(View.VISIBLE);
        shimmerLayout.setVisibility(View.GONE);
        // Paging is marked finished only when the counts are exactly equal.
        if (loadedCount == totalCount)
            paginationLoader.setNoMoreData();
    }

    public final void loadNextPage() {
        // The next page starts after the rows already loaded.
        HashMap<String, String> params = new HashMap<>();
        // The count is turned into a string and passed through AppUtils.encryptAes before it goes
        // into the parameter map.
        params.put("offset", AppUtils.encryptAes(String.valueOf(loadedCount)));

        // Requests QR_COLLECTION_LIST, with this activity in each callback position.
        ResponseHandler responseHandler = new ResponseHandler(this, this, ApiUrls.QR_COLLECTION_LIST, params, this, false, 5);
        responseHandler.execute();
    }

    /**
     * The shimmer stays visible and the list stays hidden until showCollections swaps them.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrcollection_report);

        getSupportActionBar().setTitle(R.string.qr_collection_report);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        recyclerView = findViewById(R.id.rvReport);
        shimmerLayout = findViewById(R.id.shimmerReportView);
        emptyView = findViewById(R.id.empty_view);
        chartView = findViewById(R.id.barChart);

        // The empty view is registered with the list before any data arrives.
        recyclerView.setEmptyView(emptyView);
        shimmerLayout.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);

        // Two independent requests start here; the chart request sends an empty parameter map.
        new ApiResponseHandler(this, this, this, false, 7).request();

        ApiRequestTask requestTask = new ApiRequestTask(this, this, ApiUrls.QR_COLLECTION_CHART, new HashMap<>(), this, false);
        requestTask.sendRequest();
    }

    /**
     * Up navigation behaves like Back: onBackPressed runs first, and then the result of the
     * default handling is returned.
     */
    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
