// Stand-in for the scratchview library's ScratchView (a scratch card over content): a plain View
// that keeps its reveal listener; nothing is scratched here.
package com.anupkumarpanwar.scratchview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class ScratchView extends View {
    private IRevealListener revealListener;

    public ScratchView(Context context) {
        super(context);
    }

    public ScratchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRevealListener(IRevealListener revealListener) {
        // Never called in this stub; the library calls it as the card is scratched.
        this.revealListener = revealListener;
    }

    public interface IRevealListener {
        void onRevealed(ScratchView scratchView);

        void onRevealPercentChangedListener(ScratchView scratchView, float percent);
    }
}
