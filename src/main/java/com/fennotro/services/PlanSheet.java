/*
 * Shows one or more plan images as swipeable pages with a row of dot indicators. onCreate turns
 * the comma-separated "PlanImage" extra into full URLs under AppConfig.planImageUrl, hands them to
 * the inner ImagePagerAdapter and builds one dot per page. A page-change listener then keeps only
 * the selected page's dot active, while the adapter inflates one view per page and loads its image
 * with Picasso.
 */
package com.fennotro.services;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.fennotro.AppConfig;
import com.squareup.picasso.Picasso;

import in.srplus.R;

import java.util.ArrayList;

public class PlanSheet extends AppCompatActivity {

    /**
     * dots holds one indicator per adapter page, and dotCount mirrors the adapter count and bounds
     * the loops in the page listener.
     */
    public ViewPager viewPager;
    public LinearLayout sliderDots;
    public int dotCount;
    public ImageView[] dots;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plan_sheet);

        viewPager = findViewById(R.id.viewPager);
        sliderDots = findViewById(R.id.SliderDots);

        Intent intent = getIntent();
        // Without this extra, the pager gets no adapter and no dots are built.
        if (intent.hasExtra("PlanImage")) {
            String planImage = intent.getStringExtra("PlanImage");

            ArrayList<String> images = new ArrayList<>();
            // For example, "a.png,b.png" gives two URLs. A value of just "," splits to an empty
            // array, because split drops trailing empty strings, which is why the size check below
            // is needed; a value without a comma, even an empty one, becomes one URL.
            if (planImage.contains(",")) {
                String[] imageNames = planImage.split(",");
                for(String imageName : imageNames)
                    images.add(AppConfig.planImageUrl + imageName);
            } else
                images.add(AppConfig.planImageUrl + planImage);

            if (images.size() > 0) {
                ImagePagerAdapter adapter = new ImagePagerAdapter(this, images);
                viewPager.setAdapter(adapter);

                dotCount = adapter.getCount();
                dots = new ImageView[dotCount];

                for (int i = 0; i < dotCount; i++) {
                    dots[i] = new ImageView(this);
                    dots[i].setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.nonactive_dot));

                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    // Margins are in pixels, 8 on each side.
                    params.setMargins(8, 0, 8, 0);
                    sliderDots.addView(dots[i],params);
                }

                // The pager opens on page 0, so that page's dot starts active.
                dots[0].setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.active_dot));

                viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                    }

                    @Override
                    public void onPageSelected(int position) {
                        for (int i = 0; i < dotCount; i++) {
                            dots[i].setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.nonactive_dot));
                        }

                        dots[position].setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.active_dot));
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {

                    }
                });
            }
        }
    }

    public final class ImagePagerAdapter extends PagerAdapter {

        private final Context context;
        private final ArrayList<String> imageUrls;

        public ImagePagerAdapter(Context context, ArrayList<String> imageUrls) {
            this.context = context;
            this.imageUrls = imageUrls;
        }

        @Override
        public int getCount() {
            return imageUrls.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // instantiateItem returns the page view itself as its key, so an identity comparison
            // is enough.
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View itemView = layoutInflater.inflate(R.layout.plan_sheet_item, null);

            ImageView imageView = itemView.findViewById(R.id.imageView);
            // Picasso fills the image asynchronously, while the page is added to the container
            // right away.
            Picasso.get().load(imageUrls.get(position)).into(imageView);
            ((ViewPager) container).addView(itemView);

            return itemView;
        }

        /**
         * Removes the view that instantiateItem returned for this position.
         */
        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            ((ViewPager) container).removeView((View) object);
        }
    }
}
