/*
 * Collects document images for a beneficiary and sends them in one multipart upload. The radio
 * group chooses PAN or Aadhaar, and only the matching section is visible; a passbook image is
 * needed in both cases. Each choose-button handler records in selectedFileType which slot it
 * fills, then pickFile either asks for the image-read permission or opens the gallery, and
 * onActivityResult writes the picked image's display name and content URI into that slot's two
 * text views. onUploadClick checks the URI views for the chosen option and the passbook, then
 * queues a TeldevikUploadRequest. That request reads those views and beneId back through a
 * ProgressDialogHolder, which the response and error listeners also use to close the progress
 * dialog.
 */
package com.fennotro.money_transfer.aeps.teldevik;

import forms.FormUtils;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.volley.Request;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.VolleySingleton;
import com.fennotro.data.ViewUtils;

import in.srplus.R;

import com.android.volley.RequestQueue;

public class TeldevikAEPSUploadDocuments extends AppCompatActivity {

    public RadioButton panRadio, aadhaarRadio;
    public RelativeLayout panLayout;

    /**
     * Each document has two text views. The first shows the picked file's display name. The second
     * keeps the content URI string, which TeldevikUploadRequest reads back at send time.
     */
    public TextView panFileName, panUriFileName;
    public Button panChooseButton;

    public LinearLayout aadhaarLayout;
    public TextView aadhaarFrontFileName, aadhaarFrontUriFileName, aadhaarBackFileName, aadhaarBackUriFileName;
    public Button aadhaarFrontChooseButton, aadhaarBackChooseButton;

    public TextView passbookFileName, passbookUriFileName;
    public Button passbookChooseButton;

    public Button uploadButton;

    public RadioGroup radioGroup;

    /**
     * Stays empty unless the launching intent carries a "bene_id" extra; it is sent as bene_id in
     * the encrypted upload body.
     */
    public String beneId = "";

