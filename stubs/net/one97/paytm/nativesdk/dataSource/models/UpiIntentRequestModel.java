/* Stand-in for net.one97.paytm.nativesdk.dataSource.models.UpiIntentRequestModel (Paytm native SDK): pay through a UPI app. */
package net.one97.paytm.nativesdk.dataSource.models;

import android.content.pm.ActivityInfo;

public class UpiIntentRequestModel extends PaymentRequestModel {
    public final String appName;
    public final ActivityInfo activityInfo;

    public UpiIntentRequestModel(String paymentFlow, String appName, ActivityInfo activityInfo) {
        super(paymentFlow);
        this.appName = appName;
        this.activityInfo = activityInfo;
    }
}
