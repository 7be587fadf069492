package com.fennotro.data;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Receives a list of rows, each a map from field name to string value.
 */
public interface ListResultCallback {
    void onDataLoaded(ArrayList<HashMap<String, String>> data);
}
