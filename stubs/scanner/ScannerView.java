/*
 * Stand-in for the QR scanner library's camera view (not served by a registry): a plain
 * FrameLayout holding the finder overlay. There is no camera here; a scan reaches the result
 * handler through onScan(Result), as the library hands a decoded code on.
 */
package scanner;

import android.content.Context;
import android.widget.FrameLayout;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import java.util.List;

import viewfinder.FinderOverlay;
import viewfinder.FinderOverlayView;

public class ScannerView extends FrameLayout {

    public interface ScanResultListener {
        void onScanResult(Result result);
    }

    private List<BarcodeFormat> formats;
    private ScanResultListener resultHandler;
    private boolean cameraStarted;

    public ScannerView(Context context) {
        super(context);
        FinderOverlay overlay = createFinderOverlay(context);
        if (overlay instanceof android.view.View) {
            addView((android.view.View) overlay);
        }
    }

    public FinderOverlay createFinderOverlay(Context context) {
        return new FinderOverlayView(context);
    }

    public void setFormats(List<BarcodeFormat> formats) {
        this.formats = formats;
    }

    public void setResultHandler(ScanResultListener resultHandler) {
        this.resultHandler = resultHandler;
    }

    public void startCamera() {
        // Only sets the flag that onScan checks, and no camera is opened; the library's own
        // startCamera opens the camera and starts its preview.
        cameraStarted = true;
    }

    public void stopCamera() {
        cameraStarted = false;
    }

    /** A decoded code of one of the set formats goes to the result handler while the camera runs. */
    public void onScan(Result result) {
        if (cameraStarted && resultHandler != null && (formats == null || formats.contains(result.getBarcodeFormat()))) {
            resultHandler.onScanResult(result);
        }
    }
}
