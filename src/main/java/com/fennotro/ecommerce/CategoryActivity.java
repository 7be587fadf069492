/*
 * Shows one category's sub-categories and a paged, two-column grid of its products. With both the
 * CategoryID and CategoryName extras, onCreate sends a SUB_CATEGORIES request, answered in
 * onSubCategoriesLoaded, and a second request for the category whose reply, the product total, is
 * expected in onIdSelected. That total is stored before fetchProducts asks for the page at
 * productOffset. onProductsLoaded builds the adapter on the first page and appends later ones,
 * each time moving productOffset to the number loaded. The scroll listener fetches further pages
 * only while fewer than productTotal products are held.
 */
package com.fennotro.ecommerce;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.ecommerce.data.EmptyRecyclerView;
import com.fennotro.ecommerce.data.Product;
import com.fennotro.ecommerce.data.ProductAdapter2;
import com.fennotro.ecommerce.data.ProductType;
import com.fennotro.ecommerce.data.SubCategory;
import com.fennotro.ecommerce.data.IdListener;
import com.fennotro.ecommerce.data.ProductsListener;
import com.fennotro.ecommerce.data.SubCategoriesListener;

import app.listeners2.SubCategoryClickListener;

import app.response.ResponseHandler;

import in.srplus.R;

import recycler.CouponRecyclerAdapter;
import recycler.PagedList;

import scroll.EndlessScrollListener;

import java.util.ArrayList;
import java.util.HashMap;

public class CategoryActivity extends AppCompatActivity implements SubCategoriesListener, IdListener, ProductsListener {

    public LinearLayout subCategoryContainer;
    public EmptyRecyclerView productsRecyclerView;
    public ShimmerFrameLayout productsShimmer, subCategoryShimmer;

