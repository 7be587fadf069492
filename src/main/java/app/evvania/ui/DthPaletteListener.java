package app.evvania.ui;

import com.fennotro.recharge.evvania.AdisDTHActivity;

import in.srplus.R;

/**
 * Colours the DTH screen controls from the palette callback.
 */
public final class DthPaletteListener implements y0.b_2.d_2 {
    public final AdisDTHActivity activity;

    public DthPaletteListener(AdisDTHActivity activity) {
        this.activity = activity;
    }

    @Override
    public void a(y0.b_2 palette) {
        // One colour goes to the proceed button and both separators, so they always match.
        int color = palette.a(v.a_2.getColor(activity, R.color.color_1));
        activity.proceedButton.setBackgroundColor(color);
        activity.separatorTop.setBackgroundColor(color);
        activity.separatorBottom.setBackgroundColor(color);
    }
}
