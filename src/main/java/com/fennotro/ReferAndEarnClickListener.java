/*
 * Tap handler on the offers screen that starts the ReferAndEarn activity, using the offers
 * activity as the context. It keeps no state besides that activity.
 */
package com.fennotro;

import android.content.Intent;
import android.view.View;

import com.fennotro.profile.ReferAndEarn;

/** Opens the Refer-and-Earn screen. */
public final class ReferAndEarnClickListener implements View.OnClickListener {
    public final OffersActivity offersActivity;

    public ReferAndEarnClickListener(OffersActivity offersActivity) {
        this.offersActivity = offersActivity;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(offersActivity, ReferAndEarn.class);
        offersActivity.startActivity(intent);
    }
}
