/*
 * Tap handler on the offers screen that starts the AllServices activity, using the offers activity
 * as the launching context. It holds no state besides that activity.
 */
package com.fennotro;

import android.content.Intent;
import android.view.View;

import com.fennotro.services.AllServices;

/** Opens the full Services screen. */
public final class OffersServicesClickListener implements View.OnClickListener {
    public final OffersActivity offersActivity;

    public OffersServicesClickListener(OffersActivity offersActivity) {
        this.offersActivity = offersActivity;
    }

    @Override
    public void onClick(View view) {
        offersActivity.startActivity(new Intent(offersActivity, AllServices.class));
    }
}
