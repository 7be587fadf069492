/*
 * Tints the DTH recharge screen's proceed button and both separators with the dominant colour of a
 * generated palette. When the palette has no dominant swatch, the app's color_1 resource is used
 * instead.
 */
package app.evvania.ui;

import com.fennotro.recharge.evvania.AdisDTHActivity;

import in.srplus.R;

public final class DthPaletteListener implements androidx.palette.graphics.Palette.PaletteAsyncListener {
    public final AdisDTHActivity activity;

    public DthPaletteListener(AdisDTHActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onGenerated(androidx.palette.graphics.Palette palette) {
        int color = palette.getDominantColor(androidx.core.content.ContextCompat.getColor(activity, R.color.color_1));
        activity.btnProceedRecharge.setBackgroundColor(color);
        activity.separatorTop.setBackgroundColor(color);
        activity.separatorBottom.setBackgroundColor(color);
    }
}
