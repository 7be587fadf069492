/*
 * Stand-in for smartmaterialspinner's SmartMaterialSpinner (com.github.chivorn:smartmaterialspinner
 * is not served on Maven Central): a plain Spinner whose setItem shows the given items.
 */
package com.chivorn.smartmaterialspinner;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import java.util.List;

public class SmartMaterialSpinner<T> extends Spinner {

    public SmartMaterialSpinner(Context context) {
        super(context);
    }

    public SmartMaterialSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The platform Spinner selects the first item as soon as the adapter is set, and no hint row
     * is shown as smartmaterialspinner shows one.
     */
    public void setItem(List<T> items) {
        ArrayAdapter<T> adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, items);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        setAdapter(adapter);
    }
}
