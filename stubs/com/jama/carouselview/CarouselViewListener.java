/* Stand-in for carouselview's CarouselViewListener: binds one slide's view. */
package com.jama.carouselview;

import android.view.View;

public interface CarouselViewListener {
    void onBindView(View view, int position);
}
