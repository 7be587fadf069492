/* Stand-in for the Paytm native SDK's payment request models: the payment mode of one transaction. */
package net.one97.paytm.nativesdk.dataSource.models;

public abstract class PaymentRequestModel {
    public final String paymentFlow;

    protected PaymentRequestModel(String paymentFlow) {
        this.paymentFlow = paymentFlow;
    }
}
