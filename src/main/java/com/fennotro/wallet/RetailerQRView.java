/*
 * Shows the signed-in user's retailer card with a QR code and lets it be saved or shared as a
 * picture. onCreate posts the encrypted mobile number to the retailer details endpoint, and this
 * activity is passed as the callback. onRecord then fills the name fields, starts a background
 * download of the profile image and renders a QR code holding the retailer details as JSON. The
 * share and save clicks set action, go through the storage permission check, and then
 * saveImageToGallery snapshots the details layout to a JPEG and either shares it or opens it,
 * depending on action.
 */
package com.fennotro.wallet;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import app.response.ResponseHandler;

import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.fennotro.AppConfig;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.QrCodeBuilder;
import com.fennotro.data.RecordCallback;
import com.fennotro.data.ViewUtils;

import in.srplus.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

import androidx.core.app.ActivityCompat;
import androidx.core.content.PermissionChecker;

public class RetailerQRView extends AppCompatActivity implements RecordCallback {

    public LinearLayout detailsLayout;
    public ImageView profileImage;
    public TextView retailerName;
    public TextView businessName;
    public ImageView qrImage;
    /**
     * Holds the last snapshot of the whole details layout, not just the QR code, and is
     * overwritten on every save or share.
     */
    public Bitmap qrBitmap;
    public LinearLayout buttonLayout;
    /**
     * Stays 0 until a button is tapped; 1 means share and 2 means save. saveImageToGallery tests
     * only for 1, so any other value opens a viewer.
     */
    public int action = 0;
    public TextView shareButton, saveButton;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_retailer_qrview);

        profileImage = findViewById(R.id.civImage);
        retailerName = findViewById(R.id.tvRetailerName);
        businessName = findViewById(R.id.tvBusinessName);
        qrImage = findViewById(R.id.ivQRCode);
        buttonLayout = findViewById(R.id.buttonLayout);
        shareButton = findViewById(R.id.tvShare);
        saveButton = findViewById(R.id.tvSave);
        detailsLayout = findViewById(R.id.detailsLayout);

        HashMap<String, String> postData = new HashMap<>();
        // Only the encrypted mobile number is sent; the plain number is used later inside the QR
        // payload.
        postData.put("retailer_mobile_number", AppUtils.encryptAes(AppUtils.currentUser.getMobile()));
        new ResponseHandler(this, RetailerQRView.this, ApiUrls.RETAILER_DETAILS, postData, this, true, 6).execute();

        ViewUtils.applyClickEffect(shareButton, saveButton);
    }

    public final void saveImageToGallery() {
        // The button row is hidden only while detailsLayout draws itself into the bitmap, and then
        // shown again, so it does not appear in the snapshot.
        buttonLayout.setVisibility(View.GONE);
        Bitmap bitmap = Bitmap.createBitmap(detailsLayout.getWidth(), detailsLayout.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        detailsLayout.draw(canvas);
        qrBitmap = bitmap;
        buttonLayout.setVisibility(View.VISIBLE);

        Bitmap b = qrBitmap;
        // Used as the file's display name, so a retailer shown as "Shop" gives "Shop QR Code.jpg".
        String name = retailerName.getText().toString().trim() + " QR Code";

        try {
            OutputStream outputStream;
            Uri uri;

            // On Android 10 and later the image goes into Pictures through MediaStore, which needs
            // no storage permission. Older versions write a file straight into the public Pictures
            // folder and wrap it in a FileProvider URI. That is why checkPermissionAndSave asks
            // for permission only below Q.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ContentResolver resolver = getContentResolver();
                ContentValues contentValues = new ContentValues();
                contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, name + ".jpg");
                contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpg");
                contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
                uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                // If the insert fails, requireNonNull throws, and the catch at the end swallows
                // it, so nothing is written or shown.
                outputStream = resolver.openOutputStream(Objects.requireNonNull(uri));
            } else {
                String imagesDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString();
                File image = new File(imagesDir, name + ".jpg");

                outputStream = new FileOutputStream(image);
                // The authority must match a FileProvider declared for this app, or getUriForFile
                // throws into the catch below.
                uri = FileProvider.getUriForFile(RetailerQRView.this, "in.srplus.fileprovider", image);
            }

            // JPEG at quality 100, matching the .jpg name and the image/jpg type used when viewing
            // and sharing.
            b.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
            Objects.requireNonNull(outputStream);
            outputStream.close();

            // The same content URI is used whichever way it goes, so sharing also leaves a copy in
            // the gallery.
            if (action == 1) {
                shareImage(uri);
            } else {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(uri, "image/jpg");
                // setFlags replaces the previous value, so only the read grant remains
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // Shown when no installed app can open images.
                    AppUtils.showToast(RetailerQRView.this, e.getMessage());
                }
            }

        } catch (Exception e) {
            // Any failure while writing or launching is only logged, so the user gets no message.
            e.printStackTrace();
        }
    }

    public final void checkPermissionAndSave() {
        // Below Q, the write permission must already be granted before writing directly into the
        // public Pictures folder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q || PermissionChecker.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            saveImageToGallery();
        } else {
            boolean showRationale = shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            // Write and read are both requested, but the result handler checks only the first
            // entry, the write grant.
            String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
            // Both branches request the same permissions
            if (showRationale)
                ActivityCompat.requestPermissions(this, permissions, 1234);
            else
                ActivityCompat.requestPermissions(this, permissions, 1234);
        }
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1234:
                // grantResults is empty when the request is cancelled, which counts as denied
                // here.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    saveImageToGallery();
                } else {
                    AppUtils.showToast(this, getResources().getString(R.string.permission_denied));
                }
                break;
        }
    }

    public final void shareImage(Uri imageUri) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        // The subject and body text are both the trimmed retailer name followed by " QR Code".
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, retailerName.getText().toString().trim() + " QR Code");
        shareIntent.setType("image/jpg");
        shareIntent.putExtra(Intent.EXTRA_TEXT, retailerName.getText().toString().trim() + " QR Code");
        shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
        // Lets the app the user picks read the content URI without holding storage permission
        // itself.
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(shareIntent, "Share using"));
    }


    @Override
    public final void onRecord(String retailerId, String retailer, String displayId, String businessName, String profile_image) {

        try {
            JSONObject postData = new JSONObject();
            postData.put("retailer_id", retailerId);
            postData.put("retailer_name", retailer);
            postData.put("display_id", displayId);
            postData.put("business_name", businessName);
            postData.put("profile_image", profile_image);
            // The mobile number goes into the QR payload in plain text, unlike in the request
            // body.
            postData.put("mobile_number", AppUtils.currentUser.getMobile());

            retailerName.setText(retailer);
            this.businessName.setText(businessName);

            // The image path from the response is appended to the configured base path and
            // downloaded off the main thread.
            new LogoLoadTask().execute(AppConfig.PROFILE_IMAGE_PATH + profile_image);

            // The QR code encodes the whole JSON text, so every field above, including an empty
            // one, ends up in the scanned data.
            String qrData = postData.toString();
            QrCodeBuilder qrCodeBuilder = QrCodeBuilder.create(this);
            qrCodeBuilder.content = qrData;
            // Uses level Q error correction with a margin of 2, as passed to QrCodeBuilder.
            qrCodeBuilder.errorCorrectionLevel = ErrorCorrectionLevel.Q;
            qrCodeBuilder.margin = 2;
            Bitmap bitmap = qrCodeBuilder.build();
            qrImage.setImageBitmap(bitmap);

        } catch (JSONException e) {
            // If building the JSON fails, nothing further happens: the names, image and QR code
            // are left unset.
            e.printStackTrace();
        }

    }

    /**
     * Downloads the profile image from the URL given as the first parameter on a background thread
     * and puts it into profileImage on the main thread.
     */
    public final class LogoLoadTask extends AsyncTask<String, String, Bitmap> {

        @Override
        public final Bitmap doInBackground(String... params) {
            try {
                URL url = new URL(params[0]);
                // decodeStream returns null for data it cannot decode, and a failed connection
                // also yields null through the catch.
                return BitmapFactory.decodeStream(url.openStream());
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        public final void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            // A null result clears the image view instead of leaving a placeholder.
            profileImage.setImageBitmap(result);
        }
    }

    public void onShareClick(View v) {
        // Action must be set before the check, because saveImageToGallery may run straight away or
        // later from the permission callback.
        action = 1;
        checkPermissionAndSave();
    }

    public void onSaveClick(View view) {
        action = 2;
        checkPermissionAndSave();
    }

}
