/*
 * Palette callback for the mobile recharge screen. It applies the palette's dominant colour, or
 * color_1 when there is no dominant swatch, to the proceed button and to separators one, two and
 * three.
 */
package app.evvania.ui;

import com.fennotro.recharge.evvania.AdisMobileActivity;

import in.srplus.R;

public final class MobilePaletteListener2 implements androidx.palette.graphics.Palette.PaletteAsyncListener {
    public final AdisMobileActivity activity;

    public MobilePaletteListener2(AdisMobileActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onGenerated(androidx.palette.graphics.Palette palette) {
        int color = palette.getDominantColor(androidx.core.content.ContextCompat.getColor(activity, R.color.color_1));
        activity.proceedButton.setBackgroundColor(color);
        activity.separatorOne.setBackgroundColor(color);
        activity.separatorTwo.setBackgroundColor(color);
        activity.separatorThree.setBackgroundColor(color);
    }
}
