/*
 * Shows one sub-category taken from the launching intent. Two requests go out: brands, which
 * navigateAfterLogin turns into clickable views in brandsLayout, and products, which
 * onProductsLoaded shows in a paged two-column grid. Without the "SubCategory" extra, no request
 * is sent and the shimmer and grid keep their layout defaults. onIdSelected stores a bound and
 * continues paging from offset, and loadProducts always queries with the sub-category type.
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
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.LoginResultCallback;
import com.fennotro.ecommerce.data.Brand;
import com.fennotro.ecommerce.data.EmptyRecyclerView;
import com.fennotro.ecommerce.data.IdListener;
import com.fennotro.ecommerce.data.Product;
import com.fennotro.ecommerce.data.ProductAdapter2;
import com.fennotro.ecommerce.data.ProductType;
import com.fennotro.ecommerce.data.ProductsListener;
import com.fennotro.ecommerce.data.SubCategory;

import app.listeners2.BrandClickListener;
import app.response.ResponseHandler;

import in.srplus.R;

import java.util.ArrayList;
import java.util.HashMap;

import recycler.CouponRecyclerAdapter;
import recycler.PagedList;

import scroll.EndlessScrollListener;

import org.json.JSONArray;
import org.json.JSONObject;

public class SubCategoryActivity extends AppCompatActivity implements LoginResultCallback, IdListener, ProductsListener {

    public LinearLayout brandsLayout;
    public ShimmerFrameLayout shimmerView;
    public EmptyRecyclerView recyclerView;
    public EndlessScrollListener endlessScrollListener;
    public CouponRecyclerAdapter adapter;
    public int offset = 0;
    public int selectedId = 0;
    public PagedList<Product> products = new PagedList<>();
    /**
     * Starts as "0" and is replaced by the intent's sub-category id, which loadProducts sends for
     * every page.
     */
    public String subCategoryId = "0";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sub_category);
        getSupportActionBar().setTitle(R.string.sub_category);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        brandsLayout = findViewById(R.id.llBrands);
        recyclerView = findViewById(R.id.rvProducts);
        shimmerView = findViewById(R.id.shimmer_products_view);
        RelativeLayout emptyView = findViewById(R.id.empty_view);

        recyclerView.setEmptyView(emptyView);

        Intent intent = getIntent();
        if (intent.hasExtra("SubCategory")) {
            SubCategory subCategory = (SubCategory) intent.getSerializableExtra("SubCategory");
            // Saved to a field so later pages from loadProducts query the same sub-category.
            subCategoryId = subCategory.getSubCategoryID();
            getSupportActionBar().setTitle(subCategory.getSubCategoryName());

            HashMap<String, String> params = new HashMap<>();
            params.put("sub_category_id", AppUtils.encryptAes(subCategory.getSubCategoryID()));
            // The activity is the callback, so the brand JSON is handled in navigateAfterLogin.
            new ApiRequestTask(this, this, ApiUrls.SUB_CATEGORY_BRANDS, params, this, false).sendRequest();

            // Grid hidden and shimmer shown until the first product page arrives.
            shimmerView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);

            // The first product request passes the type string and id directly instead of a
            // parameter map. Its result reaches onProductsLoaded while offset is still 0.
            new ResponseHandler(this, this, ProductType.SUBCATEGORY.toString(), subCategoryId, this, false, 17).execute();
        }
    }

    @Override
    public void navigateAfterLogin(String response, boolean isError) {
        if (!isError) {
            ArrayList<Brand> brands = new ArrayList<>();
            try {
                JSONArray array = new JSONArray(response);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject jsonObject = array.getJSONObject(i);
                    String brandID = jsonObject.getString("brand_id");
                    String brandName = jsonObject.getString("brand_name");
                    String brandImage = jsonObject.getString("brand_img");
                    brands.add(new Brand(brandID, brandName, brandImage));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Cleared first, so a repeated response replaces the brand row instead of adding
            // duplicates.
            brandsLayout.removeAllViews();
            for (int i = 0; i < brands.size(); i++) {
                // Inflated with no parent, so the LinearLayout supplies layout params when the
                // view is added.
                View view = LayoutInflater.from(this).inflate(R.layout.brand_view, null);
                ImageView image = view.findViewById(R.id.ivBrandImage);
                TextView brandName = view.findViewById(R.id.tvBrandName);
                Brand brand = brands.get(i);
                brandName.setText(brand.getBrandName());
                AppUtils.loadThumbnailImage(this, image, brand.getBrandImage());
                // Each view gets its own listener bound to its own brand.
                view.setOnClickListener(new BrandClickListener(this, brand));
                brandsLayout.addView(view);
            }
        }
    }

    @Override
    public void onProductsLoaded(ArrayList<Product> products) {
        // Offset 0 marks the first product page, so the adapter, layout, list and scroll listener
        // are built anew.
        if (offset == 0) {
            adapter = new CouponRecyclerAdapter();
            recyclerView.setAdapter(adapter);

            GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
            layoutManager.setSpanSizeLookup(adapter.spanSizeLookup);
            recyclerView.setHasFixedSize(true);
            recyclerView.setLayoutManager(layoutManager);

            // A new list shared by the adapter and ProductAdapter2; later pages append to it.
            this.products = new PagedList<>();
            this.products.addAll(products);
            adapter.addItemBinder(new ProductAdapter2(this, this, adapter, this.products));
            adapter.setSpanCount(layoutManager.getSpanCount());
            adapter.setItems(this.products);
            endlessScrollListener = new EndlessScrollListener(recyclerView, R.layout.item_loading) {
                @Override
                public void onLoadMore() {
                    // Requests more only below the bound: with selectedId 30 and 16 loaded,
                    // loadProducts sends offset 16.
                    if (SubCategoryActivity.this.products.size() < selectedId) {
                        loadProducts();
                    }
                }
            };
            adapter.setLoadMoreListener(endlessScrollListener);
            // Every data change invalidates item decorations, so they are recomputed for shifted
            // positions.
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

                @Override
                public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
                    super.onItemRangeChanged(positionStart, itemCount, payload);
                    recyclerView.invalidateItemDecorations();
                }
            });
        } else {
            this.products.addAll(products);
            endlessScrollListener.setLoaded();
            adapter.notifyDataSetChanged();
        }
        // Example: two pages of 8 give offset 16, which is the offset the next request sends.
        offset = this.products.size();

        recyclerView.setVisibility(View.VISIBLE);
        shimmerView.setVisibility(View.GONE);

        // Exact match only: once the loaded count equals selectedId, the scroll listener is told
        // there is no more data.
        if (offset == selectedId) {
            endlessScrollListener.setNoMoreData();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up behaves like Back and closes this screen.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    public void loadProducts() {
        HashMap<String, String> params = new HashMap<>();
        // Always queries the intent's sub-category with the current offset, each value
        // AES-encrypted.
        params.put("id", AppUtils.encryptAes(subCategoryId));
        params.put("type", AppUtils.encryptAes(ProductType.SUBCATEGORY.toString()));
        params.put("offset", AppUtils.encryptAes(String.valueOf(offset)));

        new ResponseHandler(this, this, ApiUrls.PRODUCT_LIST, params, this, false, 16).execute();
    }

    @Override
    public void onIdSelected(final Integer id) {
        // Stores the bound before loading, so the paging checks compare against it.
        selectedId = id;
        loadProducts();
    }

}