    public CouponRecyclerAdapter productAdapter;
    public EndlessScrollListener loadMoreListener;
    /**
     * productOffset is how many products are loaded and is sent as the next page's offset;
     * productTotal is the count from onIdSelected, and paging ends when the offset equals it.
     */
    public int productOffset = 0, productTotal = 0;
    public PagedList<Product> productList = new PagedList<>();
    /**
     * Stays "0" when the extras are missing; then no request is sent and nothing loads.
     */
    public String categoryId = "0";

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category);

        getSupportActionBar().setTitle(R.string.category);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        subCategoryContainer = findViewById(R.id.llSubCategory);
        productsRecyclerView = findViewById(R.id.rvProducts);
        productsShimmer = findViewById(R.id.shimmer_products_view);
        subCategoryShimmer = findViewById(R.id.shimmer_sub_category_view);
        RelativeLayout empty_view = findViewById(R.id.empty_view);

        // The grid is given the empty-state layout to use when it has no items.
        productsRecyclerView.setEmptyView(empty_view);

        Intent intent = getIntent();
        // Both extras are required; if either is missing, every request is skipped.
        if (intent.hasExtra("CategoryID") && intent.hasExtra("CategoryName")) {
            categoryId = intent.getStringExtra("CategoryID");
            String categoryName = intent.getStringExtra("CategoryName");
            getSupportActionBar().setTitle(categoryName);
            subCategoryShimmer.setVisibility(View.VISIBLE);
            subCategoryContainer.setVisibility(View.GONE);
            HashMap<String, String> data = new HashMap<>();
            // The category id is sent encrypted, as is every field fetchProducts sends.
            data.put("category_id", AppUtils.encryptAes(categoryId));
            ResponseHandler handler = new ResponseHandler(CategoryActivity.this, CategoryActivity.this,
                    ApiUrls.SUB_CATEGORIES, data, CategoryActivity.this, false, 19);
            handler.execute();
            productsShimmer.setVisibility(View.VISIBLE);
            productsRecyclerView.setVisibility(View.GONE);
            // This request takes the product type and the unencrypted category id rather than a
            // parameter map; its reply is expected in onIdSelected.
            ResponseHandler products_handler = new ResponseHandler(CategoryActivity.this, CategoryActivity.this, ProductType.CATEGORY.toString(),
                    categoryId, CategoryActivity.this, false, 17);
            products_handler.execute();
        }
    }

    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public final void onSubCategoriesLoaded(ArrayList<SubCategory> categoryList) {
        // Rows are rebuilt from each reply; unlike CategoriesActivity, no "All" entry is added and
        // no reply is filtered out.
        subCategoryContainer.removeAllViews();
        for (int i = 0; i < categoryList.size(); i++) {
            View view = LayoutInflater.from(this).inflate(R.layout.sub_category_view_1, null);
            ImageView ivSubCategoryImage = view.findViewById(R.id.ivSubCategoryImage);
            TextView tvSubCategory = view.findViewById(R.id.tvSubCategoryName);

            SubCategory subCategory = categoryList.get(i);
            tvSubCategory.setText(subCategory.getSubCategoryName());
            AppUtils.loadThumbnailImage(this, ivSubCategoryImage, subCategory.getSubCategoryImage());

            view.setOnClickListener(new SubCategoryClickListener(this, subCategory));

            subCategoryContainer.addView(view);
        }
        subCategoryShimmer.setVisibility(View.GONE);
        subCategoryContainer.setVisibility(View.VISIBLE);
    }

    // Receives the total product count, then loads products
    @Override
    public final void onIdSelected(Integer totalProducts) {
        // The total must be set before the first page arrives, since onProductsLoaded and the
        // scroll listener both compare against it.
        productTotal = totalProducts;
        fetchProducts();
    }

    public final void fetchProducts() {
        HashMap<String, String> data = new HashMap<>();
        data.put("id", AppUtils.encryptAes(categoryId));
        data.put("type", AppUtils.encryptAes(ProductType.CATEGORY.toString()));
        // The offset is the count already loaded: if the first reply held 20 products, the next
        // request sends 20.
        data.put("offset", AppUtils.encryptAes(String.valueOf(productOffset)));
        ResponseHandler handler = new ResponseHandler(CategoryActivity.this, CategoryActivity.this,
                ApiUrls.PRODUCTS, data, CategoryActivity.this, false, 16);
        handler.execute();
    }

    @Override
    public final void onProductsLoaded(ArrayList<Product> products) {
        // An offset of 0 means no products are held yet, so the adapter, the two-column grid and
        // the scroll listener are created here.
        if (productOffset == 0) {
            productAdapter = new CouponRecyclerAdapter();
            productsRecyclerView.setAdapter(productAdapter);
            GridLayoutManager linearLayoutManager = new GridLayoutManager(CategoryActivity.this, 2);
            // Span sizes come from the adapter, so the adapter decides how many of the 2 columns
            // each item takes.
            linearLayoutManager.setSpanSizeLookup(productAdapter.spanSizeLookup);
            productsRecyclerView.setHasFixedSize(true);
            productsRecyclerView.setLayoutManager(linearLayoutManager);

            // Later pages are appended to this same productList object, which both the binder and
            // the adapter are given, and the adapter is then notified.
            productList = new PagedList<>();
            productList.addAll(products);

            productAdapter.addItemBinder(new ProductAdapter2(CategoryActivity.this, CategoryActivity.this, productAdapter, productList));
            productAdapter.setSpanCount(linearLayoutManager.getSpanCount());
            productAdapter.setItems(productList);

            loadMoreListener = new EndlessScrollListener(productsRecyclerView, R.layout.item_loading) {
                @Override
                public final void onLoadMore() {
                    // Stops requests past the end: with 45 products in total, no more are
                    // requested once 45 are held.
                    if (productList.size() < productTotal) {
                        fetchProducts();
                    }
                }
            };
            productAdapter.setLoadMoreListener(loadMoreListener);
            // Any change to the data redraws the item decorations so their placement follows the
            // new positions.
            productAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                @Override
                public void onChanged() {
                    super.onChanged();
                    productsRecyclerView.invalidateItemDecorations();
                }

                @Override
                public void onItemRangeChanged(int positionStart, int itemCount) {
                    super.onItemRangeChanged(positionStart, itemCount);
                    productsRecyclerView.invalidateItemDecorations();
                }

                @Override
                public void onItemRangeInserted(int positionStart, int itemCount) {
                    super.onItemRangeInserted(positionStart, itemCount);
                    productsRecyclerView.invalidateItemDecorations();
                }

                @Override
                public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                    super.onItemRangeMoved(fromPosition, toPosition, itemCount);
                    productsRecyclerView.invalidateItemDecorations();
                }

                @Override
                public void onItemRangeRemoved(int positionStart, int itemCount) {
                    super.onItemRangeRemoved(positionStart, itemCount);
                    productsRecyclerView.invalidateItemDecorations();
                }

                @Override
                public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
                    super.onItemRangeChanged(positionStart, itemCount, payload);
                    productsRecyclerView.invalidateItemDecorations();
                }
            });
        } else {
            // Later pages are appended to the shared list; setLoaded is called on the scroll
            // listener before the full refresh.
            productList.addAll(products);
            loadMoreListener.setLoaded();
            productAdapter.notifyDataSetChanged();
        }
        // With a total of 45 and pages of 20, 20 and 5, the offset goes 0, 20, 40, 45.
        productOffset = productList.size();
        productsRecyclerView.setVisibility(View.VISIBLE);
        productsShimmer.setVisibility(View.GONE);
        // Paging ends only on exact equality: a total of 0 with an empty first page marks no more
        // data at once. If the count never matches the total, this stays unset, but onLoadMore
        // still sends no request once the list holds at least productTotal.
        if (productOffset == productTotal) {
            loadMoreListener.setNoMoreData();
        }
    }
}
