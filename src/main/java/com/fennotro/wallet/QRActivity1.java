/*
 * Shows the signed-in business's QR code with no amount and lets the user save or share a picture
 * of it. onCreate fills in the name and sends a DeviceInfo request with amount "0", and onResult
 * turns the reply into a QR bitmap. Share and Save clicks set shareAction and go through
 * checkPermissionAndSave, which calls saveQrToGallery either directly or after
 * onRequestPermissionsResult. saveQrToGallery hides the button row, draws detailsLayout into a
 * bitmap, writes it as a JPEG and then shares or opens it according to shareAction.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.fennotro.data.AppUtils;
import com.fennotro.data.DeviceInfo;
import com.fennotro.data.QrCodeBuilder;
import com.fennotro.data.QrResultCallback;
import com.fennotro.data.ViewUtils;

import in.srplus.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Objects;

/**
 * Implements only QrResultCallback because this screen sends no customer care request and so needs
 * no navigateAfterLogin.
 */
public class QRActivity1 extends AppCompatActivity implements QrResultCallback {

    public ImageView qrImage;
    public TextView customerNameView;
    public LinearLayout detailsLayout, buttonLayout, saveLayout;
    public LinearLayout shareLayout;
    /**
     * Holds the last screen capture made by saveQrToGallery, not the QR image built in onResult,
     * which uses a local variable of the same name.
     */
    public Bitmap qrBitmap;
    /**
     * 1 means share; any other value, including 0 before the first click, opens the saved image in
     * a viewer.
     */
    public int shareAction = 0;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qractivity1);

        // Initialize layouts
        shareLayout = findViewById(R.id.shareLayout);
        saveLayout = findViewById(R.id.saveLayout);

        // Initialize ImageView for QR code
        qrImage = findViewById(R.id.ivQRCode);

        // Initialize TextView for customer name
        customerNameView = findViewById(R.id.tvCustomerName);

        LinearLayout linearLayout = findViewById(R.id.linearLayout);

        // Layout containing buttons
        buttonLayout = findViewById(R.id.buttonLayout);

        // Layout captured as the QR image
        detailsLayout = findViewById(R.id.detailsLayout);

        // Display current user's business name
        customerNameView.setText(AppUtils.currentUser.getBusiness_name());

        // Request QR code data
        new DeviceInfo(this, this, "0", "2", this, true).execute();

        ViewUtils.applyClickEffect(shareLayout, saveLayout);
    }

    /**
     * Handles runtime permission results
     */
    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Must match the code 1234 used in checkPermissionAndSave. Only the first result,
        // WRITE_EXTERNAL_STORAGE, decides whether saving goes ahead.
        if (requestCode == 1234) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                saveQrToGallery();
            } else {
                AppUtils.showToast(this, getResources().getString(R.string.permission_denied));
            }
        }
    }

    /**
     * Captures the QR screen layout and saves/shares it as an image
     */
    public final void saveQrToGallery() {
        // Temporarily hide buttons before capturing screenshot
        buttonLayout.setVisibility(View.GONE);

        // Capture entire details layout as bitmap
        Bitmap b = Bitmap.createBitmap(detailsLayout.getWidth(), detailsLayout.getHeight(),
                Bitmap.Config.ARGB_8888);
        // Hiding the buttons and drawing happen in the same UI-thread call, so the button row is
        // missing only while detailsLayout is drawn into the bitmap and never visibly disappears
        // on screen.
        Canvas c = new Canvas(b);
        detailsLayout.draw(c);
        // Stored in the field so the capture outlives this call; the local copy below is the one
        // that gets compressed.
        qrBitmap = b;

        // Restore button visibility
        buttonLayout.setVisibility(View.VISIBLE);

        Bitmap bitmap = qrBitmap;
        String fileName = getResources().getString(R.string.app_name) + " QR Code";

        // Every exception from here on is only printed to the log, so the user sees nothing when
        // writing fails.
        try {
            OutputStream fOutputStream;
            Uri file;

            /**
             * Android 10+ (API 29+) → Use MediaStore
             */
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

                ContentResolver resolver = getContentResolver();
                ContentValues contentValues = new ContentValues();

                contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName + ".jpg");
                contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpg");
                contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);

                // On API 29 and above each save inserts a new MediaStore row in Pictures, which
                // needs no storage permission.
                file = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                fOutputStream = resolver.openOutputStream(Objects.requireNonNull(file));
            } else {

                String imagesDir = Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_PICTURES).toString();

                // Before API 29 the file name is fixed, so each save overwrites the previous file.
                File image = new File(imagesDir, fileName + ".jpg");
                fOutputStream = new FileOutputStream(image);

                // Generate FileProvider URI for safe sharing
                file = FileProvider.getUriForFile(this, "in.srplus.fileprovider", image);
            }

            // Save bitmap as JPEG
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOutputStream);
            Objects.requireNonNull(fOutputStream);
            fOutputStream.close();

            // Share or open saved image
            if (shareAction == 1) {
                // Only shareAction 1 shares; both 2 and 0 fall through to the viewer.
                shareImage(file);
            } else {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setDataAndType(file, "image/jpg");
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                i.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                try {
                    startActivity(i);
                } catch (ActivityNotFoundException ex) {
                    // Shown when no app on the device can view image/jpg.
                    AppUtils.showToast(this, ex.getMessage());
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens system chooser to share QR image
     */
    public final void shareImage(Uri file) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name) + " QR Code");
        shareIntent.setType("image/jpg");
        shareIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.app_name) + " QR Code");
        shareIntent.putExtra(Intent.EXTRA_STREAM, file);
        // Without this read grant the chosen app could not open the content URI in EXTRA_STREAM.
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(shareIntent, "Share using"));
    }

    /**
     * Checks storage permission before saving QR
     */
    public final void checkPermissionAndSave() {

        // Android 10+ does not require WRITE_EXTERNAL_STORAGE permission for MediaStore
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                || ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            // On API 29 and above, or when write permission is already held, the image is saved at
            // once; otherwise saving waits for the permission result.
            saveQrToGallery();
        } else {

            if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                String[] PERMISSIONS = {
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE
                };
                // Requests write and read storage together, and the reply goes to
                // onRequestPermissionsResult under code 1234.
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
    public final void onResult(String result, Boolean status) {
        if (status) {

            // Generate QR code bitmap
            QrCodeBuilder qrCodeBuilder = QrCodeBuilder.create(this);
            qrCodeBuilder.content = result;
            // ErrorCorrectionLevel.Q is the ZXing level that lets a reader recover about 25% of
            // damaged codewords.
            qrCodeBuilder.errorCorrectionLevel = ErrorCorrectionLevel.Q;
            qrCodeBuilder.margin = 2;

            // This local shadows the qrBitmap field, so the field keeps only the screen capture
            // made in saveQrToGallery.
            Bitmap qrBitmap = qrCodeBuilder.build();
            qrImage.setImageBitmap(qrBitmap);

        } else {
            AppUtils.showToast(this, getResources().getString(R.string.failed_to_generate_qr_code));
            // Closes the screen when DeviceInfo reports failure, since no QR can be shown.
            finish();
        }
    }

    /**
     * Triggered when share button is clicked
     */
    public void onShareClick(View view) {
        // The mode is set before the permission check so it is still in place when saveQrToGallery
        // runs, which may be after the permission dialog.
        shareAction = 1;
        checkPermissionAndSave();
    }

    /**
     * Triggered when save button is clicked
     */
    public void onSaveClick(View view) {
        shareAction = 2;
        checkPermissionAndSave();
    }
}
