/*
 * Refresh button handler for the offers screen. It resets that screen's request state and then
 * sends the offers request again, with the offers activity as the context and the callback.
 */
package com.fennotro;

import android.view.View;

import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;

import java.util.HashMap;

/** Sends the offers screen's request again when its refresh button is tapped. */
public final class OffersRefreshClickListener implements View.OnClickListener {
    public final OffersActivity offersActivity;
    public OffersRefreshClickListener(OffersActivity offersActivity) {
        this.offersActivity = offersActivity;
    }
    @Override
    public void onClick(View view) {
    	// The state is copied before the request is built, so it is already set by the time the
    	// request goes out.
    	offersActivity.requestState = offersActivity.paymentState;
        new ApiRequestTask(offersActivity, offersActivity, ApiUrls.OFFERS_URL, new HashMap<>(), offersActivity, true).sendRequest();
    }
}
