/*
 * Callback receiving a list of rows, each row a HashMap of strings.
 */
package com.fennotro.data;

import java.util.ArrayList;
import java.util.HashMap;

public interface ListResultCallback2 {
    void onListResult(ArrayList<HashMap<String, String>> list);
}
