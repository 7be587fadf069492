/*
 * Resizes every cell of the fragment's category grid to an equal share of the grid's measured
 * size, with margins cleared, on the first global layout after this listener is registered.
 */
package app.home.actions;

import android.view.ViewTreeObserver;
import android.widget.GridLayout;

import com.fennotro.ui.EcommerceFragmentNew;

public final class CategoriesGridLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

  public final EcommerceFragmentNew fragment;

  public CategoriesGridLayoutListener(EcommerceFragmentNew fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onGlobalLayout() {
    // Once: resizing the cells lays the grid out again, which would call this again
    fragment.glCategories.getViewTreeObserver().removeOnGlobalLayoutListener(this);
    int totalWidth = fragment.glCategories.getWidth();
    int totalHeight = fragment.glCategories.getHeight();
    int columns = fragment.glCategories.getColumnCount();
    int rows = fragment.glCategories.getRowCount();

    // Every cell gets an equal share of the grid's size.
    int itemWidth = totalWidth / columns;
    // Integer division drops the remainder: a 1000 px wide grid with 3 columns gets 333 px cells
    // and 1 px spare, and a grid reporting zero rows or columns makes this throw
    // ArithmeticException.
    int itemHeight = totalHeight / rows;

    for (int i = 0; i < rows; ++i) {
      for (int j = 0; j < columns; ++j) {
        // Children are taken row by row, so with 4 columns, row 1 column 2 is child 6; the grid
        // must hold rows times columns children, or getChildAt returns null.
        int index = i * columns + j;
        GridLayout.LayoutParams layoutParams =
            (GridLayout.LayoutParams) fragment.glCategories.getChildAt(index).getLayoutParams();
        layoutParams.width = itemWidth;
        layoutParams.height = itemHeight;
        layoutParams.setMargins(0, 0, 0, 0);
        fragment.glCategories.getChildAt(index).setLayoutParams(layoutParams);
      }
    }
  }
}
