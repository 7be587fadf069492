/*
 * Runs a three-page onboarding pager that ends by opening LoginActivity. onCreate builds the pages
 * from string and drawable resources and hands them to an inner PagerAdapter that inflates one
 * view per position. A page-change listener hides the skip button and relabels the next button.
 * The next button chooses between advancing and leaving by comparing its own label with the next
 * string, so the listener must keep that label in sync. The "is_first_app_open" preference is set
 * to false on every creation, before the user makes any choice.
 */
package com.fennotro;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.airbnb.lottie.LottieAnimationView;

import in.srplus.R;

import java.util.ArrayList;

public class StartActivity extends AppCompatActivity {

    public AppCompatButton skipButton, nextButton;
    public ViewPager viewPager;

    public static final int placeholderValue = 0;

    /**
     * Data for one page. backgroundColor is always -1, since the only constructor sets it that
     * way. As an ARGB int, -1 has all bits set, which is opaque white. Because this is an inner,
     * non-static class, creating one needs a StartActivity instance, which onCreate supplies
     * implicitly.
     */
    public final class OnboardingPage {
        public final String title;
        public final String description;
        public final int imageResId;
        public final int backgroundColor;

        public OnboardingPage(String title, String description, int imageResId) {
            this.title = title;
            this.description = description;
            this.backgroundColor = -1;
            this.imageResId = imageResId;
        }
    }

    /**
     * Creates each page view when the pager asks for it and removes it when the pager discards it.
     * The returned view itself serves as the key object, which is why isViewFromObject compares by
     * identity.
     */
    public final class OnboardingPagerAdapter extends PagerAdapter {

        public final ArrayList<OnboardingPage> pages;
        public final Context context;

        public OnboardingPagerAdapter(Context context, ArrayList<OnboardingPage> pages) {
            this.context = context;
            this.pages = pages;
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // The view is inflated without a parent and added to the container below.
            // instantiateItem must add it itself, or the pager would have nothing to display.
            View page = LayoutInflater.from(context).inflate(R.layout.start_view, null);

            TextView titleTextView = page.findViewById(R.id.tvTitle);
            ImageView imageView = page.findViewById(R.id.imageView);
            TextView messageTextView = page.findViewById(R.id.tvMessage);
            RelativeLayout relativeLayout = page.findViewById(R.id.relative_layout);

            final OnboardingPage pageData = pages.get(position);

            titleTextView.setText(pageData.title);
            messageTextView.setText(pageData.description);
            // If the layout's imageView is a LottieAnimationView, the resource id is loaded as an
            // animation; otherwise it is set as a plain drawable.
            if (imageView instanceof LottieAnimationView) {
                ((LottieAnimationView) imageView).setAnimation(pageData.imageResId);
            } else {
                imageView.setImageResource(pageData.imageResId);
            }
            relativeLayout.setBackgroundColor(pageData.backgroundColor);

            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // object is the view that instantiateItem returned, so the cast holds.
            container.removeView((View) object);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);

        viewPager = findViewById(R.id.viewPager);
        skipButton = findViewById(R.id.btnSkip);
        nextButton = findViewById(R.id.btnNext);

        ArrayList<StartActivity.OnboardingPage> pages = new ArrayList<>();
        pages.add(new StartActivity.OnboardingPage(getResources().getString(R.string.mobile_title), getResources().getString(R.string.mobile_description), R.drawable.image_1));
        pages.add(new StartActivity.OnboardingPage(getResources().getString(R.string.dth_title), getResources().getString(R.string.dth_description), R.drawable.image_2));
        pages.add(new StartActivity.OnboardingPage(getResources().getString(R.string.electricity_title), getResources().getString(R.string.electricity_description), R.drawable.image_3));

        StartActivity.OnboardingPagerAdapter adapter = new StartActivity.OnboardingPagerAdapter(this, pages);
        viewPager.setAdapter(adapter);

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }

            @Override
            public void onPageSelected(int position) {
                // On the last page (index 2 of 3), skip is hidden and next reads done. Swiping
                // back to an earlier page restores both.
                if (position == pages.size() - 1) {
                    skipButton.setVisibility(View.GONE);
                    nextButton.setText(R.string.done);
                } else {
                    skipButton.setVisibility(View.VISIBLE);
                    nextButton.setText(R.string.next);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) { }
        });

        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish removes onboarding from the back stack, so pressing back from login does
                // not return here.
                startActivity(new Intent(StartActivity.this, LoginActivity.class));
                finish();
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label decides the action. While it reads next, the click moves forward one
                // page, for example from page 0 to page 1. Once onPageSelected has changed it to
                // done, the click opens login. The label is changed only by onPageSelected.
                if (nextButton.getText().toString().equals(getResources().getString(R.string.next))) {
                    int currentPage = viewPager.getCurrentItem();
                    viewPager.setCurrentItem(currentPage + 1);
                } else {
                    startActivity(new Intent(StartActivity.this, LoginActivity.class));
                    finish();
                }
            }
        });

        // commit writes synchronously. Because this runs on every creation, the flag becomes false
        // even if the user leaves without finishing onboarding.
        SharedPreferences.Editor editor = getSharedPreferences("app_open_pref", MODE_PRIVATE).edit();
        editor.putBoolean("is_first_app_open", false);
        editor.commit();
    }
}
