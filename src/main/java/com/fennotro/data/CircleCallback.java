/*
 * Callback that receives the loaded list of Circle objects in one call.
 */
package com.fennotro.data;

import java.util.ArrayList;

public interface CircleCallback {
    void onCirclesLoaded(ArrayList<Circle> circles);
}
