/*
 * Shows a row of categories and, for the selected one, a list of its sub-categories headed by a
 * local "All" entry. Categories come from the CategoryList extra or, without it, from a CATEGORIES
 * request whose reply is expected in onCategoriesLoaded. Either way showCategories draws them and
 * programmatically clicks the first one. A category click highlights its row, resets
 * subCategoryList to just the "All" entry and requests that category's sub-categories with its id
 * encrypted; onSubCategoriesLoaded appends the reply and redraws the whole list. subCategoryList
 * is the state the click and the reply handler share.
 */
package com.fennotro.ecommerce;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.ecommerce.data.Category;
import com.fennotro.ecommerce.data.SubCategory;
import com.fennotro.ecommerce.data.CategoriesListener;
import com.fennotro.ecommerce.data.SubCategoriesListener;

import androidx.core.content.ContextCompat;

import app.listeners2.CategoryClickListener;

import app.response.ResponseHandler;

import in.srplus.R;

import java.util.ArrayList;
import java.util.HashMap;

public class CategoriesActivity extends AppCompatActivity implements CategoriesListener, SubCategoriesListener {

    public LinearLayout categoriesContainer, subCategoriesContainer;
    public ShimmerFrameLayout categoriesShimmer, subCategoriesShimmer;
    /**
     * Once a category has been tapped, its first element is always the "All" entry;
     * onSubCategoriesLoaded reads element 0, so a non-empty reply must not arrive before any tap.
     */
    public ArrayList<SubCategory> subCategoryList = new ArrayList<>();

    @Override
    public final void onSubCategoriesLoaded(ArrayList<SubCategory> categoryList) {
        // Appends to the list the category click has just reset with its "All" entry. That keeps
        // "All" first. If the reset is skipped, rows from earlier categories pile up. A reply for a
        // category tapped before the last one carries that category's id and is dropped.
        if (!categoryList.isEmpty() && !categoryList.get(0).getCategoryID().equals(subCategoryList.get(0).getCategoryID())) {
            return;
        }
        // An empty reply skips the id check and still redraws, leaving only the "All" row.
        subCategoryList.addAll(categoryList);
        // All rows are rebuilt from the full list each time, so the views always match
        // subCategoryList.
        subCategoriesContainer.removeAllViews();
        for (int i = 0; i < subCategoryList.size(); i++) {
            View view = LayoutInflater.from(this).inflate(R.layout.sub_category_view, null);
            ImageView ivSubCategoryImage = view.findViewById(R.id.ivSubCategoryImage);
            TextView tvSubCategory = view.findViewById(R.id.tvSubCategoryName);
            View divider = view.findViewById(R.id.divider);

            SubCategory subCategory = subCategoryList.get(i);
            tvSubCategory.setText(subCategory.getSubCategoryName());
            // "-1" marks the local "All" entry: it gets a fixed icon tinted with color_2 instead
            // of a loaded image.
            if (subCategory.getSubCategoryID().equals("-1")) {
                ivSubCategoryImage.setImageResource(R.drawable.ic_baseline_done_all_24);
                ivSubCategoryImage.setColorFilter(ContextCompat.getColor(this, R.color.color_2));
            } else {
                AppUtils.loadThumbnailImage(this, ivSubCategoryImage, subCategory.getSubCategoryImage());
            }

            // Only the last row hides its divider.
            if (i == subCategoryList.size() - 1) {
                divider.setVisibility(View.GONE);
            }

            // The "All" entry gets the same listener as real sub-categories, carrying the category
            // id and name it was built with.
            view.setOnClickListener(new CategoryClickListener(this, subCategory));

            subCategoriesContainer.addView(view);
        }
        subCategoriesShimmer.setVisibility(View.GONE);
        subCategoriesContainer.setVisibility(View.VISIBLE);
    }

