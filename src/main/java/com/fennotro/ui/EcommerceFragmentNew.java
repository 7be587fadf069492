/*
 * Builds the shop home screen. onCreateView binds the section views and wires the drawer's
 * navigation items. For the slider, categories, flash sale, top products, best sellers and
 * featured products, it shows a shimmer placeholder, hides the content and starts a request with
 * this fragment as the callback. The callback methods then replace a shimmer with real content.
 * onCategoriesLoaded fills a category grid padded to whole rows of three, and navigateAfterLogin
 * feeds slider image URLs into the carousel. The context field is set in onAttach and cleared in
 * onDetach, and callbacks test it so that late responses skip UI work.
 */
package com.fennotro.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import cn.iwgang.countdownview.CountdownView;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.github.florent37.shapeofview.shapes.RoundRectView;
import com.google.android.material.navigation.NavigationView;
import com.jama.carouselview.CarouselView;
import com.fennotro.HomeActivity;
import com.fennotro.NotificationsActivity;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.LoginResultCallback;
import com.fennotro.ecommerce.CartActivity;
import com.fennotro.ecommerce.CategoriesActivity;
import com.fennotro.ecommerce.DeliveryAddressList;
import com.fennotro.ecommerce.EcommerceActivity;
import com.fennotro.ecommerce.OrdersActivity;
import com.fennotro.ecommerce.SearchActivity;
import com.fennotro.ecommerce.WishlistActivity;
import com.fennotro.ecommerce.data.Category;
import com.fennotro.ecommerce.data.CarouselView2;
import com.fennotro.ecommerce.data.CategoriesListener;
import com.fennotro.ecommerce.data.EcommerceView;
import com.fennotro.ecommerce.data.ErrorCancelClickListener;
import com.fennotro.ecommerce.data.Marker;
import com.fennotro.ecommerce.data.Marker4;
import com.fennotro.ecommerce.data.ProductListType;
import com.fennotro.ecommerce.data.ProductsView;
import com.fennotro.ecommerce.data.ProfileHeaderView;
import app.home.actions.EcommerceCategoryClickListener;
import app.home.actions.EcommerceCategoriesClickListener;
import app.home.actions.CategoriesGridLayoutListener;
import app.network.ApiResponseHandler;
import app.response.ResponseHandler;

