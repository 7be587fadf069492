/*
 * Shows a QR code for a payment amount and lets the user save or share a picture of it. onCreate
 * reads the optional "Amount" extra, fills in the business name, then starts two requests: one for
 * the customer care number, answered in navigateAfterLogin, and one for the QR content, answered
 * in onResult, which renders the bitmap. The Share and Save clicks set shareAction and go through
 * checkPermissionAndSave, which either calls saveQrToGallery at once or asks for storage
 * permission and lets onRequestPermissionsResult call it. saveQrToGallery draws detailsLayout into
 * a JPEG and then reads shareAction to choose between sharing the file and opening it.
 */
package com.fennotro.wallet;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.DeviceInfo;
import com.fennotro.data.LoginResultCallback;
import com.fennotro.data.QrCodeBuilder;
import com.fennotro.data.QrResultCallback;
import com.fennotro.data.ViewUtils;

import in.srplus.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements both callbacks because the two requests started in onCreate answer through different
 * interfaces: the customer care reply arrives in navigateAfterLogin and the QR content in
 * onResult.
 */
public class QRActivity extends AppCompatActivity implements LoginResultCallback, QrResultCallback {

    public ImageView qrImage;
    public TextView companyNameView, customerCareView;
    public Button shareButton, saveButton;
    public LinearLayout detailsLayout;
    /**
     * Stays "0" when the launching Intent carries no "Amount" extra, so the QR request is still
     * sent, with that value.
     */
    public String amount = "0";
    /**
     * Set by the click handlers before saving: 1 means share and 2 means save and open; any value
     * other than 1, including the initial 0, takes the open-in-viewer path in saveQrToGallery.
     */
    public int shareAction = 0;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_q_r);

        // Set up toolbar
        getSupportActionBar().setTitle(R.string.my_qr);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Initialize UI components
        RelativeLayout linearLayout = (RelativeLayout) findViewById(R.id.linearLayout);
        qrImage = (ImageView) findViewById(R.id.ivQRCode);
        companyNameView = (TextView) findViewById(R.id.tvCompanyName);
        detailsLayout = findViewById(R.id.detailsLayout);
        shareButton = findViewById(R.id.btnShare);
        saveButton = findViewById(R.id.btnSave);
        TextView mobileNumberView = findViewById(R.id.tvMobileNumber);
        customerCareView = findViewById(R.id.tvCustomerCare);

        // Get intent extras
        Intent intent = getIntent();
        // In QRAddMoney this extra is the trimmed text the user typed, passed along as a string
        // with no reformatting.
        if (intent.hasExtra("Amount"))
            amount = intent.getStringExtra("Amount");

        // Display company name from stored data
        companyNameView.setText(AppUtils.currentUser.getBusiness_name());

        ViewUtils.applyClickEffect(shareButton, saveButton);

        // Request customer care number from server
        HashMap<String, String> hashMap = new HashMap<>();
        // The empty map sends no extra parameters, and the reply comes back to navigateAfterLogin.
        ApiRequestTask apiRequestTask = new ApiRequestTask(this, this, ApiUrls.CUSTOMER_SUPPORT, hashMap, this, true);
        // The QR request below starts right after this one without waiting, so the two replies can
        // arrive in either order; each callback touches only its own view.
        apiRequestTask.sendRequest();

        // Request QR code data for the amount
        new DeviceInfo(this, this, amount, "2", this, true).execute();
    }

    // Handle permission result for storage access
    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 1234 must match the request code passed to requestPermissions in checkPermissionAndSave.
        // Only grantResults[0] is read, which is WRITE_EXTERNAL_STORAGE because it comes first in
        // the requested array.
        if (requestCode == 1234) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                saveQrToGallery(); // Proceed to save QR after permission granted
            } else {
                AppUtils.showToast(this, getResources().getString(R.string.permission_denied));
            }
        }
    }

    // Save QR code as image to gallery or open it
    public final void saveQrToGallery() {
        // Capture details layout as bitmap
        Bitmap b = Bitmap.createBitmap(detailsLayout.getWidth(), detailsLayout.getHeight(),
                Bitmap.Config.ARGB_8888);
        // The bitmap above takes detailsLayout's current width and height, so the layout must
        // already be measured: Bitmap.createBitmap throws for a zero size, and that call sits
        // outside the try block.
        Canvas c = new Canvas(b);
        detailsLayout.draw(c);

        // Create file name for saving
        String fileName = getResources().getString(R.string.app_name) + " QR Code";

        // Any exception from here on, from MediaStore, file I/O or the intents, is only printed to
        // the log, and the user sees no message.
        try {
            OutputStream fOutputStream;
            Uri file;

            // Android 10+ uses MediaStore API
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // On API 29 and above each call inserts a new MediaStore row under Pictures, which
                // needs no storage permission, so repeated saves add new entries.
                ContentResolver resolver = getContentResolver();
                ContentValues contentValues = new ContentValues();
                contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName + ".jpg");
                contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpg");
                contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);

                file = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                fOutputStream = resolver.openOutputStream(Objects.requireNonNull(file));
            } else {
                // Older Android versions use file system and FileProvider
                String imagesDir = Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_PICTURES).toString();

                // Below API 29 the file name is fixed, so FileOutputStream truncates and
                // overwrites the previous save.
                File image = new File(imagesDir, fileName + ".jpg");
                fOutputStream = new FileOutputStream(image);

                // The authority must equal the one declared for the FileProvider in the manifest.
                // Otherwise getUriForFile throws IllegalArgumentException, and the catch below
                // only logs it.
                file = FileProvider.getUriForFile(this,
                        "in.srplus.fileprovider", image);
            }

            // Save bitmap to output stream
            b.compress(Bitmap.CompressFormat.JPEG, 100, fOutputStream);
            Objects.requireNonNull(fOutputStream);
            fOutputStream.close();

            // Either share the image or open it in a viewer
            if (shareAction == 1) {
                // shareAction still holds the value set by the click that started this save, also
                // when the call arrives through the permission result.
                shareImage(file);
            } else {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setDataAndType(file, "image/jpg");
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                i.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                try {
                    startActivity(i);
                } catch (ActivityNotFoundException ex) {
                    // Reached when no installed app handles ACTION_VIEW for image/jpg.
                    AppUtils.showToast(this, ex.getMessage());
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Share image using available apps
    public final void shareImage(Uri file) {
        // Sends the saved image with the app name as subject and text. The URI comes from
        // saveQrToGallery and is a content URI in both of its branches.
        Intent shareIntent = new Intent(Intent.ACTION_SEND);

        shareIntent.putExtra(Intent.EXTRA_SUBJECT,
                getResources().getString(R.string.app_name) + " QR Code");

        shareIntent.setType("image/jpg");

        shareIntent.putExtra(Intent.EXTRA_TEXT,
                getResources().getString(R.string.app_name) + " QR Code");

        shareIntent.putExtra(Intent.EXTRA_STREAM, file);

        // The receiving app needs this read grant to open the content URI passed in EXTRA_STREAM.
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        startActivity(Intent.createChooser(shareIntent, "Share using"));
    }

    // Check if permission is granted before saving
    public final void checkPermissionAndSave() {
        // Android 10+ doesn't need permission for MediaStore
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                || ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            // Saving runs at once on API 29 and above, or when write permission is already held;
            // otherwise it waits for onRequestPermissionsResult.
            saveQrToGallery();
        } else {
            // For older versions, request WRITE_EXTERNAL_STORAGE permission
            if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                String[] PERMISSIONS = {
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE
                };
                // Write and read storage are requested together under code 1234, and the answer
                // arrives in onRequestPermissionsResult.
                ActivityCompat.requestPermissions(this, PERMISSIONS, 1234);
            } else {
                String[] PERMISSIONS = {
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE
                };
                ActivityCompat.requestPermissions(this, PERMISSIONS, 1234);
            }
        }
    }

    @Override
    public final boolean onSupportNavigateUp() {
        // Goes back through onBackPressed, so the toolbar up arrow behaves like the system back
        // button.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public final void onResult(String result, Boolean status) {
        if (status) {
            // Generate QR code bitmap
            QrCodeBuilder qrCodeBuilder = QrCodeBuilder.create(this);
            qrCodeBuilder.content = result;
            // ErrorCorrectionLevel.Q is the ZXing level that lets a reader recover about 25% of
            // damaged codewords.
            qrCodeBuilder.errorCorrectionLevel = ErrorCorrectionLevel.Q;
            qrCodeBuilder.margin = 2;
            Bitmap qrBitmap = qrCodeBuilder.build();
            qrImage.setImageBitmap(qrBitmap);
        } else {
            AppUtils.showToast(this, getResources().getString(R.string.failed_to_generate_qr_code));
            // The screen closes when DeviceInfo reports failure, since there is no QR to show or
            // save.
            finish();
        }
    }

    @Override
    public final void navigateAfterLogin(String response, boolean isError) {
        // The reply is parsed only when isError is false. Otherwise the view keeps its layout text.
        if (!isError) {
            try {
                // Parse customer care number from response
                JSONObject jsonObject = new JSONObject(response);
                // getString throws JSONException when the key is missing, and the catch below then
                // leaves the view's layout text unchanged.
                String customerSupport = jsonObject.getString("customer_support");

                // Use first number if multiple are provided
                if (customerSupport.contains(","))
                    customerSupport = customerSupport.split(",")[0].trim();

                // A comma-separated value keeps only its first entry, trimmed, so "12345, 67890"
                // becomes "12345"; a value without a comma is shown as received.
                customerCareView.setText(customerSupport);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    // Triggered when Share button clicked
    public void onShareClick(View view) {
        // The mode is set before the permission check because saving may happen later, in
        // onRequestPermissionsResult.
        shareAction = 1; // Share
        checkPermissionAndSave();
    }

    // Triggered when Save button clicked
    public void onSaveClick(View view) {
        // saveQrToGallery never compares against 2 directly; it treats any value that is not 1 as
        // open-in-viewer.
        shareAction = 2; // Save and open
        checkPermissionAndSave();
    }
}
