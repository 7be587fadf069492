/*
 * Stand-in for the payer's UPI app (outside the app: the app the "pay with" chooser opens for a
 * upi://pay link). It answers unpaid ("Status=FAILURE") unless a test's own call setPaid(true)
 * made the following payments paid ("Status=SUCCESS"); a paid payment is first told, as the UPI
 * network tells the payee's bank and its gateway, to the backend stand-in's api/upi_notify under
 * the app's base URL (form fields tr, pa, am, Status, utr: the ApprovalRefNo it answers). respond(...) gives the result data the UPI app
 * returns: the extra "response", "txnId=..&responseCode=..&Status=..&txnRef=..&ApprovalRefNo=..".
 */
package upiapp;

import android.content.Intent;
import android.net.Uri;

import com.fennotro.data.ApiUrls;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public final class UpiPayApp {

    private static boolean paid;
    private static int payments;

    private UpiPayApp() {
    }

    /** Test switch: whether the following payments are paid. */
    public static void setPaid(boolean paid) {
        UpiPayApp.paid = paid;
    }

    /** The result data for the started intent (the chooser's or the upi://pay link itself). */
    public static Intent respond(Intent started) {
        Intent link = Intent.ACTION_CHOOSER.equals(started.getAction())
                ? (Intent) started.getParcelableExtra(Intent.EXTRA_INTENT) : started;
        Uri uri = link.getData();
        String tr = String.valueOf(uri.getQueryParameter("tr"));
        // In this stub the reference counts up once per call, starting at 100000000001, and
        // setPaid never resets it; a real UPI app instead answers with the reference its bank
        // gives.
        String reference = String.valueOf(100000000000L + (++payments));
        String status = paid ? "SUCCESS" : "FAILURE";
        if (paid) {
            notifyPayee(tr, String.valueOf(uri.getQueryParameter("pa")), String.valueOf(uri.getQueryParameter("am")), status, reference);
        }
        return new Intent().putExtra("response", "txnId=UPI" + reference + "&responseCode=" + (paid ? "00" : "ZD")
                + "&Status=" + status + "&txnRef=" + tr + "&ApprovalRefNo=" + reference);
    }

    private static void notifyPayee(String tr, String payee, String amount, String status, String reference) {
        try {
            String body = "tr=" + URLEncoder.encode(tr, "UTF-8") + "&pa=" + URLEncoder.encode(payee, "UTF-8")
                    + "&am=" + URLEncoder.encode(amount, "UTF-8") + "&Status=" + status + "&utr=" + reference;
            postForm("api/upi_notify", body);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Posts a form to the backend under the app's base URL, as a gateway or device tells the merchant. */
    public static void postForm(String path, String body) throws java.io.IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(ApiUrls.BASE_URL + path).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.getBytes("UTF-8"));
        }
        connection.getResponseCode();
        connection.disconnect();
    }
}
