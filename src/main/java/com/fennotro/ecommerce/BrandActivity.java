/*
 * Lists one brand's products in a two-column grid that loads further pages as the user scrolls.
 * onCreate reads the Brand extra and sends a first request with this activity as callback.
 * onIdSelected stores the integer it receives as the total product count and requests a page at
 * the current offset. onProductsLoaded builds the adapter, grid and scroll listener on the first
 * page and appends on later ones, then sets offset to the number of products held. A shimmer
 * placeholder shows until a page arrives.
 */
package com.fennotro.ecommerce;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.ecommerce.data.Brand;
import com.fennotro.ecommerce.data.EmptyRecyclerView;
import com.fennotro.ecommerce.data.IdListener;
import com.fennotro.ecommerce.data.ProductAdapter2;
import com.fennotro.ecommerce.data.ProductType;
import com.fennotro.ecommerce.data.Product;
import com.fennotro.ecommerce.data.ProductsListener;
import app.response.ResponseHandler;

import in.srplus.R;

import java.util.ArrayList;
import java.util.HashMap;

import recycler.CouponRecyclerAdapter;
import recycler.PagedList;
import scroll.EndlessScrollListener;

public class BrandActivity extends AppCompatActivity implements IdListener, ProductsListener {

    public ShimmerFrameLayout shimmerView;
    public EmptyRecyclerView productsView;

    public EndlessScrollListener scrollListener;
    public CouponRecyclerAdapter adapter;
    /**
     * offset is both the offset of the next request and the count of products loaded; totalCount
     * is set only by onIdSelected.
     */
    public int offset = 0, totalCount = 0;
    public PagedList<Product> products = new PagedList<>();
    /**
     * Stays "0" when no Brand extra is given.
     */
    public String brandId = "0";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_brand);

        getSupportActionBar().setTitle(R.string.brand);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        productsView = (EmptyRecyclerView) findViewById(R.id.rvProducts);
        shimmerView = (ShimmerFrameLayout) findViewById(R.id.shimmer_products_view);

        shimmerView.setVisibility(View.VISIBLE);
        productsView.setVisibility(View.GONE);

        RelativeLayout emptyView = (RelativeLayout) findViewById(R.id.empty_view);
        productsView.setEmptyView(emptyView);

        Intent intent = getIntent();
        // Without a Brand extra nothing is requested and the shimmer keeps showing.
        if(intent.hasExtra("Brand")) {
            Brand brand = (Brand) intent.getSerializableExtra("Brand");
            brandId = brand.getBrandID();
            getSupportActionBar().setTitle(brand.getBrandName());

            shimmerView.setVisibility(View.VISIBLE);
            productsView.setVisibility(View.GONE);
            // Passes the brand type string and id rather than a parameter map, with this activity
            // taking the callbacks.
            new ResponseHandler(BrandActivity.this, BrandActivity.this, ProductType.BRAND.toString(), brandId, BrandActivity.this, false, 17).execute();
        }
    }

    @Override
    public void onProductsLoaded(ArrayList<Product> productList) {
        // offset is 0 only before the first page lands. The adapter, layout manager and scroll
        // listener are therefore created once, and later pages reuse them.
        if (offset == 0) {
            adapter = new CouponRecyclerAdapter();
            productsView.setAdapter(adapter);
            GridLayoutManager manager = new GridLayoutManager(this, 2);
            // Lets the adapter decide how many of the 2 columns each item spans.
            manager.setSpanSizeLookup(adapter.spanSizeLookup);
            productsView.setHasFixedSize(true);
            productsView.setLayoutManager(manager);

            // The binder and setItems both receive this same list object. Later pages are added to
            // it in place before notifyDataSetChanged.
            products = new PagedList<>();
            products.addAll(productList);

            adapter.addItemBinder(new ProductAdapter2(BrandActivity.this, BrandActivity.this, adapter, products));
            adapter.setSpanCount(manager.getSpanCount());
            adapter.setItems(products);

            scrollListener = new EndlessScrollListener(productsView, R.layout.item_loading) {
                @Override
                public void onLoadMore() {
                    // Stops requests once the known total is held; e.g. with 40 of 40 loaded, no
                    // further page is fetched.
                    if (products.size() < totalCount) {
                        loadNextPage();
                    }
                }
            };
            adapter.setLoadMoreListener(scrollListener);

            // Every kind of data change invalidates item decorations, so they are laid out again
            // for the new positions.
            adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                @Override
                public void onChanged() {
                    super.onChanged();
                    productsView.invalidateItemDecorations();
                }

                @Override
                public void onItemRangeChanged(int positionStart, int itemCount) {
                    super.onItemRangeChanged(positionStart, itemCount);
                    productsView.invalidateItemDecorations();
                }

                @Override
                public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
                    super.onItemRangeChanged(positionStart, itemCount, payload);
                    productsView.invalidateItemDecorations();
                }

                @Override
                public void onItemRangeInserted(int positionStart, int itemCount) {
                    super.onItemRangeInserted(positionStart, itemCount);
                    productsView.invalidateItemDecorations();
                }

                @Override
                public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                    super.onItemRangeMoved(fromPosition, toPosition, itemCount);
                    productsView.invalidateItemDecorations();
                }

                @Override
                public void onItemRangeRemoved(int positionStart, int itemCount) {
                    super.onItemRangeRemoved(positionStart, itemCount);
                    productsView.invalidateItemDecorations();
                }
            });
        } else {
            products.addAll(productList);
            // Signals the scroll listener that this page is done, before the adapter refresh.
            scrollListener.setLoaded();
            adapter.notifyDataSetChanged();
        }
        // e.g. 20 products loaded and then 15 more gives offset 35, which the next loadNextPage
        // sends.
        offset = products.size();
        productsView.setVisibility(View.VISIBLE);
        shimmerView.setVisibility(View.GONE);
        // Equality with totalCount marks the end. A total of 0 with an empty first page also ends
        // here at offset 0.
        if (offset == totalCount) scrollListener.setNoMoreData();
    }

    public void loadNextPage() {
        HashMap<String, String> parameters = new HashMap<>();
        // All three values are sent as AES-encrypted strings.
        parameters.put("id", AppUtils.encryptAes(brandId));
        parameters.put("type", AppUtils.encryptAes(ProductType.BRAND.toString()));
        parameters.put("offset", AppUtils.encryptAes(String.valueOf(offset)));

        new ResponseHandler(BrandActivity.this, BrandActivity.this, ApiUrls.PRODUCT_LIST, parameters, BrandActivity.this, false, 16).execute();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public void onIdSelected(Integer id) {
        // The received integer becomes the total count, and a page is requested at once from the
        // current offset.
        totalCount = id;
        loadNextPage();
    }
}
