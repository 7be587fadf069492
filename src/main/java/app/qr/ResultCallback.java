/*
 * Callback that receives a name and whether the action is a download.
 */
package app.qr;

public interface ResultCallback {
    public void onResult(String name, Boolean isDownload);
}
