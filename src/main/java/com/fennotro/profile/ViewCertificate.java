/*
 * Shows a certificate image fetched from AppConfig.CERTIFICATE_URL, with the current user's
 * details drawn on it, and lets the user save the result. onCreate shows a non-cancelable progress
 * dialog and queues a Volley ImageRequest. Its success callback copies the bitmap, draws the name,
 * address, id and mobile onto the copy, puts it in the PhotoView and only then shows the download
 * button. onDownloadClick starts the save; below Android 10 it first asks for storage permission,
 * and onRequestPermissionsResult resumes the save once that is granted. saveCertificateToGallery
 * writes the shown bitmap as a JPEG into Pictures and opens it in a viewer.
 */
package com.fennotro.profile;

import android.Manifest;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.github.chrisbanes.photoview.PhotoView;
import com.fennotro.AppConfig;
import com.fennotro.data.AppUtils;
import com.fennotro.data.ViewUtils;
import com.fennotro.data.VolleySingleton;

import in.srplus.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Objects;

public class ViewCertificate extends AppCompatActivity {

    /**
     * Created in onCreate and shown until the image request succeeds or fails.
     */
    public Dialog progressDialog;
    /**
     * Holds the annotated certificate; saveCertificateToGallery reads its bitmap back from here.
     */
    public PhotoView photoView;
    /**
     * Hidden until an annotated bitmap is displayed.
     */
    public ImageView downloadButton;

    /**
     * Passed to ImageRequest as both max width and max height; 0 means the image is decoded at
     * full size, without downscaling.
     */
    public static final int ZERO = 0x0;

