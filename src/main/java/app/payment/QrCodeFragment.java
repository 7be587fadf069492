/*
 * Shows the current user's business name, a QR code and a customer-care line, and lets the user
 * save or share that card as a JPEG. Creating the view starts two requests, each with the fragment
 * as callback. A customer_support reply is read in navigateAfterLogin, and QR content arriving in
 * onResult is rendered into ivQRCode. Share and Save both run checkStoragePermission, then
 * saveQrImage. permissionType is set by the button before that call and decides afterwards whether
 * the saved file is shared or opened.
 */
package app.payment;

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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.DeviceInfo;
import com.fennotro.data.LoginResultCallback;
import com.fennotro.data.QrCodeBuilder;
import com.fennotro.data.QrResultCallback;
import com.fennotro.data.ViewUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class QrCodeFragment extends Fragment implements LoginResultCallback, QrResultCallback {
    public ImageView ivQRCode;
    public TextView tvCompanyName, customerCareText;
    public LinearLayout detailsLayout;
    public Button btnShare, btnSave;
    public final String customerId = "0";
    /**
     * Starts at 0. Share sets 1 and Save sets 2. It is kept in a field because saveQrImage may run
     * later from onRequestPermissionsResult and still needs to know which button started it.
     */
    public int permissionType = 0;

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View inflate = layoutInflater.inflate(in.srplus.R.layout.fragment_q_r1, viewGroup, false);
        RelativeLayout linearLayout = inflate.findViewById(in.srplus.R.id.linearLayout);
        this.ivQRCode = inflate.findViewById(in.srplus.R.id.ivQRCode);
        this.tvCompanyName = inflate.findViewById(in.srplus.R.id.tvCompanyName);
        this.detailsLayout = inflate.findViewById(in.srplus.R.id.detailsLayout);
        this.btnShare = inflate.findViewById(in.srplus.R.id.btnShare);
        this.btnSave = inflate.findViewById(in.srplus.R.id.btnSave);
        TextView tvMobileNumber = inflate.findViewById(in.srplus.R.id.tvMobileNumber);
        this.customerCareText = inflate.findViewById(in.srplus.R.id.tvCustomerCare);
        // AppUtils.currentUser must already be set when the view is created, since its business
        // name is read here.
        this.tvCompanyName.setText(AppUtils.currentUser.getBusiness_name());

        this.btnShare.setOnClickListener(view -> {
            permissionType = 1;
            checkStoragePermission(this);
        });
        this.btnSave.setOnClickListener(view -> {
            permissionType = 2;
            checkStoragePermission(this);
        });
        ViewUtils.applyClickEffect(btnShare, btnSave);
        new ApiRequestTask(requireContext(), requireActivity(), ApiUrls.customerCareUrl, new HashMap(), this, true).sendRequest();
        new DeviceInfo(requireContext(), requireActivity(), customerId, "2", this, true).execute();
        return inflate;
    }

    /**
     * Below API 29, writing to the public Pictures folder needs WRITE_EXTERNAL_STORAGE. Without
     * it, the method requests write and read access under code 1234 and returns, and
     * onRequestPermissionsResult resumes the save. From API 29 no check is made, because
     * saveQrImage then writes through MediaStore. If the permission is already held, it saves at
     * once.
     */
    public static void checkStoragePermission(QrCodeFragment qrCodeFragment) {
        if (Build.VERSION.SDK_INT < 29 && androidx.core.content.ContextCompat.checkSelfPermission(qrCodeFragment.requireContext(), "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
            if (!qrCodeFragment.requireActivity().shouldShowRequestPermissionRationale("android.permission.WRITE_EXTERNAL_STORAGE")) {
                qrCodeFragment.requestPermissions(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"}, 1234);
            } else {
                qrCodeFragment.requestPermissions(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"}, 1234);
            }
            return;
        }
        qrCodeFragment.saveQrImage();
    }

    /**
     * Draws detailsLayout as currently shown into a full-colour bitmap, so the view must already
     * be laid out. A zero width or height makes Bitmap.createBitmap throw, and that call sits
     * before the try. Failures inside the try are only printed, and no share or viewer starts.
     */
    public final void saveQrImage() {
        Bitmap createBitmap = Bitmap.createBitmap(this.detailsLayout.getWidth(), this.detailsLayout.getHeight(), Bitmap.Config.ARGB_8888);
        this.detailsLayout.draw(new Canvas(createBitmap));
        String str = getResources().getString(in.srplus.R.string.app_name) + " QR Code";
        try {
            Uri uri;
            OutputStream openOutputStream;
            // From API 29 the JPEG is inserted into MediaStore under Pictures and written through
            // the returned content URI. requireNonNull ends the save if the insert yields no URI.
            if (Build.VERSION.SDK_INT >= 29) {
                ContentResolver contentResolver = requireContext().getContentResolver();
                ContentValues contentValues = new ContentValues();
                contentValues.put("_display_name", str + ".jpg");
                contentValues.put("mime_type", "image/jpg");
                contentValues.put("relative_path", Environment.DIRECTORY_PICTURES);
                uri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                Objects.requireNonNull(uri);
                openOutputStream = contentResolver.openOutputStream(uri);
            } else {
                // Older versions write straight into the public Pictures folder, replacing any
                // same-named file. The FileProvider URI lets other apps read it.
                File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString(), str + ".jpg");
                openOutputStream = new FileOutputStream(file);
                uri = FileProvider.getUriForFile(requireContext(), "in.srplus.fileprovider", file);
            }
            createBitmap.compress(Bitmap.CompressFormat.JPEG, 100, openOutputStream);
            Objects.requireNonNull(openOutputStream);
            openOutputStream.close();
            // 1 means Share. Any other value opens the saved image in a viewer, and a missing
            // viewer app only produces a toast.
            if (permissionType == 1) {
                shareImage(uri);
            } else {
                Intent intent = new Intent("android.intent.action.VIEW");
                intent.setDataAndType(uri, "image/jpg");
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    AppUtils.showToast(requireContext(), e.getMessage());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Offers the image through a chooser to apps accepting ACTION_SEND, using the same label as
     * subject and text. The read-grant flag lets the receiver open the URI.
     */
    public final void shareImage(Uri uri) {
        Intent intent = new Intent("android.intent.action.SEND");
        intent.putExtra("android.intent.extra.SUBJECT", getResources().getString(in.srplus.R.string.app_name) + " QR Code");
        intent.setType("image/jpg");
        intent.putExtra("android.intent.extra.TEXT", getResources().getString(in.srplus.R.string.app_name) + " QR Code");
        intent.putExtra("android.intent.extra.STREAM", uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(intent, "Share using"));
    }

    /**
     * On success, str becomes the QR content with error correction Q and margin 2. isSuccess is
     * unboxed, so it must not be null. On failure a toast is shown and the hosting activity is
     * finished.
     */
    @Override // com.fennotro.data.QrResultCallback
    public final void onResult(String str, Boolean isSuccess) {
        if (isSuccess) {
            QrCodeBuilder builder = QrCodeBuilder.create(requireContext());
            builder.content = str;
            builder.errorCorrectionLevel = ErrorCorrectionLevel.Q;
            builder.margin = 2;
            Bitmap bitmap = builder.build();
            this.ivQRCode.setImageBitmap(bitmap);
        } else {
            AppUtils.showToast(requireContext(), getResources().getString(in.srplus.R.string.failed_to_generate_qr_code));
            requireActivity().finish();
        }
    }

    /**
     * Handles only code 1234 and checks only the first result, WRITE_EXTERNAL_STORAGE, since it is
     * first in the request. 0 is PERMISSION_GRANTED; an empty array counts as denied.
     */
    @Override
    public final void onRequestPermissionsResult(int i, String[] strArr, int[] iArr) {
        super.onRequestPermissionsResult(i, strArr, iArr);
        if (i != 1234) {
            return;
        }
        if (iArr.length > 0 && iArr[0] == 0) {
            saveQrImage();
        } else {
            AppUtils.showToast(requireContext(), getResources().getString(in.srplus.R.string.permission_denied));
        }
    }

    /**
     * Error replies are ignored. Otherwise only the first comma-separated entry of
     * customer_support is shown, trimmed, so "A , B" shows "A". Bad JSON or a missing key is
     * printed and leaves the text unchanged.
     */
    @Override // com.fennotro.data.LoginResultCallback
    public final void navigateAfterLogin(String response, boolean isError) {
        if (!isError) {
            try {
                String cc = new JSONObject(response).getString("customer_support");
                if (cc.contains(",")) {
                    cc = cc.split(",")[0].trim();
                }
                customerCareText.setText(cc);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