import in.srplus.R;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EcommerceFragmentNew extends Fragment implements LoginResultCallback, Marker, CategoriesListener, ErrorCancelClickListener, Marker4, ProductsView, CarouselView2, EcommerceView, ProfileHeaderView {

    /**
     * Number drawn on the cart menu icon's badge; while it is 0 the badge panel is hidden.
     */
    public int cartCount = 0;
    /**
     * Non-null only between onAttach and onDetach; callbacks and LoadImageTask check it to tell
     * whether the fragment is still attached.
     */
    public Context context;
    public CarouselView carouselView;
    /**
     * View references are assigned in onCreateView and stay null until then. The callbacks that
     * touch them rely on their requests being started from onCreateView, after the assignments.
     */
    public LinearLayout categoriesLayout, flashSaleLayout, topProductsLayout, bestSellersLayout, featuredProductsLayout, llFlashSale, llBestSellers;
    public RoundRectView topProductsViewAll, bestSellersViewAll, featuredProductsViewAll, categoryViewAll;
    public GridLayout glCategories, glTopProducts, glFeaturedProducts;
    public CountdownView countdownView;
    /**
     * One shimmer placeholder per section, shown while that section's request is pending.
     */
    public ShimmerFrameLayout shimmerSliderLayout, shimmerCategoriesLayout, shimmerFlashView, shimmerTopProductsView, shimmerBestSellersView, shimmerFeaturedProductsView;

    public EcommerceFragmentNew() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Kept so that asynchronous callbacks can detect detachment by finding it null.
        this.context = context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing it makes later responses skip their UI updates instead of touching a detached
        // fragment.
        context = null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Only a HomeActivity host gets its drawer unlocked; under an EcommerceActivity the
        // drawer's lock mode is left unchanged.
        if (getActivity() instanceof HomeActivity) {
            ((HomeActivity) getActivity()).drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, including the first one right after onCreateView, so this request
        // repeats each time the screen comes back to the foreground.
        new ApiResponseHandler(requireContext(), requireActivity(), this, false, 14).request();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // Clearing first means the menu holds only ecommerce_menu's items at this point, rather
        // than the host's items plus a second copy.
        menu.clear();

        inflater.inflate(R.menu.ecommerce_menu, menu);

        MenuItem item = menu.findItem(R.id.miCart);
        Context context = requireContext();
        // The plain cart icon is replaced by a bitmap rendered from badge_icon_layout that shows
        // the current cartCount.
        item.setIcon(new BitmapDrawable(context.getResources(), provideIconWithCounter(context, cartCount)));
    }

    @Override
    public void onCategoriesLoaded(ArrayList<Category> categories) {
        // Nothing happens once the fragment is detached. With an empty list the whole categories
        // section is hidden, and the shimmer and grid toggles below are skipped.
        if (context != null) {
            if (categories.size() > 0) {
                // At most six tiles, two rows of three, are built. A shorter list is padded with
                // placeholder categories whose ID is "0" up to a multiple of three. For example, 4
                // categories give 4 % 3 = 1 and t = 2, so two placeholders are added and six tiles
                // built. 3 categories need no padding, and 8 categories show only the first six.
                int maxViews = 6;
                if (categories.size() < maxViews) {
                    maxViews = categories.size();
                    if (maxViews % 3 != 0) {
                        int t = 3 - (maxViews % 3);
                        for (int i = 0; i < t; i++) {
                            categories.add(new Category("0", "", ""));
                        }
                        maxViews = categories.size();
                    }
                }

                // Clearing first keeps a repeated call from adding a second set of tiles to the
                // grid.
                glCategories.removeAllViews();

                for (int i = 0; i < maxViews; i++) {
                    View categoryView = LayoutInflater.from(requireContext()).inflate(R.layout.category_view, null);

                    ImageView ivCategoryImage = categoryView.findViewById(R.id.ivCategoryImage);
                    TextView tvCategoryName = categoryView.findViewById(R.id.tvCategoryName);

                    Category category = categories.get(i);
                    tvCategoryName.setText(category.getCategoryName());
                    AppUtils.loadThumbnailImage(requireContext(), ivCategoryImage, category.getCategoryImage());
                    // Placeholders are made INVISIBLE rather than GONE, so they still occupy their
                    // grid cells and keep the last row aligned.
                    if (category.getCategoryID().equals("0")) {
                        categoryView.setVisibility(View.INVISIBLE);
                    }

                    // Each tile gets its own listener bound to its category, placeholders
                    // included.
                    categoryView.setOnClickListener(new EcommerceCategoryClickListener(this, category));

                    glCategories.addView(categoryView);
                }

                // Attached after the tiles are added, so CategoriesGridLayoutListener sees the
                // grid laid out with its new children.
                glCategories.getViewTreeObserver().addOnGlobalLayoutListener(new CategoriesGridLayoutListener(this));
                // The view-all listener receives the whole list, including any placeholders added
                // above, not only the six tiles shown.
                categoryViewAll.setOnClickListener(new EcommerceCategoriesClickListener(this, categories));

                shimmerCategoriesLayout.setVisibility(View.GONE);
                glCategories.setVisibility(View.VISIBLE);
            } else {
                categoriesLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void navigateAfterLogin(String response, boolean isError) {
        // On an error response, or once the fragment is detached, nothing is changed and the
        // slider shimmer stays on screen.
        if (!isError && context != null) {
            try {
                // Expects a JSON array of objects that each carry a slider_image string. A single
                // missing field throws JSONException and abandons the whole list.
                JSONArray jArr = new JSONArray(response);
                ArrayList<String> images = new ArrayList<>();
                for (int i = 0; i < jArr.length(); i++) {
                    JSONObject jObj = jArr.getJSONObject(i);

                    String sliderImage = jObj.getString("slider_image");
                    images.add(sliderImage);
                }
                // With an empty array the carousel is never sized or bound, yet it is still made
                // visible below.
                if (images.size() > 0) {
                    carouselView.setSize(images.size());
                    carouselView.setCarouselViewListener(new EcommerceSliderBinder(this, images));
                    carouselView.show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Reached both after success and after a JSONException, so any non-error response
            // swaps the shimmer for the carousel.
            shimmerSliderLayout.setVisibility(View.GONE);
            carouselView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Renders badge_icon_layout offscreen into a bitmap. It sets the cart drawable, hides the
     * counter panel for a count of 0 or writes the number otherwise, then measures, lays out and
     * draws the unattached view through its drawing cache.
     */
    public Bitmap provideIconWithCounter(Context context, int count) {
        View view = LayoutInflater.from(context).inflate(R.layout.badge_icon_layout, null);

        ImageView icon = view.findViewById(R.id.icon_badge);

        icon.setImageResource(R.drawable.ic_outline_shopping_cart_24);

        if (count == 0) {
            View counterValuePanelCart = view.findViewById(R.id.counterValuePanel);
            counterValuePanelCart.setVisibility(View.GONE);
        } else {
            TextView tvCount = view.findViewById(R.id.count);
            tvCount.setText("" + count);
        }
        // UNSPECIFIED specs let the unattached view take its natural size. Without measure and
        // layout its width and height would stay 0, leaving nothing to draw.
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        view.setDrawingCacheEnabled(true);
        view.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        // The copy is taken while the drawing cache is still enabled, and the cache is switched
        // off only afterwards.
        Bitmap bitmap = Bitmap.createBitmap(view.getDrawingCache());
        view.setDrawingCacheEnabled(false);

        return bitmap;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // Cart and search open their activities. The menu item toggles the static drawer of the
        // host type, using HomeActivity's drawer for any host that is not an EcommerceActivity.
        // The result of super is returned even for items handled here.
        int id = item.getItemId();
        if (id == R.id.miCart) {
            Intent intent = new Intent(requireContext(), CartActivity.class);
            startActivity(intent);
        } else if (id == R.id.miMenu) {
            DrawerLayout drawerLayout;
            if (getActivity() instanceof EcommerceActivity) {
                drawerLayout = EcommerceActivity.drawerLayout;
            } else {
                drawerLayout = HomeActivity.drawerLayout;
            }
            if (drawerLayout.isOpen()) {
                drawerLayout.close();
            } else {
                drawerLayout.open();
            }
        } else if (id == R.id.miSearch) {
            Intent intent = new Intent(requireContext(), SearchActivity.class);
            startActivity(intent);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ecommerce_new, container, false);

        carouselView = view.findViewById(R.id.carouselView);

        categoriesLayout = view.findViewById(R.id.categoriesLayout);
        categoryViewAll = view.findViewById(R.id.categoryViewAll);
        glCategories = view.findViewById(R.id.glCategories);

        flashSaleLayout = view.findViewById(R.id.flashSaleLayout);
        countdownView = view.findViewById(R.id.countdownView);
        llFlashSale = view.findViewById(R.id.llFlashSale);

        topProductsLayout = view.findViewById(R.id.topProductsLayout);
        topProductsViewAll = view.findViewById(R.id.topProductsViewAll);
        glTopProducts = view.findViewById(R.id.glTopProducts);

        bestSellersLayout = view.findViewById(R.id.bestSellersLayout);
        llBestSellers = view.findViewById(R.id.llBestSellers);
        bestSellersViewAll = view.findViewById(R.id.bestSellersViewAll);

        featuredProductsLayout = view.findViewById(R.id.featuredProductsLayout);
        featuredProductsViewAll = view.findViewById(R.id.featuredProductsViewAll);
        glFeaturedProducts = view.findViewById(R.id.glFeaturedProducts);

        shimmerSliderLayout = view.findViewById(R.id.shimmer_slider_layout);
        shimmerCategoriesLayout = view.findViewById(R.id.shimmer_categories_layout);
        shimmerFlashView = view.findViewById(R.id.shimmer_flash_view);
        shimmerTopProductsView = view.findViewById(R.id.shimmer_top_products_view);
        shimmerBestSellersView = view.findViewById(R.id.shimmer_best_sellers_view);
        shimmerFeaturedProductsView = view.findViewById(R.id.shimmer_featured_products_view);

        // Required for onCreateOptionsMenu and onOptionsItemSelected to be called for this
        // fragment.
        setHasOptionsMenu(true);

        NavigationView navigationView;
        final DrawerLayout drawerLayout;
        // The navigation view and drawer are static fields of the host class. The same host test
        // is made in onOptionsItemSelected, so both places act on the same drawer.
        if (getActivity() instanceof EcommerceActivity) {
            navigationView = EcommerceActivity.navigationView;
            drawerLayout = EcommerceActivity.drawerLayout;
        } else {
            navigationView = HomeActivity.navigationView;
            drawerLayout = HomeActivity.drawerLayout;
        }
        // Replaces whatever listener was already set on that shared NavigationView. Each
        // recognised item closes the drawer before starting its activity, and other ids do
        // nothing.
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                Intent intent;
                int id = item.getItemId();
                if (id == R.id.nav_categories) {
                    drawerLayout.close();
                    intent = new Intent(requireContext(), CategoriesActivity.class);
                    startActivity(intent);
                } else if (id == R.id.nav_cart) {
                    drawerLayout.close();
                    intent = new Intent(requireContext(), CartActivity.class);
                    startActivity(intent);
                } else if (id == R.id.nav_wishlist) {
                    drawerLayout.close();
                    intent = new Intent(requireContext(), WishlistActivity.class);
                    startActivity(intent);
                } else if (id == R.id.nav_delivery_address) {
                    drawerLayout.close();
                    intent = new Intent(requireContext(), DeliveryAddressList.class);
                    startActivity(intent);
                } else if (id == R.id.nav_orders) {
                    drawerLayout.close();
                    intent = new Intent(requireContext(), OrdersActivity.class);
                    startActivity(intent);
                } else if (id == R.id.nav_notification) {
                    drawerLayout.close();
                    intent = new Intent(requireContext(), NotificationsActivity.class);
                    startActivity(intent);
                }
                // Returning false tells NavigationView not to display the tapped item as selected.
                return false;
            }
        });

        // Every section follows the same order: show its shimmer, hide its content, then request
        // its data. For the slider and categories, navigateAfterLogin and onCategoriesLoaded
        // reverse the two visibilities.
        shimmerSliderLayout.setVisibility(View.VISIBLE);
        carouselView.setVisibility(View.GONE);
        // Slider images are requested with empty parameters, and this fragment is passed as the
        // LoginResultCallback.
        new ApiRequestTask(requireContext(), requireActivity(), ApiUrls.ECOMMERCE_SLIDERS, new HashMap<>(), this, false).sendRequest();
        new ApiResponseHandler(requireContext(), requireActivity(), this, false, 15).request();

        shimmerCategoriesLayout.setVisibility(View.VISIBLE);
        glCategories.setVisibility(View.GONE);
        new ResponseHandler(requireContext(), requireActivity(), ApiUrls.ECOMMERCE_CATEGORIES, new HashMap<>(), this, false, 12).execute();

        shimmerFlashView.setVisibility(View.VISIBLE);
        llFlashSale.setVisibility(View.GONE);
        HashMap<String, String> flashParams = new HashMap<>();
        // All product lists share one endpoint and differ only in the type parameter, which is the
        // ProductListType name encrypted with AppUtils.encryptAes.
        flashParams.put("type", AppUtils.encryptAes(ProductListType.FLASH_SALE.toString()));
        new ResponseHandler(requireContext(), requireActivity(), ApiUrls.PRODUCT_LISTS, flashParams, this, false, 15).execute();

        shimmerTopProductsView.setVisibility(View.VISIBLE);
        glTopProducts.setVisibility(View.GONE);
        HashMap<String, String> topProductsParams = new HashMap<>();
        topProductsParams.put("type", AppUtils.encryptAes(ProductListType.TOP_PRODUCTS.toString()));
        new ResponseHandler(requireContext(), requireActivity(), ApiUrls.PRODUCT_LISTS, topProductsParams, this, false, 20).execute();

        shimmerBestSellersView.setVisibility(View.VISIBLE);
        llBestSellers.setVisibility(View.GONE);
        HashMap<String, String> bestSellersParams = new HashMap<>();
        bestSellersParams.put("type", AppUtils.encryptAes(ProductListType.BEST_SELLERS.toString()));
        new ResponseHandler(requireContext(), requireActivity(), ApiUrls.PRODUCT_LISTS, bestSellersParams, this, false, 11).execute();

        shimmerFeaturedProductsView.setVisibility(View.VISIBLE);
        glFeaturedProducts.setVisibility(View.GONE);
        HashMap<String, String> featuredProductsParams = new HashMap<>();
        featuredProductsParams.put("type", AppUtils.encryptAes(ProductListType.FEATURED_PRODUCTS.toString()));
        new ResponseHandler(requireContext(), requireActivity(), ApiUrls.PRODUCT_LISTS, featuredProductsParams, this, false, 14).execute();

        return view;
    }

    /**
     * Downloads one image URL on a background thread and decodes it. Any failure, such as a
     * malformed URL, a network error or undecodable data, yields null.
     */
    public final class LoadImageTask extends AsyncTask<String, Void, Bitmap> {

        private final ImageView imageView;
        public LoadImageTask(ImageView imageView) {
            this.imageView = imageView;
        }

        @Override
        protected Bitmap doInBackground(String... strings) {
            // Only the first argument is used, so execute must be given at least one URL.
            String urlOfImage = strings[0];
            Bitmap logo = null;
            try {
                InputStream is = new URL(urlOfImage).openStream();
                logo = BitmapFactory.decodeStream(is);
            } catch(Exception e) {
                e.printStackTrace();
            }
            return logo;
        }

        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);

            // The bitmap is applied only while the fragment is attached; a null result clears the
            // image view.
            if (context != null) {
                imageView.setImageBitmap(result);
            }
        }
    }
}