    /**
     * Saves the processed certificate bitmap to the public Pictures directory
     * and then opens it in the user's default gallery/image viewer.
     */
    public final void saveCertificateToGallery() {
        // Returns silently when nothing is shown, for example before the download ends or after
        // processing failed.
        if (photoView.getDrawable() == null) {
            return;
        }
        // setImageBitmap stored a BitmapDrawable, so the bitmap read back here still carries the
        // drawn text.
        Bitmap bm = ((BitmapDrawable) photoView.getDrawable()).getBitmap();
        String imageName = getResources().getString(R.string.app_name) + " Certificate";
        try {
            Uri imageUri;
            OutputStream out;

            // From Android 10 (Q) the file goes through MediaStore into Pictures with no
            // permission needed; requireNonNull turns a failed insert into an exception caught
            // below.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ContentResolver resolver = getContentResolver();
                ContentValues contentValues = new ContentValues();
                contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, imageName + ".jpg");
                contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpg");
                contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
                imageUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                out = resolver.openOutputStream(Objects.requireNonNull(imageUri));
            } else {
                // Older versions write straight into the public Pictures folder, replacing any
                // file of the same name. They then wrap the file in a FileProvider URI for the
                // viewer.
                String imagesDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString();
                File image = new File(imagesDir, imageName + ".jpg");
                out = new FileOutputStream(image);
                imageUri = FileProvider.getUriForFile(this, "in.srplus.fileprovider", image);
            }
            // The JPEG is written at quality 100, and the stream is closed before the viewer opens
            // so the file is complete.
            bm.compress(Bitmap.CompressFormat.JPEG, 100, out);
            Objects.requireNonNull(out).close();

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(imageUri, "image/jpg");
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // This flag grants read access to the URI so the viewer app can open it.
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException ex) {
                // When no app can show images, the exception message appears as a toast.
                AppUtils.showToast(this, ex.getMessage());
            }
        } catch (Exception e) {
            // Write failures are only printed; the user sees no message.
            e.printStackTrace();
        }
    }

    public void onDownloadClick(View view) {
        // Android 10 and later save through MediaStore, so only older versions need the write
        // permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q || ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            saveCertificateToGallery();
        } else {
            if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // Either branch requests write and read storage with code 1234, which
                // onRequestPermissionsResult matches.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 1234);
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 1234);
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_view_certificate);

        photoView = findViewById(R.id.imageView);
        downloadButton = findViewById(R.id.ivDownload);
        // The progress dialog uses its own layout, cannot be cancelled by the user and has a
        // transparent window background.
        progressDialog = new Dialog(this);
        progressDialog.setContentView(R.layout.progress_dialog);
        progressDialog.setCancelable(false);
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        downloadButton.setVisibility(View.GONE);

        try {
            // A failure to show the dialog is only printed, so the request below is still queued.
            progressDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

        ImageRequest imageRequest = new ImageRequest(AppConfig.CERTIFICATE_URL, new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap imageBitmap) {
                try {
                    // Dismissed before drawing, so a processing failure does not leave the dialog
                    // up.
                    progressDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                Bitmap outputBitmap = null;
                try {
                    // A null config falls back to ARGB_8888, so createBitmap always gets one.
                    Bitmap.Config color =
                            imageBitmap.getConfig() == null ? Bitmap.Config.ARGB_8888 :
                                    imageBitmap.getConfig();

                    // Drawing needs a mutable bitmap, so the image is first copied onto a new one
                    // of the same size.
                    outputBitmap = Bitmap.createBitmap(imageBitmap.getWidth(), imageBitmap.getHeight(), color);

                    Canvas canvas = new Canvas(outputBitmap);
                    canvas.drawBitmap(imageBitmap, 0, 0, null);

                    // A null currentUser, id or mobile throws and ends in the processing toast,
                    // while null name or address parts only print as the word null.
                    String name = AppUtils.currentUser.getFname() + " " + AppUtils.currentUser.getLname();

                    Paint namePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                    namePaint.setColor(Color.BLACK);
                    namePaint.setTextSize(20);
                    namePaint.setStyle(Paint.Style.FILL);
                    namePaint.setTypeface(Typeface.DEFAULT_BOLD);

                    Rect nameRect = new Rect();
                    namePaint.getTextBounds(name, 0, name.length(), nameRect);


                    // x and y centre the text bounds, and y is the baseline. For an 800x600 image
                    // and a 200x20 name box, the name starts at x 300 with its baseline at y 290.
                    int nameX = (imageBitmap.getWidth() - nameRect.width()) / 2;
                    int nameY = (imageBitmap.getHeight() - nameRect.height()) / 2;

                    canvas.drawText(name, nameX, nameY, namePaint);


                    String address = AppUtils.currentUser.getAddress() + ", " + AppUtils.currentUser.getCity() + ", " + AppUtils.currentUser.getTaluka() + ", " + AppUtils.currentUser.getDist() + "-" + AppUtils.currentUser.getPincode();

                    Paint addressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                    addressPaint.setColor(Color.BLACK);
                    addressPaint.setTextSize(15);
                    addressPaint.setStyle(Paint.Style.FILL);
                    addressPaint.setTypeface(Typeface.DEFAULT_BOLD);

                    Rect addressRect = new Rect();
                    addressPaint.getTextBounds(address, 0, address.length(), addressRect);

                    int addressX = (imageBitmap.getWidth() - addressRect.width()) / 2;
                    // Adding 120 moves the address baseline 60 pixels below centre; with height
                    // 600 and a 15-pixel box, y is 352.
                    int addressY = ((imageBitmap.getHeight() + 120) - addressRect.height()) / 2;

                    canvas.drawText(address, addressX, addressY, addressPaint);


                    String id = AppUtils.currentUser.getId();

                    Paint idPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                    idPaint.setColor(Color.BLACK);
                    idPaint.setTextSize(15);
                    idPaint.setStyle(Paint.Style.FILL);
                    idPaint.setTypeface(Typeface.DEFAULT_BOLD);

                    Rect idRect = new Rect();
                    idPaint.getTextBounds(id, 0, id.length(), idRect);

                    // Subtracting 220 moves the id 110 pixels left of centre, and adding 360 moves
                    // it 180 pixels down.
                    int idX = ((imageBitmap.getWidth() - 220) - idRect.width()) / 2;
                    int idY = ((imageBitmap.getHeight() + 360) - idRect.height()) / 2;

                    canvas.drawText(id, idX, idY, idPaint);


                    String mobile = AppUtils.currentUser.getMobile();

                    Paint mobilePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                    mobilePaint.setColor(Color.BLACK);
                    mobilePaint.setTextSize(15);
                    mobilePaint.setStyle(Paint.Style.FILL);
                    mobilePaint.setTypeface(Typeface.DEFAULT_BOLD);

                    Rect mobileRect = new Rect();
                    mobilePaint.getTextBounds(mobile, 0, mobile.length(), mobileRect);

                    // The mobile number sits 220 pixels right of centre and about 202 pixels below
                    // it.
                    int mobileX = ((imageBitmap.getWidth() + 440) - mobileRect.width()) / 2;
                    int mobileY = ((imageBitmap.getHeight() + 405) - mobileRect.height()) / 2;

                    canvas.drawText(mobile, mobileX, mobileY, mobilePaint);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any failure discards the partly drawn bitmap, so nothing half-made is shown.
                    outputBitmap = null;
                }

                // Only a fully annotated bitmap is displayed and makes the download button
                // visible.
                if (outputBitmap != null) {
                    photoView.setImageBitmap(outputBitmap);
                    downloadButton.setVisibility(View.VISIBLE);
                } else {
                    AppUtils.showToast(ViewCertificate.this, "Something wrong in processing!");
                }
            }
        }, ZERO, ZERO, null, null, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                try {
                    progressDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // After an error the download button stays hidden, and the Volley message is shown
                // as a toast.
                AppUtils.showToast(ViewCertificate.this, error.getMessage());

            }
        });
        // Requests in the shared Volley queue deliver their callbacks on the main thread.
        VolleySingleton.getInstance(getApplicationContext()).getRequestQueue().add(imageRequest);
        ViewUtils.applyClickEffect(downloadButton);
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case 1234:
                // Only the first result, write storage, is checked; an empty array, as after a
                // cancelled request, counts as denied.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    saveCertificateToGallery();
                } else {
                    AppUtils.showToast(ViewCertificate.this, getResources().getString(R.string.permission_denied));
                }
                break;
            default:
        }
    }
}
