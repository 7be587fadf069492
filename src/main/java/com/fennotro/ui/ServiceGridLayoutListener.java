/*
 * Sizes the cells of HomeFragment1's service grid once it has been laid out, giving each child an
 * equal share of the grid's width and height, reached through the ServiceGridBuilder it was
 * created with.
 */
package com.fennotro.ui;

import android.view.ViewTreeObserver;
import android.widget.GridLayout;

public final class ServiceGridLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final HomeFragment1.ServiceGridBuilder section;

    public ServiceGridLayoutListener(HomeFragment1.ServiceGridBuilder section) {
        this.section = section;
    }

    @Override
    public final void onGlobalLayout() {
        // Once: resizing the cells lays the grid out again, which would call this again
        section.homeFragment1.services.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        int totalWidth = section.homeFragment1.services.getWidth();
        int totalHeight = section.homeFragment1.services.getHeight();

        int columnCount = section.homeFragment1.services.getColumnCount();
        int rowCount = section.homeFragment1.services.getRowCount();

        // Integer division drops the remainder: 1080 px over 3 columns gives 360, while 1000 gives
        // 333 with 1 px unused.
        int cellWidth = totalWidth / columnCount;
        int cellHeight = totalHeight / rowCount;

        for (int row = 0; row < rowCount; row++) {
            for (int col = 0; col < columnCount; col++) {
                // Row-major index; every cell must hold a child, since a missing one makes
                // getChildAt return null.
                int cellIndex = (row * columnCount) + col;
                GridLayout.LayoutParams params = (GridLayout.LayoutParams) section.homeFragment1.services.getChildAt(cellIndex).getLayoutParams();
                // Minus 10 leaves room for the 5 px margins on both sides, so a 360 share becomes
                // 350 wide.
                params.width = cellWidth - 10;
                params.height = cellHeight - 10;
                params.setMargins(5, 5, 5, 5);
                section.homeFragment1.services.getChildAt(cellIndex).setLayoutParams(params);
            }
        }
    }
}
