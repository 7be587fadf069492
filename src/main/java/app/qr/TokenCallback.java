/*
 * Callback that receives a token string once one is available.
 */
package app.qr;

public interface TokenCallback {
    public void onTokenReceived(String token);
}
