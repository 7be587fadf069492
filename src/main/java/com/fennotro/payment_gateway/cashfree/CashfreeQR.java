/*
 * Shows the merchant's payment QR code and lets the user save or share it as a JPEG. Loading is a
 * chain of server calls. onCreate fetches customer support, and that reply in navigateAfterLogin
 * decides whether a VPA is already known before posting to the token endpoint. onTokenReceived
 * then either asks for a VPA first or goes straight to requestQrCode, and the QR reply is decoded
 * into qrImage. requestType is shared state that tells navigateAfterLogin which reply it is
 * reading, so it must be set before each ApiRequestTask is sent.
 */
package com.fennotro.payment_gateway.cashfree;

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
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import app.qr.TokenCallback;
import app.qr.VpaCallback;
import app.response.ResponseHandler;

import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.LoginResultCallback;

import in.srplus.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class CashfreeQR extends AppCompatActivity implements LoginResultCallback, TokenCallback, VpaCallback {

    public ImageView qrImage;
    public LinearLayout buttonLayout, detailsLayout;
    public TextView companyNameView, customerCareView;
    /**
     * saveQrToGallery reads this after the image is written: 1 opens the share chooser and any
     * other value opens a viewer. The click handlers set it before saving starts.
     */
    public int exportMode = 0;     // 1 = Share, 2 = Save

    public String vpa = "", token = "";
    /**
     * Both are set together by the support reply, and exactly one becomes true. Until then both
     * are false, so onTokenReceived only stores the token.
     */
    public Boolean hasVpa = false, needsToken = false;

    /**
     * Selects the navigateAfterLogin branch. Only qrRequestCode and supportRequestCode are
     * handled, and replies under any other value are ignored.
     */
    public Integer requestType = 0;
    public final Integer qrRequestCode = 1, supportRequestCode = 2;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cashfree_qr);
        getSupportActionBar().setTitle(R.string.my_qr);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        qrImage = (ImageView) findViewById(R.id.ivQR);
        buttonLayout = (LinearLayout) findViewById(R.id.buttonLayout);
        companyNameView = (TextView) findViewById(R.id.tvCompanyName);
        customerCareView = (TextView) findViewById(R.id.tvCustomerCare);
        detailsLayout = (LinearLayout) findViewById(R.id.detailsLayout);

        companyNameView.setText(AppUtils.currentUser.getBusiness_name());
        buttonLayout.setVisibility(View.GONE);

        Intent intent = getIntent();
        // Without this extra vpa stays empty, which later makes the support reply route through
        // the VPA request.
        if (intent.hasExtra("vpa")) {
            vpa = intent.getStringExtra("vpa");
        }

        // Set before sending so the reply lands in the support branch. The empty map means the
        // support endpoint gets no parameters.
        requestType = supportRequestCode;
        HashMap<String, String> data = new HashMap<>();
        ApiRequestTask apiRequestTask = new ApiRequestTask(this, this, ApiUrls.CUSTOMER_SUPPORT, data, this, true);
        apiRequestTask.sendRequest();
    }

    /** @noinspection deprecation*/
    public void onShareClick(View view) {
        exportMode = 1;
        checkPermissionAndSave();
    }

    /** @noinspection deprecation*/
    public void onSaveClick(View view) {
        exportMode = 2;
        checkPermissionAndSave();
    }

    // Handle button click to check for storage permission
    /** @noinspection deprecation*/
    public final void checkPermissionAndSave() {
        // From Android 10 a MediaStore insert needs no storage permission, so the image is saved
        // directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            saveQrToGallery();
        } else {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) ==
                    PackageManager.PERMISSION_GRANTED) {
                saveQrToGallery();
            } else {
                String[] permissionArray;
                boolean shouldShow = shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                if (shouldShow) {
                    permissionArray = new String[]{
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_EXTERNAL_STORAGE
                    };
                    // Request code 1234 must match the case in onRequestPermissionsResult, or
                    // saving never resumes after the user answers.
                    ActivityCompat.requestPermissions(this, permissionArray, 1234);
                } else {
                    permissionArray = new String[]{
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_EXTERNAL_STORAGE
                    };
                    ActivityCompat.requestPermissions(this, permissionArray, 1234);
                }
            }
        }
    }

    // Handle storage permission response
    /** @noinspection deprecation*/
    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1234: {
                // Only the first result is checked, which is WRITE_EXTERNAL_STORAGE because it is
                // first in the requested array. An empty array from a cancelled request counts as
                // a denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    saveQrToGallery();
                } else {
                    AppUtils.showToast(this, getResources().getString(R.string.permission_denied));
                }
            }
        }
    }

    // Handle QR Code actions
    public final void saveQrToGallery() {
        // Nothing is written until a QR bitmap is set, so share and save do nothing before a
        // successful QR reply.
        if (qrImage.getDrawable() != null) {
            // Captures the whole detailsLayout at its current on-screen size, so the company name
            // and support number appear in the image, not just qrImage.
            Bitmap bitmap = Bitmap.createBitmap(detailsLayout.getWidth(), detailsLayout.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            detailsLayout.draw(canvas);
            String fileName = getResources().getString(R.string.app_name) + " QR Code";
            OutputStream fos;
            Uri imageUri;
            try {
                // On Android 10+ a MediaStore row in Pictures supplies the content URI. Older
                // versions write a file to public Pictures and get a URI from FileProvider, whose
                // authority string must match the app's declared provider.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    ContentResolver resolver = getContentResolver();
                    ContentValues contentValues = new ContentValues();
                    contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName + ".jpg");
                    contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpg");
                    contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
                    imageUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                    Objects.requireNonNull(imageUri);
                    fos = resolver.openOutputStream(imageUri);
                } else {
                    String imagesDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString();
                    File image = new File(imagesDir, fileName + ".jpg");
                    fos = new FileOutputStream(image);
                    imageUri = FileProvider.getUriForFile(this, "in.srplus.fileprovider", image);
                }
                // JPEG at quality 100. The stream is closed only after compress has written the
                // whole bitmap.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                Objects.requireNonNull(fos);
                fos.close();

                if (exportMode == 1) {  // Share
                    shareQrImage(imageUri);
                } else {    // Save
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(imageUri, "image/jpg");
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

    // Share QR Code
    /** @noinspection deprecation*/
    public final void shareQrImage(Uri imageUri) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name) + " QR Code");
        shareIntent.setType("image/jpg");
        shareIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.app_name) + " QR Code");
        shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
        // Without the read grant the receiving app could not open the content URI.
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(shareIntent, "Share using"));
    }

    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public final void onVpaReceived(String vpa) {
        // Replaces any VPA taken from the intent, then asks for the QR with the token already
        // stored.
        this.vpa = vpa;
        requestQrCode();
    }

    @Override
    public final void onTokenReceived(String token) {
        this.token = token;

        // When no VPA was known, the token is sent to the VPA endpoint with code 28. This path
        // leaves requestType unchanged.
        if (needsToken) {
            HashMap<String, String> data = new HashMap<>();
            data.put("token", AppUtils.encryptAes(this.token));

            ResponseHandler responseHandler = new ResponseHandler(this, this, ApiUrls.CASHFREE_VPA, data, this, true, 28);
            responseHandler.execute();
        } else if (hasVpa) {
            requestQrCode();
        }
    }

    public final void requestQrCode() {
        HashMap<String, String> data = new HashMap<>();
        // The token stored by onTokenReceived is sent AES-encrypted through AppUtils.encryptAes,
        // the same way as the VPA request.
        data.put("token", AppUtils.encryptAes(this.token));

        // Must be set before sending so the reply is parsed as a QR image.
        requestType = qrRequestCode;
        ApiRequestTask apiRequestTask = new ApiRequestTask(this, this, ApiUrls.CASHFREE_QR, data, this, true);
        apiRequestTask.sendRequest();
    }

    /**
     * Posts an empty map to the CASHFREE_TOKEN endpoint with code 27. It is called only after the
     * support reply has set needsToken and hasVpa, so onTokenReceived can pick its next step.
     */
    public final void requestSupportInfo() {
        HashMap<String, String> data = new HashMap<>();

        ResponseHandler responseHandler = new ResponseHandler(this, this, ApiUrls.CASHFREE_TOKEN, data, this, true, 27);
        responseHandler.execute();
    }

    @Override
    public final void navigateAfterLogin(String message, boolean isError) {
        // Replies are handled only when isError is false.
        if (!isError) {
            // Integer.compareTo compares values, so this works even for boxed Integers that are
            // not the same object.
            if (requestType.compareTo(qrRequestCode) == 0) {
                try {
                    JSONObject jsonObject = new JSONObject(message);
                    String responseCode = jsonObject.getString("status");
                    if (responseCode.equals("1")) {
                        String image = "";
                        if (jsonObject.has("qr")) {
                            image = jsonObject.getString("qr");
                        }
                        if (!image.equals("")) {
                            // Keeps only what follows the first comma, so
                            // "data:image/png;base64,AAA" becomes "AAA". With no comma, indexOf
                            // gives -1 and substring(0) keeps the whole string.
                            image = image.substring(image.indexOf(",") + 1);

                            // Flag 0 is Base64.DEFAULT. The share and save buttons appear only
                            // after a non-empty qr field arrives.
                            byte[] decodedBytes = Base64.decode(image, 0);
                            Bitmap bitmap = BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
                            qrImage.setImageBitmap(bitmap);

                            buttonLayout.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // Any status other than "1" shows the server message. If "message" is
                        // missing, getString throws and the catch below prints it.
                        String responseMessage = jsonObject.getString("message");
                        AppUtils.showToast(this, responseMessage);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (requestType.compareTo(supportRequestCode) == 0) {
                try {
                    JSONObject jsonObject = new JSONObject(message);
                    String support = jsonObject.getString("customer_support");
                    // Only the first comma-separated number is shown, e.g. "1800 111, 1800 222"
                    // becomes "1800 111".
                    if (support.contains(",")) {
                        support = support.split(",")[0].trim();
                    }
                    customerCareView.setText(support);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // The literal text "null" is treated the same as an empty VPA. This check still
                // runs if the support JSON failed to parse.
                if (vpa.equals("") || vpa.equals("null")) {
                    needsToken = true;
                    hasVpa = false;
                } else {
                    needsToken = false;
                    hasVpa = true;
                }

                // The token request always follows a non-error support reply, whether or not
                // parsing succeeded.
                requestSupportInfo();
            }
        }
    }
}
