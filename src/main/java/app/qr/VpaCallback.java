/*
 * Callback that receives a VPA string once one is available.
 */
package app.qr;

public interface VpaCallback {
    public void onVpaReceived(String vpa);
}
