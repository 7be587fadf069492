/*
 * Lists every review of one product, page by page, loading more as the list scrolls. onCreate
 * sends the first request through ApiRequest, and loadReviews asks for later pages with an offset
 * of loadedCount; both answers arrive in onReviewsLoaded. The first answer, while loadedCount is
 * still 0, builds the adapter, the paged list and the scroll listener, and later answers append to
 * that same paged list. After each page, loadedCount is reset to the list size and compared with
 * total to decide whether scrolling should load more or stop.
 */
package com.fennotro.ecommerce;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.ecommerce.data.Review;
import com.fennotro.ecommerce.data.ReviewAdapter;
import com.fennotro.ecommerce.data.ReviewPageListener;
import com.fennotro.ecommerce.data.ReviewsListener;

import app.response.ResponseHandler;

import request.ApiRequest;

import in.srplus.R;

import java.util.ArrayList;
import java.util.HashMap;

import recycler.CouponRecyclerAdapter;
import recycler.PagedList;

import scroll.EndlessScrollListener;

public class ReviewActivity extends AppCompatActivity implements ReviewPageListener, ReviewsListener {

    public RecyclerView reviewRecycler;
    public String product_id = "";
    public ShimmerFrameLayout shimmerView;

    public CouponRecyclerAdapter adapterRecycler;
    public EndlessScrollListener loadMoreListener;

    public PagedList<Review> reviewPagedList = new PagedList<>();
    /**
     * loadedCount is both the flag for the first page and the offset for the next request.
     */
    public int loadedCount = 0, total = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_review);

        getSupportActionBar().setTitle(R.string.ratings_and_reviews);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        reviewRecycler = findViewById(R.id.rvReview);

        shimmerView = findViewById(R.id.shimmer_review_view);

        Intent intent = getIntent();
        // Without a ProductID extra nothing is requested, and the shimmer and list keep their
        // layout visibility.
        if (intent.hasExtra("ProductID")) {
            product_id = intent.getStringExtra("ProductID");

            shimmerView.setVisibility(View.VISIBLE);
            reviewRecycler.setVisibility(View.GONE);

            new ApiRequest(ReviewActivity.this, ReviewActivity.this, product_id, ReviewActivity.this, false, 5).send();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public void onReviewsLoaded(ArrayList<Review> reviews) {

        // If the first page is empty, loadedCount stays 0, so the next callback builds the adapter
        // again from scratch.
        if (loadedCount == 0) {
            adapterRecycler = new CouponRecyclerAdapter();
            reviewRecycler.setAdapter(adapterRecycler);
            LinearLayoutManager layoutManager = new LinearLayoutManager(this);
            reviewRecycler.setHasFixedSize(true);
            reviewRecycler.setLayoutManager(layoutManager);

            reviewPagedList = new PagedList<>();
            reviewPagedList.addAll(reviews);

            adapterRecycler.addItemBinder(new ReviewAdapter());
            adapterRecycler.setItems(reviewPagedList);

            // Create endless scroll listener
            loadMoreListener = new EndlessScrollListener(reviewRecycler, R.layout.item_loading) {
                @Override
                public void onLoadMore() {
                    // A new page is requested only while the list holds fewer reviews than total.
                    if (reviewPagedList.size() < total) {
                        loadReviews();
                    }
                }
            };
            adapterRecycler.setLoadMoreListener(loadMoreListener);

            // Every kind of data change invalidates the item decorations so that they are
            // recomputed for rows that shifted.
            adapterRecycler.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                @Override
                public void onChanged() {
                    super.onChanged();
                    reviewRecycler.invalidateItemDecorations();
                }

                @Override
                public void onItemRangeChanged(int positionStart, int itemCount) {
                    super.onItemRangeChanged(positionStart, itemCount);
                    reviewRecycler.invalidateItemDecorations();
                }

                @Override
                public void onItemRangeInserted(int positionStart, int itemCount) {
                    super.onItemRangeInserted(positionStart, itemCount);
                    reviewRecycler.invalidateItemDecorations();
                }

                @Override
                public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                    super.onItemRangeMoved(fromPosition, toPosition, itemCount);
                    reviewRecycler.invalidateItemDecorations();
                }

                @Override
                public void onItemRangeRemoved(int positionStart, int itemCount) {
                    super.onItemRangeRemoved(positionStart, itemCount);
                    reviewRecycler.invalidateItemDecorations();
                }

                @Override
                public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
                    super.onItemRangeChanged(positionStart, itemCount, payload);
                    reviewRecycler.invalidateItemDecorations();
                }
            });
        } else {
            // Append the next page into the PagedList
            reviewPagedList.addAll(reviews);
            // The scroll listener's loading state is cleared before the adapter refresh, so later
            // scrolling can ask for another page.
            loadMoreListener.setLoaded();
            adapterRecycler.notifyDataSetChanged();
        }
        // For example, 10 reviews already held plus a page of 10 gives 20, which becomes the
        // offset of the next request.
        loadedCount = reviewPagedList.size();

        reviewRecycler.setVisibility(View.VISIBLE);
        shimmerView.setVisibility(View.GONE);

        // Once the count reaches total, the scroll listener is told that no more data exists.
        if (loadedCount == total) {
            loadMoreListener.setNoMoreData();
        }
    }

    public void loadReviews() {
        HashMap<String, String> getReviewsRequest = new HashMap<>();
        getReviewsRequest.put("product_id", AppUtils.encryptAes(product_id));
        // The offset equals the number of reviews already held, so the next page starts right
        // after the last one shown.
        getReviewsRequest.put("offset", AppUtils.encryptAes(String.valueOf(loadedCount)));
        new ResponseHandler(this, this, ApiUrls.reviewsUrl, getReviewsRequest, this, false, 18).execute();
    }
}
