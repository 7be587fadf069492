/*
 * Shows the wishlist in a two-column grid. onCreate hides the grid behind a shimmer and requests
 * the wishlist products. Each call to onProductsLoaded replaces the adapter and product list
 * entirely, and there is no paging.
 */
package com.fennotro.ecommerce;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.fennotro.data.ApiUrls;
import com.fennotro.ecommerce.data.EmptyRecyclerView;
import com.fennotro.ecommerce.data.Product;
import com.fennotro.ecommerce.data.ProductAdapter2;
import com.fennotro.ecommerce.data.ProductsListener;

import app.listeners2.WishlistDataObserver;
import app.response.ResponseHandler;

import in.srplus.R;

import java.util.ArrayList;
import java.util.HashMap;

import recycler.CouponRecyclerAdapter;
import recycler.PagedList;

public class WishlistActivity extends AppCompatActivity implements ProductsListener {

    public ShimmerFrameLayout shimmerView;
    public EmptyRecyclerView recyclerView;
    public CouponRecyclerAdapter adapter;
    public PagedList<Product> products;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wishlist);
        getSupportActionBar().setTitle(R.string.my_wishlist);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        recyclerView = findViewById(R.id.rvProducts);
        shimmerView = findViewById(R.id.shimmer_products_view);
        RelativeLayout emptyView = findViewById(R.id.empty_view);

        recyclerView.setEmptyView(emptyView);

        shimmerView.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);

        // The map is left empty, so the request carries no parameters of its own.
        HashMap<String, String> params = new HashMap<>();
        new ResponseHandler(this, this, ApiUrls.WISHLIST_PRODUCTS, params, this, false, 16).execute();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public void onProductsLoaded(ArrayList<Product> products) {
        // A new adapter is built on every load, since there are no offsets or appended pages here.
        adapter = new CouponRecyclerAdapter();
        recyclerView.setAdapter(adapter);

        GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
        layoutManager.setSpanSizeLookup(adapter.spanSizeLookup);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);

        // A fresh list is shared by the adapter and ProductAdapter2.
        this.products = new PagedList<>();
        this.products.addAll(products);
        adapter.addItemBinder(new ProductAdapter2(this, this, adapter, this.products));
        adapter.setSpanCount(layoutManager.getSpanCount());
        adapter.setItems(this.products);
        adapter.registerAdapterDataObserver(new WishlistDataObserver(this));

        // The grid replaces the shimmer only after the adapter is fully set up.
        recyclerView.setVisibility(View.VISIBLE);
        shimmerView.setVisibility(View.GONE);
    }

}
