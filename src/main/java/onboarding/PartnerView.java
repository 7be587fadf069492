/*
 * Callback that receives the three partner credentials in this order.
 */
package onboarding;

/** Starts the partner (Teldevik) onboarding with the partner id, API key and merchant code. */
public interface PartnerView {
    void startTeldevikOnboarding(String partnerId, String partnerApiKey, String merchantCode);
}
