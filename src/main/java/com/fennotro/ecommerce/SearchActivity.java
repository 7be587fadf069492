/*
 * Searches products from a floating search bar. Typing fetches suggestions, which
 * navigateAfterLogin parses into SearchFilter entries and shows in the bar. onIdSelected stores a
 * bound and starts a paged product fetch, whose pages arrive in onProductsLoaded. The fields
 * offset, selectedId and products carry state between those calls: a response at offset 0 builds
 * the grid and scroll listener, later responses append to the same list, and offset then becomes
 * the loaded count. loadProducts reads filter, so filter must be set before onIdSelected runs.
 */
package com.fennotro.ecommerce;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.arlib.floatingsearchview.FloatingSearchView;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.LoginResultCallback;
import com.fennotro.ecommerce.data.EmptyRecyclerView;
import com.fennotro.ecommerce.data.IdListener;
import com.fennotro.ecommerce.data.Product;
import com.fennotro.ecommerce.data.ProductAdapter2;
import com.fennotro.ecommerce.data.ProductType;
import com.fennotro.ecommerce.data.ProductsListener;
import com.fennotro.ecommerce.data.SearchFilter;

import app.listeners2.SearchBackListener;
import app.listeners2.SearchFilterListener;
import app.listeners2.SearchListenerAdapter;
import app.listeners2.SearchQueryListener;
import app.response.ResponseHandler;

import in.srplus.R;

import java.util.ArrayList;
import java.util.HashMap;

import recycler.CouponRecyclerAdapter;
import recycler.PagedList;

