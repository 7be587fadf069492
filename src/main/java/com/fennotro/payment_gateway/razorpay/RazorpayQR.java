/*
 * Shows a QR code image fetched from the server and lets the user save it to Pictures or share it.
 * onCreate hides the share buttons and requests the QR details. navigateAfterLogin downloads the
 * image from "img_url" with Volley while progressDialog is shown, and reveals the buttons once it
 * arrives. onSaveClick and onShareClick set pendingAction and go through requestStoragePermission,
 * which calls saveQrImage directly on Android Q and later, or once write permission is granted.
 * saveQrImage writes a JPEG and then shares or opens it according to pendingAction.
 */
package com.fennotro.payment_gateway.razorpay;

import android.Manifest;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.LoginResultCallback;
import com.fennotro.data.VolleySingleton;

import in.srplus.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Objects;

import com.android.volley.toolbox.ImageRequest;

import org.json.JSONObject;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class RazorpayQR extends AppCompatActivity implements LoginResultCallback {

    public ImageView qrImage;
    public LinearLayout shareButtons;
    // 1 = share after saving, 2 = open after saving
    public int pendingAction = 0;

    /**
     * Non-cancelable spinner shown during the image download and dismissed by both the success and
     * the error listener.
     */
    public Dialog progressDialog;

    /**
     * Does nothing while the ImageView is empty; the cast works because setImageBitmap gives the
     * view a BitmapDrawable.
     */
    public void saveQrImage() {
        if (qrImage.getDrawable() != null) {
            Bitmap bitmap = ((BitmapDrawable) qrImage.getDrawable()).getBitmap();

            String fileName = getResources().getString(R.string.app_name) + " QR Code";

            try {
                OutputStream fileOutputStream;
                Uri outputUri = null;
                // On Q and later the image goes into a MediaStore row under Pictures, which needs
                // no storage permission; older versions write the file directly and build a
                // content URI through the FileProvider authority so other apps can read it.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

                    ContentResolver resolver = getContentResolver();
                    ContentValues contentValues = new ContentValues();
                    contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName + ".jpg");
                    contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpg");
                    contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);

                    Uri imageUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                    fileOutputStream = resolver.openOutputStream(Objects.requireNonNull(imageUri));
                    outputUri = imageUri;
                } else {
                    String imagesDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString();

                    File file = new File(imagesDir, fileName + ".jpg");
                    fileOutputStream = new FileOutputStream(file);
                    outputUri = FileProvider.getUriForFile(this, "in.srplus.fileprovider", file);
                }

                // Quality 100 is the highest JPEG setting, giving the least compression loss.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
                Objects.requireNonNull(fileOutputStream);
                fileOutputStream.close();

                // 1 shares the saved image; any other value, including 2 from onSaveClick, opens
                // it in a viewer.
                if(pendingAction == 1) {
                    shareQrImage(outputUri);
                } else {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(outputUri, "image/jpg");
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        AppUtils.showToast(this, e.getMessage());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Ties the permission request to its result in onRequestPermissionsResult.
     */
    private static final int STORAGE_PERMISSION_CODE = 1234;

    /**
     * On Q and later, or when write permission is already held, it saves at once; otherwise saving
     * waits for the user's answer.
     */
    public void requestStoragePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q || ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            saveQrImage();
        } else {
            boolean should = shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (should) {
                ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE }, STORAGE_PERMISSION_CODE);
            } else {
                ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE }, STORAGE_PERMISSION_CODE);
            }
        }
    }

    /**
     * The read grant lets the receiving app open the content URI made in saveQrImage.
     */
    public void shareQrImage(Uri outputUri) {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name) + " QR Code");
        share.setType("image/jpg");
        share.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.app_name) + " QR Code");
        share.putExtra(Intent.EXTRA_STREAM, outputUri);
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(share, "Share using"));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_razorpay_qr);

        qrImage = findViewById(R.id.ivQR);
        shareButtons = findViewById(R.id.buttonLayout);

        // Transparent window background so only the progress layout is visible.
        progressDialog = new Dialog(RazorpayQR.this);
        progressDialog.setContentView(R.layout.progress_dialog);
        progressDialog.setCancelable(false);
        progressDialog.getWindow()
                .setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Hidden until a bitmap is loaded, so save and share can't run against an empty image.
        shareButtons.setVisibility(View.GONE);

        HashMap<String, String> params = new HashMap<>();
        new ApiRequestTask(RazorpayQR.this, this, ApiUrls.razorpayQr, params, this, true).sendRequest();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result, the write permission, decides whether to save.
        if (requestCode == STORAGE_PERMISSION_CODE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                saveQrImage();
            } else {
                AppUtils.showToast(this, getResources().getString(R.string.permission_denied));
            }
        }
    }

    public void onSaveClick(View v) {
        pendingAction = 2;
        requestStoragePermission();
    }

    public void onShareClick(View v) {
        pendingAction = 1;
        requestStoragePermission();
    }

    @Override
    public void navigateAfterLogin(String result, boolean isError) {
        if(!isError) {
            try {
                JSONObject json = new JSONObject(result);
                String status = json.getString("status");
                // A missing or empty "img_url" does nothing, so the buttons stay hidden.
                if(status.equals("1")) {
                    String imageUrl = "";
                    if(json.has("img_url")) {
                        imageUrl = json.getString("img_url");
                    }

                    if(!imageUrl.equals("")) {
                        try {
                            progressDialog.show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // Max width and height of 0 mean no size limit, so the bitmap is decoded
                        // at full size.
                        ImageRequest imageRequest = new ImageRequest(imageUrl, new Response.Listener<Bitmap>() {
                            @Override
                            public void onResponse(Bitmap bitmap) {
                                try {
                                    progressDialog.dismiss();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                qrImage.setImageBitmap(bitmap);
                                shareButtons.setVisibility(View.VISIBLE);
                            }
                        }, 0, 0, null, null, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                try {
                                    progressDialog.dismiss();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                AppUtils.showToast(RazorpayQR.this, error.getMessage());
                            }
                        });

                        // Volley runs the listeners on the main thread, so they can update views
                        // directly.
                        VolleySingleton.getInstance(getApplicationContext()).getRequestQueue().add(imageRequest);
                    }
                } else {
                    // Any status other than "1" shows the server's message.
                    String message = json.getString("message");
                    AppUtils.showToast(this, message);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
