/*
 * Downloads a ready-made QR image from the server, shows it, and lets the user save or share it as
 * a JPEG. Creating the view hides the buttons and sends one request with the fragment as callback.
 * navigateAfterLogin reads img_url from the reply and loads it with a Volley ImageRequest; only a
 * successful load shows the image and the buttons. Save and Share run checkStoragePermission, then
 * saveQrImage, and permissionType records which button started it.
 */
package app.payment;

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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.android.volley.toolbox.ImageRequest;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.LoginResultCallback;
import com.fennotro.data.VolleySingleton;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Objects;

import org.json.JSONObject;

public class QrImageFragment extends Fragment implements LoginResultCallback {
    public ImageView ivQR;
    public LinearLayout buttonLayout;
    public Button btnShare, btnSave;
    /**
     * 1 after Share, 2 after Save. It is kept in a field because saveQrImage may run later from
     * onRequestPermissionsResult.
     */
    public int permissionType = 0;

    /**
     * Shown while the image downloads and dismissed on success or error. It cannot be cancelled by
     * the user.
     */
    public Dialog progressDialog;

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View inflate = layoutInflater.inflate(in.srplus.R.layout.fragment_q_r2, viewGroup, false);
        this.ivQR = inflate.findViewById(in.srplus.R.id.ivQR);
        this.buttonLayout = inflate.findViewById(in.srplus.R.id.buttonLayout);
        this.btnShare = inflate.findViewById(in.srplus.R.id.btnShare);
        this.btnSave = inflate.findViewById(in.srplus.R.id.btnSave);

        progressDialog = new Dialog(requireContext());
        progressDialog.setContentView(in.srplus.R.layout.progress_dialog);
        progressDialog.setCancelable(false);
        // A transparent window background leaves only the progress_dialog layout visible.
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Stays hidden until an image has loaded, so Save and Share cannot be pressed with nothing
        // to save.
        buttonLayout.setVisibility(View.GONE);
        this.btnShare.setOnClickListener(view -> {
            permissionType = 1;
            checkStoragePermission(this);
        });
        this.btnSave.setOnClickListener(view -> {
            permissionType = 2;
            checkStoragePermission(this);
        });
        new ApiRequestTask(requireContext(), requireActivity(), ApiUrls.qrImageUrl, new HashMap(), this, true).sendRequest();
        return inflate;
    }

    /**
     * Below API 29 without WRITE_EXTERNAL_STORAGE, it requests storage access under code 1234 and
     * returns, and onRequestPermissionsResult continues the save. Otherwise it saves at once.
     */
    public static void checkStoragePermission(QrImageFragment qrImageFragment) {
        if (Build.VERSION.SDK_INT < 29 && androidx.core.content.ContextCompat.checkSelfPermission(qrImageFragment.requireContext(), "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
            if (!qrImageFragment.requireActivity().shouldShowRequestPermissionRationale("android.permission.WRITE_EXTERNAL_STORAGE")) {
                qrImageFragment.requestPermissions(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"}, 1234);
            } else {
                qrImageFragment.requestPermissions(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"}, 1234);
            }
            return;
        }
        qrImageFragment.saveQrImage();
    }

    /**
     * Saves whatever bitmap ivQR holds, so before the download sets one the drawable is null and
     * nothing happens. From API 29 the file goes into MediaStore under Pictures. Below that, it is
     * written to the public Pictures folder and exposed through the FileProvider authority.
     * Failures are printed and end the save silently.
     */
    public final void saveQrImage() {
        // The cast relies on ivQR holding a BitmapDrawable, which setImageBitmap in the download
        // callback provides.
        BitmapDrawable drawable = (BitmapDrawable) this.ivQR.getDrawable();
        if (drawable != null) {
            Bitmap bitmap = drawable.getBitmap();
            String str = getResources().getString(in.srplus.R.string.app_name) + " QR Code";
            try {
                Uri uri;
                OutputStream fileOutputStream;
                if (Build.VERSION.SDK_INT >= 29) {
                    ContentResolver contentResolver = requireContext().getContentResolver();
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("_display_name", str + ".jpg");
                    contentValues.put("mime_type", "image/jpg");
                    contentValues.put("relative_path", Environment.DIRECTORY_PICTURES);
                    uri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                    Objects.requireNonNull(uri);
                    fileOutputStream = contentResolver.openOutputStream(uri);
                } else {
                    File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString(), str + ".jpg");
                    fileOutputStream = new FileOutputStream(file);
                    uri = FileProvider.getUriForFile(requireContext(), "in.srplus.fileprovider", file);
                }
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
                Objects.requireNonNull(fileOutputStream);
                fileOutputStream.close();
                // 1 shares through a chooser. Any other value opens the saved image in a viewer,
                // and a toast appears if no app can show it.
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
    }

    /**
     * Sends the image through a chooser with the same label as subject and text. The read-grant
     * flag lets the receiving app open the URI.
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
     * Only code 1234 is handled, and only the first result, WRITE_EXTERNAL_STORAGE, is checked. 0
     * means granted; denial or an empty array shows a toast.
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
     * Error replies are ignored. With status "1" and a non-empty img_url the image is fetched. A
     * missing img_url counts as empty, so nothing loads and the buttons stay hidden. Any other
     * status toasts the reply's message, and bad JSON or a missing status is only printed.
     */
    @Override // com.fennotro.data.LoginResultCallback
    public final void navigateAfterLogin(String response, boolean isError) {
        if (!isError) {
            try {
                JSONObject jSONObject = new JSONObject(response);
                if (jSONObject.getString("status").equals("1")) {
                    String img_url = jSONObject.has("img_url") ? jSONObject.getString("img_url") : "";
                    if (!img_url.equals("")) {
                        try {
                            // A failure to show or dismiss the dialog is printed, so the download
                            // and its result still go ahead.
                            progressDialog.show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Max width and height of 0 decode the image without scaling.
                        VolleySingleton.getInstance(requireActivity().getApplicationContext()).getRequestQueue().add(new ImageRequest(img_url, bitmap -> {
                            try {
                                progressDialog.dismiss();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            ivQR.setImageBitmap(bitmap);
                            buttonLayout.setVisibility(View.VISIBLE);
                        }, 0, 0, null, null, error -> {
                            try {
                                progressDialog.dismiss();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // A failed download shows the Volley error message and leaves the
                            // buttons hidden.
                            AppUtils.showToast(requireContext(), error.getMessage());
                        }));
                    }
                } else {
                    AppUtils.showToast(requireContext(), jSONObject.getString("message"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