    /**
     * Request code that onActivityResult matches so that only gallery results fill a slot.
     */
    private static final int PICK_REQUEST = 100;
    /**
     * Slot the next picked image goes to: 0 PAN, 1 Aadhaar front, 2 Aadhaar back, 3 passbook. It
     * stays -1 until a choose button is tapped, and a result that arrives while it is -1 matches
     * no branch and is dropped.
     */
    public int selectedFileType = -1;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teldevik_aepsupload_documents);

        getSupportActionBar().setTitle(R.string.upload_documents);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        panRadio = findViewById(R.id.rbPAN);
        aadhaarRadio = findViewById(R.id.rbAadhaar);
        panLayout = findViewById(R.id.pan_layout);
        panFileName = findViewById(R.id.tvPanFileName);
        panUriFileName = findViewById(R.id.tvUriPanFileName);
        panChooseButton = findViewById(R.id.btnPanChooseFile);
        aadhaarLayout = findViewById(R.id.aadhaar_layout);
        aadhaarFrontFileName = findViewById(R.id.tvAadhaarFrontFileName);
        aadhaarFrontUriFileName = findViewById(R.id.tvUriAadhaarFrontFileName);
        aadhaarFrontChooseButton = findViewById(R.id.btnAadhaarFrontChooseFile);
        aadhaarBackFileName = findViewById(R.id.tvAadhaarBackFileName);
        aadhaarBackUriFileName = findViewById(R.id.tvUriAadhaarBackFileName);
        aadhaarBackChooseButton = findViewById(R.id.btnAadhaarBackChooseFile);
        passbookFileName = findViewById(R.id.tvPassbookFileName);
        passbookUriFileName = findViewById(R.id.tvUriPassbookFileName);
        passbookChooseButton = findViewById(R.id.btnPassbookChooseFile);
        uploadButton = findViewById(R.id.btnUpload);
        radioGroup = findViewById(R.id.radioGroup);

        // Only the PAN section shows at start, and the listener below switches sections only when
        // the checked radio changes.
        aadhaarLayout.setVisibility(View.GONE);

        Intent intent = getIntent();
        if (intent.hasExtra("bene_id"))
            beneId = intent.getStringExtra("bene_id");

        // Any checked id other than rbPAN shows the Aadhaar section. Hiding a section does not
        // clear the files already chosen in it.
        radioGroup.setOnCheckedChangeListener((group, checkedId) -> {
            if (checkedId == R.id.rbPAN) {
                panLayout.setVisibility(View.VISIBLE);
                aadhaarLayout.setVisibility(View.GONE);
            }
            else {
                panLayout.setVisibility(View.GONE);
                aadhaarLayout.setVisibility(View.VISIBLE);
            }
        });
        ViewUtils.applyClickEffect(panChooseButton, aadhaarFrontChooseButton, aadhaarBackChooseButton, passbookChooseButton, uploadButton);
    }

    /**
     * On API 33 (TIRAMISU) and above the permission checked is READ_MEDIA_IMAGES, and below that
     * it is READ_EXTERNAL_STORAGE. When the permission is missing, the picker is not opened here:
     * it opens from onRequestPermissionsResult after a grant under code 7844.
     */
    public final void pickFile() {
        String permission;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            permission = Manifest.permission.READ_MEDIA_IMAGES;
        }
        else {
            permission = Manifest.permission.READ_EXTERNAL_STORAGE;
        }
        if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
            if (shouldShowRequestPermissionRationale(permission)) {
                ActivityCompat.requestPermissions(this, new String[]{permission}, 7844);
            } else {
                ActivityCompat.requestPermissions(this, new String[]{permission}, 7844);
            }
        } else {
            // The result of the gallery pick arrives in onActivityResult under PICK_REQUEST, and
            // selectedFileType still holds the slot set by the handler.
            Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(intent, PICK_REQUEST);
        }
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 7844 is handled. An empty grantResults array, as when the prompt is
        // dismissed, counts as a denial and shows the permission_denied toast.
        switch (requestCode) {
            case 7844:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(intent, PICK_REQUEST);
                } else {
                    AppUtils.showToast(this, getResources().getString(R.string.permission_denied));
                }
                break;
        }
    }

    /**
     * Each of the four choose handlers sets the slot before calling pickFile, because the pick
     * result comes back asynchronously and has only selectedFileType to tell it where to go.
     */
    public void onPANFileClick(View view) {
        selectedFileType = 0;
        pickFile();
    }

    public void onAadhaarFrontFileClick(View view) {
        selectedFileType = 1;
        pickFile();
    }

    public void onAadhaarBackFileClick(View view) {
        selectedFileType = 2;
        pickFile();
    }

    public void onPassbookFileClick(View view) {
        selectedFileType = 3;
        pickFile();
    }

    /**
     * The checks run in order, and the first failure shows its toast and stops the upload. They
     * read the URI views, not the display-name views. For example, with Aadhaar selected, the
     * front chosen and the back empty, the back-side toast appears. With PAN selected and both the
     * PAN and passbook URIs set, valid becomes true.
     */
    public void onUploadClick(View view) {
        Boolean valid = false;
        if (panRadio.isChecked() && (FormUtils.textEquals(panUriFileName, ""))) {
            valid = false;
            AppUtils.showToast(this, getResources().getString(R.string.please_upload_pan_card));
        }
        else if (aadhaarRadio.isChecked() && (FormUtils.textEquals(aadhaarFrontUriFileName, ""))) {
            AppUtils.showToast(this, getResources().getString(R.string.please_upload_front_side_of_aadhaar_card));
        }
        else if (aadhaarRadio.isChecked() && (FormUtils.textEquals(aadhaarBackUriFileName, ""))) {
            AppUtils.showToast(this, getResources().getString(R.string.please_upload_back_side_of_aadhaar_card));
        }
        else if (FormUtils.textEquals(passbookUriFileName, "")) {
            valid = false;
            AppUtils.showToast(this, getResources().getString(R.string.please_upload_passbook));
        }
        else {
            valid = true;
        }

        if (valid) {
            // Constructing the holder shows the progress dialog at once. The same holder is handed
            // to the request and to both listeners, so whichever listener runs can dismiss the
            // dialog and reach this activity.
            ProgressDialogHolder holder = new ProgressDialogHolder();
            Request request = new TeldevikUploadRequest(holder, ApiUrls.TELDEVIK_AEPS_UPLOAD_DOCUMENTS_URL, new TeldevikUploadResponseListener(holder), new TeldevikUploadErrorListener(holder));
            RequestQueue queue = VolleySingleton.getInstance(getApplicationContext()).getRequestQueue();
            // Retry policy: 60 s timeout, no retries
            request.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(60000, 0, 1.0F));
            queue.add(request);
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, a null intent or another request code leaves every slot unchanged.
        if (requestCode == PICK_REQUEST && resultCode == RESULT_OK && data != null) {
            Uri uri = data.getData();
            try {
                // With a null projection the query returns all columns, and the display name is
                // read from the first row. If the query or the read throws, the exception is
                // printed and the slot keeps its previous values.
                Cursor c = getContentResolver().query(uri, null, null, null, null);
                int nameIndex = c.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                c.moveToFirst();

                // Picking again for the same slot overwrites both of its views.
                if (selectedFileType == 0) {
                    panFileName.setText(c.getString(nameIndex));
                    panUriFileName.setText(uri.toString());
                } else if (selectedFileType == 1) {
                    aadhaarFrontFileName.setText(c.getString(nameIndex));
                    aadhaarFrontUriFileName.setText(uri.toString());
                } else if (selectedFileType == 2) {
                    aadhaarBackFileName.setText(c.getString(nameIndex));
                    aadhaarBackUriFileName.setText(uri.toString());
                } else if (selectedFileType == 3) {
                    passbookFileName.setText(c.getString(nameIndex));
                    passbookUriFileName.setText(uri.toString());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public final boolean onSupportNavigateUp() {
        // The Up arrow behaves the same as the back button.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Builds a non-cancelable progress dialog over a transparent window background and shows it as
     * soon as it is created. It also keeps the enclosing activity so the request and listeners can
     * read the form state and show messages.
     */
    public final class ProgressDialogHolder {
        public final TeldevikAEPSUploadDocuments activity;
        public Dialog dialog;

        {
            this.activity = TeldevikAEPSUploadDocuments.this;
        }

        public ProgressDialogHolder() {
            if (this.dialog == null) {
                this.dialog = new Dialog(TeldevikAEPSUploadDocuments.this);
                dialog.setContentView(R.layout.progress_dialog);
                // Because the dialog is non-cancelable, back presses cannot close it; only the
                // response or error listener dismisses it.
                dialog.setCancelable(false);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
            this.dialog.show();
        }
    }
}
