/*
 * Shows a QR code for the current user's business and lets the user save it to the gallery or
 * share it. When the view is created, it asks the server for the support number. That reply fills
 * the customer-care text, records whether a VPA was passed in, and then requests a token. Once the
 * token arrives, the fragment either posts to QR_CODE_URL when there is no VPA or requests the QR
 * code directly. The QR reply is decoded into the image, which reveals the save and share buttons.
 * The requestType field is set before each ApiRequestTask and tells navigateAfterLogin which reply
 * it is parsing.
 */
package app.qr;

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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.LoginResultCallback;
import com.fennotro.data.ViewUtils;

import androidx.core.content.PermissionChecker;
import app.response.ResponseHandler;

import in.srplus.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class QrCodeFragment extends Fragment implements LoginResultCallback, TokenCallback, VpaCallback {
    public Button shareButton, saveButton;
    /**
     * Records which button started the save: 1 means share and 2 means save and open in a viewer.
     * saveQrImage treats every value except 1 as the viewer path.
     */
    public int shareMode = 0;
    public ImageView qrImage;
    public TextView companyNameText, customerCareText;
    public LinearLayout buttonLayout, detailsLayout;
    /**
     * vpa comes from the fragment arguments or from onVpaReceived. token is stored by
     * onTokenReceived and sent AES-encrypted with each QR request.
     */
    public String vpa = "", token = "";
    /**
     * Both flags start false and are set, always as opposites, only after the support-number reply
     * is handled. A token that arrives before then triggers no request.
     */
    public Boolean vpaPresent = false, vpaMissing = false;
    /**
     * Shared by every ApiRequestTask request: it is set to qrRequest or supportRequest just before
     * sending, and navigateAfterLogin reads it to choose how to parse the reply, so the last
     * request sent decides the parsing.
     */
    public Integer requestType = 0;
    /**
     * These are boxed Integer values, which is why the code compares them with compareTo instead
     * of ==.
     */
    public final Integer qrRequest = 1, supportRequest = 2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // If there are no arguments, vpa stays the empty string, which later counts as having
            // no VPA.
            vpa = getArguments().getString("vpa");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_cashfree_q_r, container, false);

        qrImage = view.findViewById(R.id.ivQR);
        buttonLayout = view.findViewById(R.id.buttonLayout);
        companyNameText = view.findViewById(R.id.tvCompanyName);
        customerCareText = view.findViewById(R.id.tvCustomerCare);
        detailsLayout = view.findViewById(R.id.detailsLayout);
        shareButton = view.findViewById(R.id.btnShare);
        saveButton = view.findViewById(R.id.btnSave);
        companyNameText.setText(AppUtils.currentUser.getBusiness_name());
        // The buttons stay hidden until a QR bitmap has been decoded, because saving draws the QR
        // layout.
        buttonLayout.setVisibility(View.GONE);

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareMode = 1;
                requestStoragePermission();
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareMode = 2;
                requestStoragePermission();
            }
        });

        ViewUtils.applyClickEffect(shareButton, saveButton);

        // Set before sending so the reply is parsed as the support number. This request starts the
        // chain that ends with the QR image.
        requestType = supportRequest;
        new ApiRequestTask(requireContext(), requireActivity(), ApiUrls.SUPPORT_NUMBER_URL, new HashMap<>(), QrCodeFragment.this, true).sendRequest();

        return view;
    }

    public void requestStoragePermission() {
        // Scoped storage (Android 10+) needs no write permission for MediaStore inserts
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) || PermissionChecker.checkSelfPermission(requireContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            saveQrImage();
        } else {
            if (requireActivity().shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // Both branches ask for write and read access under code 1234, which
                // onRequestPermissionsResult matches.
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 1234);
            } else {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 1234);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case 1234: {
                // Only the first result, the write permission, decides the outcome. An empty
                // array, as Android returns when the request is cancelled, falls through to the
                // denial toast.
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    saveQrImage();
                } else {
                    AppUtils.showToast(requireContext(), getResources().getString(R.string.permission_denied));
                }
                break;
            }
        }
    }

    public void fetchSupportNumber() {
        // Requests TOKEN_URL through ResponseHandler, passing this fragment as the callback and 27
        // as the code.
        new ResponseHandler(requireContext(), requireActivity(), ApiUrls.TOKEN_URL, new HashMap(), QrCodeFragment.this, true, 27).execute();
    }

    @Override
    public void navigateAfterLogin(String result, boolean isError) {
        // Replies are handled only when isError is false; otherwise the view stays unchanged.
        if (!isError) {
            // A reply whose status is not "1" shows the server's message. A status "1" reply with
            // no qr key, or an empty one, changes nothing.
            if (requestType.compareTo(qrRequest) == 0) {
                try {
                    JSONObject object = new JSONObject(result);
                    if (object.getString("status").equals("1")) {
                        String qr = "";
                        if (object.has("qr")) {
                            qr = object.getString("qr");
                        }

                        if (!qr.equals("")) {
                            // Strip a data URI prefix before decoding the Base64 image
                            int index = qr.indexOf(",");
                            // For example, "data:image/png;base64,XYZ" decodes only "XYZ". With no
                            // comma, indexOf returns -1, so the whole string is decoded. Flag 0 is
                            // Base64.DEFAULT.
                            byte[] decodedString = Base64.decode(qr.substring(index + 1), 0);
                            Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                            qrImage.setImageBitmap(decodedByte);
                            buttonLayout.setVisibility(View.VISIBLE);
                        }
                    } else {
                        AppUtils.showToast(requireContext(), object.getString("message"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (requestType.compareTo(supportRequest) == 0) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String mobile = jsonObject.getString("customer_support");
                    if (mobile.contains(",")) {
                        // A list such as "1800 123, 1800 456" keeps only "1800 123".
                        mobile = mobile.split(",")[0].trim();
                    }
                    customerCareText.setText(mobile);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Both the empty string and the text "null" count as having no VPA.
                if (vpa.equals("") || vpa.equals("null")) {
                    vpaMissing = true;
                    vpaPresent = false;
                } else {
                    vpaMissing = false;
                    vpaPresent = true;
                }

                // Runs only after the flags are set, because onTokenReceived reads them to choose
                // its request.
                fetchSupportNumber();
            }
        }
    }

    public void saveQrImage() {
        // Does nothing until a QR bitmap is shown. The saved image is the whole details layout
        // drawn at its current on-screen size, not just the QR bitmap.
        if (qrImage.getDrawable() != null) {
            int w = detailsLayout.getWidth();
            int h = detailsLayout.getHeight();

            Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            detailsLayout.draw(canvas);

            // Every save uses the same name, the app name followed by " QR Code.jpg".
            String fileName = getResources().getString(R.string.app_name) + " QR Code";
            try {
                OutputStream outputStream;
                Uri uri;
                // On Android 10 and later, the image is inserted through MediaStore into Pictures.
                // If the insert returns null, requireNonNull throws, and the outer catch logs the
                // exception.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    ContentResolver contentResolver = requireContext().getContentResolver();
                    ContentValues contentValues = new ContentValues();
                    contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName + ".jpg");
                    contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpg");
                    contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
                    uri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                    outputStream = contentResolver.openOutputStream(Objects.requireNonNull(uri));
                } else {
                    // On older versions, the image is written straight into the public Pictures
                    // folder, and the file is wrapped in a FileProvider URI so other apps can read
                    // it.
                    String imagePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString();
                    File file = new File(imagePath, fileName + ".jpg");
                    outputStream = new FileOutputStream(file);
                    uri = FileProvider.getUriForFile(requireContext(), "in.srplus.fileprovider", file);
                }

                // Quality 100 keeps JPEG loss to a minimum. The stream is closed before the URI is
                // handed to another app.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                Objects.requireNonNull(outputStream);
                outputStream.close();

                if (shareMode == 1) {
                    shareImage(uri);
                } else {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(uri, "image/jpg");
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                    try {
                        // If no app can view image/jpg, the exception message is shown as a toast.
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        AppUtils.showToast(requireContext(), e.getMessage());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void shareImage(Uri image_uri) {
        // Sends the saved image with the app name as subject and text. The read grant lets the
        // chosen app open the MediaStore or FileProvider URI.
        Intent share = new Intent(Intent.ACTION_SEND);
        share.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name) + " QR Code");
        share.setType("image/jpg");
        share.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.app_name) + " QR Code");
        share.putExtra(Intent.EXTRA_STREAM, image_uri);
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(share, "Share using"));
    }

    @Override
    public void onVpaReceived(String hash) {
        // Replaces any VPA taken from the arguments and requests the QR code using the token
        // stored so far.
        vpa = hash;
        fetchQrCode();
    }

    public void fetchQrCode() {
        HashMap<String, String> params = new HashMap<>();
        // AppUtils AES-encrypts the token before it is sent. requestType is switched to qrRequest
        // so the reply is decoded as an image.
        params.put("token", AppUtils.encryptAes(token));
        requestType = qrRequest;
        new ApiRequestTask(requireContext(), requireActivity(), ApiUrls.VPA_QR_URL, params, QrCodeFragment.this, true).sendRequest();
    }

    @Override
    public void onTokenReceived(String hash) {
        token = hash;
        // Without a VPA one has to be created first; otherwise the QR code is fetched directly
        if (vpaMissing) {
            HashMap<String, String> params = new HashMap<>();
            params.put("token", AppUtils.encryptAes(token));
            // Code 28 tells this ResponseHandler call apart from the token request's 27. If
            // neither flag is set, nothing is sent.
            new ResponseHandler(requireContext(), requireActivity(), ApiUrls.QR_CODE_URL, params, QrCodeFragment.this, true, 28).execute();
        } else if (vpaPresent) {
            fetchQrCode();
        }
    }
}