    public final void showCategories(ArrayList<Category> categoryList) {
        categoriesContainer.removeAllViews();
        for (int i = 0; i < categoryList.size(); i++) {
            // Captured for the click handler, which matches it against child positions; this needs
            // the container to hold only these rows, in list order.
            final int index = i;
            View view = LayoutInflater.from(this).inflate(R.layout.category_view_1, null);
            ImageView ivCategoryImage = view.findViewById(R.id.ivCategoryImage);
            TextView tvCategoryName = view.findViewById(R.id.tvCategoryName);

            final Category category = categoryList.get(i);
            tvCategoryName.setText(category.getCategoryName());
            AppUtils.loadThumbnailImage(this, ivCategoryImage, category.getCategoryImage());

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    for (int i = 0; i < categoriesContainer.getChildCount(); i++) {
                        View selectedView = categoriesContainer.getChildAt(i);
                        TextView tvCategoryName = selectedView.findViewById(R.id.tvCategoryName);
                        CardView cvCategory = selectedView.findViewById(R.id.cvCategory);
                        // Exactly one row, the tapped one, is drawn selected; all others go grey
                        // on white.
                        if (index == i) {
                            tvCategoryName.setTextColor(Color.WHITE);
                            cvCategory.setCardBackgroundColor(ContextCompat.getColor(CategoriesActivity.this, R.color.color_1));
                        } else {
                            tvCategoryName.setTextColor(Color.GRAY);
                            cvCategory.setCardBackgroundColor(Color.WHITE);
                        }
                    }

                    // A new list, not a cleared one: the "All" entry leads, and rows from the
                    // previous category are gone before the reply is appended.
                    subCategoryList = new ArrayList<>();
                    subCategoryList.add(0, new SubCategory("-1", getResources().getString(R.string.all), "",
                            category.getCategoryID(), category.getCategoryName()));
                    // The sub-category panel hides behind its shimmer until onSubCategoriesLoaded
                    // shows it again.
                    subCategoriesShimmer.setVisibility(View.VISIBLE);
                    subCategoriesContainer.setVisibility(View.GONE);
                    HashMap<String, String> data = new HashMap<>();
                    // The id is sent encrypted through AppUtils.encryptAes.
                    data.put("category_id", AppUtils.encryptAes(category.getCategoryID()));
                    ResponseHandler handler = new ResponseHandler(CategoriesActivity.this, CategoriesActivity.this,
                            ApiUrls.SUB_CATEGORIES, data, CategoriesActivity.this, false, 19);
                    handler.execute();
                }
            });

            categoriesContainer.addView(view);
        }
        // performClick runs the handler at once, so the first category is selected and its
        // sub-categories are requested without a tap. With no categories nothing is requested, and
        // the sub-category shimmer set in onCreate stays visible.
        if (categoriesContainer.getChildCount() > 0) {
            View view = categoriesContainer.getChildAt(0);
            view.performClick();
        }
        categoriesShimmer.setVisibility(View.GONE);
        categoriesContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public final void onCategoriesLoaded(ArrayList<Category> categoryList) {
        showCategories(categoryList);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_categories);

        getSupportActionBar().setTitle(R.string.categories);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        categoriesContainer = findViewById(R.id.llCategories);
        subCategoriesContainer = findViewById(R.id.llSubCategories);
        categoriesShimmer = findViewById(R.id.shimmer_categories_layout);
        subCategoriesShimmer = findViewById(R.id.shimmer_sub_category_view);

        // Stays visible until the first sub-category reply, which showCategories triggers through
        // its automatic click.
        subCategoriesShimmer.setVisibility(View.VISIBLE);
        subCategoriesContainer.setVisibility(View.GONE);

        Intent intent = getIntent();
        // A passed list is drawn directly with no request; the cast is unchecked, so the extra
        // must hold Category objects.
        if (intent.hasExtra("CategoryList")) {
            categoriesShimmer.setVisibility(View.VISIBLE);
            categoriesContainer.setVisibility(View.GONE);
            ArrayList<Category> categoryList = (ArrayList<Category>) intent.getSerializableExtra("CategoryList");
            showCategories(categoryList);
        } else {
            categoriesShimmer.setVisibility(View.VISIBLE);
            categoriesContainer.setVisibility(View.GONE);
            // Without the extra the list is fetched, and the reply is expected in
            // onCategoriesLoaded.
            ResponseHandler handler = new ResponseHandler(CategoriesActivity.this, CategoriesActivity.this,
                    ApiUrls.CATEGORIES, new HashMap<>(), CategoriesActivity.this, false, 12);
            handler.execute();
        }
    }

    @Override
    public final boolean onSupportNavigateUp() {
        // Up acts as Back.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
