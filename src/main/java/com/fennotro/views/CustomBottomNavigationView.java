/*
 * Adds nothing to BottomNavigationView; both constructors pass straight to the parent.
 */
package com.fennotro.views;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.material.bottomnavigation.BottomNavigationView;

/**
 * The home screen's bottom navigation bar.
 */
public class CustomBottomNavigationView extends BottomNavigationView {

    public CustomBottomNavigationView(Context context) {
        super(context);
    }

    /**
     * Layout inflation calls this form, so XML use needs it.
     */
    public CustomBottomNavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
