/* Stand-in for net.one97.paytm.nativesdk.dataSource.models.NetBankingRequestModel (Paytm native SDK): pay through a bank's net banking. */
package net.one97.paytm.nativesdk.dataSource.models;

public class NetBankingRequestModel extends PaymentRequestModel {
    public final String channelCode;

    public NetBankingRequestModel(String paymentFlow, String channelCode) {
        super(paymentFlow);
        this.channelCode = channelCode;
    }
}
