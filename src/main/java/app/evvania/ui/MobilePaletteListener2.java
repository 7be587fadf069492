package app.evvania.ui;

import com.fennotro.recharge.evvania.AdisMobileActivity;

import in.srplus.R;

/**
 * Colours the mobile screen controls from the palette callback.
 */
public final class MobilePaletteListener2 implements y0.b_2.d_2 {
    public final AdisMobileActivity activity;

    public MobilePaletteListener2(AdisMobileActivity activity) {
        this.activity = activity;
    }

    @Override
    public void a(y0.b_2 palette) {
        // One colour goes to the proceed button and all three separators, so they always match.
        int color = palette.a(v.a_2.getColor(activity, R.color.color_1));
        activity.proceedButton.setBackgroundColor(color);
        activity.separatorOne.setBackgroundColor(color);
        activity.separatorTwo.setBackgroundColor(color);
        activity.separatorThree.setBackgroundColor(color);
    }
}
