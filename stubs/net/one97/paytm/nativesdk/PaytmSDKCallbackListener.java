/* Stand-in for the Paytm all-in-one native SDK's transaction callback: the outcome of one transaction as a Bundle (STATUS, RESPMSG, ORDERID, TXNAMOUNT, TXNID). */
package net.one97.paytm.nativesdk;

import android.os.Bundle;

public interface PaytmSDKCallbackListener {
    void onTransactionResponse(Bundle response);
}