import scroll.EndlessScrollListener;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchActivity extends AppCompatActivity implements LoginResultCallback, IdListener, ProductsListener {

    public static final int DEFAULT_FILTER_ID = 0;

    /**
     * Code that onActivityResult requires before reading speech-recognition results; results under
     * any other code are passed over.
     */
    public final int speechRequestCode = 3012;
    public EmptyRecyclerView recyclerView;
    public ShimmerFrameLayout shimmerView;
    public FloatingSearchView searchView;
    public CouponRecyclerAdapter adapter;
    public EndlessScrollListener endlessScrollListener;
    /**
     * Number of products already loaded. It is sent as the page offset and reset to
     * products.size() after each page, so 0 means the next response rebuilds the grid.
     */
    public int offset = 0;
    /**
     * Set by onIdSelected. Paging goes on only while fewer products than this are loaded, and
     * loading exactly this many stops it.
     */
    public int selectedId = 0;
    public SearchFilter filter;
    /**
     * The same list object is handed to the adapter and to ProductAdapter2, so later appends show
     * once notifyDataSetChanged runs.
     */
    public PagedList<Product> products = new PagedList<>();

    /**
     * Static, so the activity is passed in explicitly. Queries under three characters are ignored:
     * "ab" sends nothing, while "abc" shows the progress indicator and posts the AES-encrypted
     * text. The activity is the callback, so a successful reply is handled in navigateAfterLogin,
     * which hides the progress.
     */
    public static void loadSuggestions(SearchActivity activity, String query) {
        if (query.length() >= 3) {
            activity.searchView.showProgress();
            HashMap<String, String> params = new HashMap<>();
            params.put("string", AppUtils.encryptAes(query));
            new ApiRequestTask(activity, activity, ApiUrls.SEARCH_PRODUCTS, params, activity, false).sendRequest();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        recyclerView = findViewById(R.id.rvProducts);
        shimmerView = findViewById(R.id.shimmer_products_view);
        searchView = findViewById(R.id.floating_search_view);
        RelativeLayout emptyView = findViewById(R.id.empty_view);

        recyclerView.setEmptyView(emptyView);
        // A hidden grid with a visible shimmer serves as the loading state until the first page
        // arrives in onProductsLoaded.
        recyclerView.setVisibility(View.GONE);

        shimmerView.setVisibility(View.VISIBLE);

        searchView.clearSuggestions();

        // Handle Query Changes
        searchView.setOnQueryChangeListener(new SearchQueryListener(this));

        // Handle Search Events
        searchView.setOnSearchListener(new SearchFilterListener(this));

        searchView.setOnHomeActionClickListener(new SearchBackListener(this));

        searchView.setOnMenuItemClickListener(new SearchListenerAdapter(this));

    }

    /**
     * Sends the current filter's id and type plus the current offset, each AES-encrypted, so
     * repeated calls fetch successive pages. The activity is the ProductsListener, so the page
     * comes back through onProductsLoaded.
     */
    public void loadProducts() {
        HashMap<String, String> params = new HashMap<>();
        params.put("id", AppUtils.encryptAes(filter.getId()));
        params.put("type", AppUtils.encryptAes(filter.getType()));
        params.put("offset", AppUtils.encryptAes(String.valueOf(offset)));

        new ResponseHandler(this, this, ApiUrls.PRODUCT_LIST, params, this, false, 16).execute();
    }

    @Override
    public void onProductsLoaded(ArrayList<Product> products) {
        // Offset 0 marks a fresh result set, so the adapter, layout manager, list and scroll
        // listener are all built anew.
        if (offset == 0) {
            adapter = new CouponRecyclerAdapter();
            recyclerView.setAdapter(adapter);

            GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
            layoutManager.setSpanSizeLookup(adapter.spanSizeLookup);
            recyclerView.setHasFixedSize(true);
            recyclerView.setLayoutManager(layoutManager);

            // A new list is created rather than the old one cleared, so the new ProductAdapter2
            // and adapter both share this one instance.
            this.products = new PagedList<>();
            this.products.addAll(products);
            adapter.addItemBinder(new ProductAdapter2(this, this, adapter, this.products));
            adapter.setSpanCount(layoutManager.getSpanCount());
            adapter.setItems(this.products);
            endlessScrollListener = new EndlessScrollListener(recyclerView, R.layout.item_loading) {
                @Override
                public void onLoadMore() {
                    // Requests the next page only below the bound: with selectedId 25 and 20
                    // products loaded, loadProducts is sent offset 20.
                    if (SearchActivity.this.products.size() < selectedId) {
                        loadProducts();
                    }
                }
            };
            adapter.setLoadMoreListener(endlessScrollListener);
            // Every kind of data change invalidates item decorations, so they are recomputed for
            // items whose positions shifted.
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
            // Marks the pending page as loaded on the scroll listener, then refreshes the whole
            // adapter.
            endlessScrollListener.setLoaded();
            adapter.notifyDataSetChanged();
        }
        // Example: a first page of 10 gives offset 10, and a second page of 10 gives offset 20 for
        // the next request.
        offset = this.products.size();

        recyclerView.setVisibility(View.VISIBLE);
        shimmerView.setVisibility(View.GONE);

        // Only an exact match stops paging: with selectedId 20, loading the 20th product calls
        // setNoMoreData.
        if (offset == selectedId) {
            endlessScrollListener.setNoMoreData();
        }
    }

    @Override
    public void navigateAfterLogin(String response, boolean isError) {
        if (!isError) {
            ArrayList<SearchFilter> suggestions = new ArrayList<>();
            try {
                JSONArray array = new JSONArray(response);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject jsonObject = array.getJSONObject(i);
                    String id = jsonObject.getString("id");
                    String name = jsonObject.getString("name");
                    String type = jsonObject.getString("type");
                    Integer productType = null;
                    switch (type) {
                        case "CATEGORY":
                            productType = ProductType.CATEGORY;
                            break;
                        case "SUBCATEGORY":
                            productType = ProductType.SUBCATEGORY;
                            break;
                        case "BRAND":
                            productType = ProductType.BRAND;
                            break;
                        case "PRODUCT":
                            productType = ProductType.PRODUCT;
                            break;
                    }
                    if (productType != null) {
                        type = productType.toString();
                    } else {
                        type = "";
                    }
                    suggestions.add(new SearchFilter(id, name, type));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            searchView.swapSuggestions(suggestions);
            searchView.hideProgress();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Acts only on a successful result with data for speechRequestCode. The first recognised
        // phrase becomes the search text.
        if (requestCode == speechRequestCode && resultCode == RESULT_OK && data != null) {
            ArrayList<String> results = data.getStringArrayListExtra("android.speech.extra.RESULTS");
            searchView.setSearchText(results.get(0));
            searchView.clearSuggestions();
        }
    }

    @Override
    public void onIdSelected(final Integer id) {
        // The bound is stored before loading, so onLoadMore and the no-more-data check in
        // onProductsLoaded compare against it.
        selectedId = id;
        loadProducts();
    }

}
