/*
 * Stand-in for the QR scan launcher the AEPS module uses (the library's scan intent integrator,
 * not served by a registry): builds the scan intent for the formats asked for and reads the
 * scanned text from its result. The scan screen itself is outside the app; a test answers the
 * intent with the "SCAN_RESULT" extra.
 */
package scanner;

import android.app.Activity;
import android.content.Intent;

import java.util.List;

public class DMTAddBeneficiaryItemClickListener {
    public static final String ACTION = "com.google.zxing.client.android.SCAN";

    public final Activity activity;
    public List<String> formats;

    public DMTAddBeneficiaryItemClickListener(Activity activity) {
        this.activity = activity;
    }

    /** Nothing to prepare before buildIntent in this stand-in. */
    public void startScan() {
    }

    public Intent buildIntent() {
        Intent intent = new Intent(ACTION);
        if (formats != null) {
            intent.putExtra("SCAN_FORMATS", String.join(",", formats));
        }
        return intent;
    }

    /**
     * requestCode is ignored, so any RESULT_OK reply counts as a scan; ZXing's IntentIntegrator
     * returns null for a request code not its own.
     */
    public static Result parseResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK || data == null) {
            return null;
        }
        return new Result(data.getStringExtra("SCAN_RESULT"));
    }

    public static final class Result {
        public final String url;

        public Result(String url) {
            this.url = url;
        }
    }
}
