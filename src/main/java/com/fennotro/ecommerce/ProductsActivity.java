/*
 * Shows a two-column grid of products handed over in the intent, under a title that also comes
 * from the intent. The shimmer placeholder is shown first; if either the Title or the ProductList
 * extra is missing, the shimmer stays visible and the grid stays hidden.
 */
package com.fennotro.ecommerce;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.fennotro.ecommerce.data.Product;
import com.fennotro.ecommerce.data.ProductAdapter2;

import app.listeners2.ProductsAdapterObserver;

import in.srplus.R;

import java.util.ArrayList;

import recycler.CouponRecyclerAdapter;
import recycler.PagedList;

public class ProductsActivity extends AppCompatActivity {

    public RecyclerView productsRecycler;
    public PagedList<Product> productPagedList;
    public CouponRecyclerAdapter adapterRecycler;
    public ShimmerFrameLayout shimmerView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_products);

        getSupportActionBar().setTitle(R.string.products);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        productsRecycler = findViewById(R.id.rvProducts);

        shimmerView = findViewById(R.id.shimmer_products_view);
        shimmerView.setVisibility(View.VISIBLE);
        productsRecycler.setVisibility(View.GONE);

        Intent intent = getIntent();
        if (intent.hasExtra("Title") && intent.hasExtra("ProductList")) {

            String title = intent.getStringExtra("Title");
            getSupportActionBar().setTitle(title);

            // Unchecked cast: the ProductList extra must have been put in as a serializable
            // ArrayList of Product.
            ArrayList<Product> products = (ArrayList<Product>) intent.getSerializableExtra("ProductList");

            adapterRecycler = new CouponRecyclerAdapter();
            productsRecycler.setAdapter(adapterRecycler);
            GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
            // The adapter's span size lookup lets each binder decide how many of the two columns
            // an item takes.
            layoutManager.setSpanSizeLookup(adapterRecycler.spanSizeLookup);
            productsRecycler.setHasFixedSize(true);
            productsRecycler.setLayoutManager(layoutManager);

            // The same PagedList instance goes to both ProductAdapter2 and the adapter, so both
            // see one shared list.
            productPagedList = new PagedList<>();
            productPagedList.addAll(products);

            adapterRecycler.addItemBinder(new ProductAdapter2(this, this, adapterRecycler, productPagedList));
            // The adapter is told the grid's span count, taken from the layout manager so the two
            // stay equal.
            adapterRecycler.setSpanCount(layoutManager.getSpanCount());
            adapterRecycler.setItems(productPagedList);
            adapterRecycler.registerAdapterDataObserver(new ProductsAdapterObserver(this));

            productsRecycler.setVisibility(View.VISIBLE);
            shimmerView.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
