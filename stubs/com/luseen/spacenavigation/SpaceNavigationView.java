/* Stand-in for spacenavigation's SpaceNavigationView (a bottom bar): a plain LinearLayout. */
package com.luseen.spacenavigation;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class SpaceNavigationView extends LinearLayout {
    public SpaceNavigationView(Context context) {
        super(context);
    }

    public SpaceNavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Saves nothing, whereas the library saves its selection.
     */
    public void onSaveInstance(Bundle outState) {
    }
}
