/*
 * Shows and edits the signed-in user's profile across three tabs, and walks the user through a
 * five-step KYC flow: Aadhaar number, Aadhaar front and back images, PAN number and image, and a
 * photo. onBoolean fills the fields from AppUtils.currentUser and starts background loaders for
 * documents already on file. A six-digit pincode triggers a lookup whose reply sets taluka,
 * district and state. Each image upload passes through showPhotoMenu, the camera or gallery, the
 * cropper and onActivityResult, with uploadType and currentPhotoPath carrying the choice and the
 * camera file across those calls. onUpdateClick validates everything and queues a multipart
 * request, and onStatus moves on to MoneyTransferRequest.
 */
package com.fennotro.profile;

import android.Manifest;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.google.android.material.textfield.TextInputEditText;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.fennotro.AppConfig;
import com.fennotro.ViewUtils;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.BooleanCallback2;
import com.fennotro.data.LoginResultCallback;
import com.fennotro.data.StatusCallback;
import com.fennotro.data.StatusCodes2;
import com.fennotro.data.StatusCodes3;
import com.fennotro.data.VolleySingleton;
import com.fennotro.money_transfer.MoneyTransferRequest;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import in.srplus.R;
import app.listeners.ProfileDateSetListener;
import app.network.ApiResponseHandler;
import forms.FormUtils;

/**
 * Acts as its own listener for three callback interfaces: onBoolean fills the form,
 * navigateAfterLogin takes the pincode lookup reply, and onStatus decides whether to leave for
 * MoneyTransferRequest.
 */
public class Profile extends AppCompatActivity implements BooleanCallback2, LoginResultCallback, StatusCallback {

    /**
     * onCreate adds the tabs in the order personal, address, KYC, so index 0, 1 and 2 in
     * setCurrentTab calls mean those tabs.
     */
    public TabHost tabHost;
    public TextInputEditText userType, firstName, lastName, address, birthDate, pincode, city, district, state, country, email, mobile, aadharNumber, panNumber, taluka, businessName, gstNumber;
    public ImageView aadhaarImage, aadhaarBackImage, panImage, photoImage;
    public Button updateButton, previousButton, nextButton;
    public LinearLayout aadhaarLayout, aadhaarBackLayout, panLayout, photoLayout, stepPanel1, stepPanel2, stepPanel3, stepPanel4, stepPanel5;
    public TextView pageNumber, stepLabel1, stepLabel2, stepLabel3, stepLabel4, stepLabel5;
    public View stepLine1, stepLine2, stepLine3, stepLine4;
    public ImageView stepIcon1, stepIcon2, stepIcon3, stepIcon4, stepIcon5;
    /**
     * uploadType holds one of the upload_* string resources, chosen before the photo menu opens.
     * onActivityResult compares against it to pick the image view for the cropped bitmap, and
     * resets it to empty after each crop result. currentPhotoPath is the camera target file from
     * createImageFile. Both are saved in onSaveInstanceState, so they survive recreation while
     * another activity is in front.
     */
    public String uploadType = "", currentPhotoPath;
    public static final int ZERO = 0;

    /**
     * These are the size limits in KB and the pixel bounds for each document kind. compressImage
     * uses all three sets, and the crop handler in onActivityResult uses the width and height
     * bounds to downscale before display.
     */
    public final int MAX_AADHAAR_SIZE_IN_KB = 200;
    public final int AADHAAR_IMAGE_WIDTH = 400;
    public final int AADHAAR_IMAGE_HEIGHT = 200;
    public final int MAX_PAN_SIZE_IN_KB = 200;
    public final int PAN_IMAGE_WIDTH = 400;
    public final int PAN_IMAGE_HEIGHT = 200;
    public final int MAX_PHOTO_SIZE_IN_KB = 100;
    public final int PHOTO_IMAGE_WIDTH = 200;
    public final int PHOTO_IMAGE_HEIGHT = 220;
    /**
     * onBoolean sets all four locked flags together when the KYC status equals
     * StatusCodes3.STATUS_TWO. dataLoaded becomes true once the fields are filled, and it gates
     * the pincode lookup.
     */
    public Boolean aadhaarLocked = false, panLocked = false, photoLocked = false, aadhaarBackLocked = false, dataLoaded = false;
    /**
     * onBoolean reads these from the launching intent only when both the is_kyc_view and
     * request_type extras exist. onStatus forwards requestType as RequestType when it opens
     * MoneyTransferRequest.
     */
    public Boolean isKycView = false;
    public Integer requestType = 0;

    @Override
    public final void onBoolean(Boolean status) {
        // Only a true status fills the form; a false one leaves every field as onCreate set it up.
        if (status) {
            // A user type that is missing or not a number is caught and leaves type at 0. That
            // falls to default and shows an empty user type, while for example "5" maps to the
            // retailer string.
            int type = 0;
            try {
                type = Integer.parseInt(AppUtils.currentUser.getType());
            } catch (Exception e) {
                e.printStackTrace();
            }

            String userTypeName = "";
            switch (type) {
                case 1:
                    userTypeName = getResources().getString(R.string.master_admin);
                    break;
                case 2:
                    userTypeName = getResources().getString(R.string.white_label);
                    break;
                case 3:
                    userTypeName = getResources().getString(R.string.master_distributor);
                    break;
                case 4:
                    userTypeName = getResources().getString(R.string.distributor);
                    break;
                case 5:
                    userTypeName = getResources().getString(R.string.retailer);
                    break;
                case 6:
                    userTypeName = getResources().getString(R.string.customer);
                    break;
                case 7:
                    userTypeName = getResources().getString(R.string.api_user);
                    break;
                default:
                    break;
            }

            userType.setText(userTypeName);
            firstName.setText(AppUtils.currentUser.getFname());
            lastName.setText(AppUtils.currentUser.getLname());
            address.setText(AppUtils.currentUser.getAddress());
            birthDate.setText(AppUtils.currentUser.getDob());
            pincode.setText(AppUtils.currentUser.getPincode());
            city.setText(AppUtils.currentUser.getCity());
            district.setText(AppUtils.currentUser.getDist());
            state.setText(AppUtils.currentUser.getState());
            // Country is always set to this fixed value, not read from the user.
            country.setText("India");
            email.setText(AppUtils.currentUser.getEmail());
            mobile.setText(AppUtils.currentUser.getMobile());
            aadharNumber.setText(AppUtils.currentUser.getAdhar_no());
            panNumber.setText(AppUtils.currentUser.getPan_no());
            taluka.setText(AppUtils.currentUser.getTaluka());
            businessName.setText(AppUtils.currentUser.getBusiness_name());
            gstNumber.setText(AppUtils.currentUser.getGst_number());

            // This is set only after every field, pincode included, has been filled. The pincode
            // watcher therefore ignores the text set above, and no lookup is sent for the stored
            // value.
            dataLoaded = true;
            // A KYC status equal to STATUS_TWO disables the Aadhaar and PAN number fields, and
            // hides and disables all four upload controls, so none of the documents can be
            // replaced from this screen.
            if (AppUtils.currentUser.getKyc_status().equals(StatusCodes3.STATUS_TWO.toString())) {
                aadhaarLocked = true;
                aadharNumber.setEnabled(false);
                aadhaarLayout.setVisibility(View.GONE);
                aadhaarImage.setEnabled(false);

                aadhaarBackLocked = true;
                aadharNumber.setEnabled(false);
                aadhaarBackLayout.setVisibility(View.GONE);
                aadhaarBackImage.setEnabled(false);

                panLocked = true;
                panNumber.setEnabled(false);
                panLayout.setVisibility(View.GONE);
                panImage.setEnabled(false);

                photoLocked = true;
                photoLayout.setVisibility(View.GONE);
                photoImage.setEnabled(false);
            }

            // For each document already stored, the upload prompt is hidden first and the image is
            // fetched in the background from FILE_BASE_URL plus the stored file name. If the
            // download fails, the loader shows the prompt again. A blank stored name keeps the
            // prompt visible.
            if (!AppUtils.currentUser.getAdhar_file().trim().equals("")) {
                aadhaarLayout.setVisibility(View.GONE);
                new AadhaarImageLoader().execute(new String[]{AppConfig.FILE_BASE_URL + AppUtils.currentUser.getAdhar_file()});
            }

            if (!AppUtils.currentUser.getAdhar_file_back().trim().equals("")) {
                aadhaarBackLayout.setVisibility(View.GONE);
                new AadhaarBackImageLoader().execute(new String[]{AppConfig.FILE_BASE_URL + AppUtils.currentUser.getAdhar_file_back()});
            }

            if (!AppUtils.currentUser.getPan_file().trim().equals("")) {
                panLayout.setVisibility(View.GONE);
                new PanImageLoader().execute(new String[]{AppConfig.FILE_BASE_URL + AppUtils.currentUser.getPan_file()});
            }

            if (!AppUtils.currentUser.getPhoto_file().trim().equals("")) {
                photoLayout.setVisibility(View.GONE);
                new PhotoImageLoader().execute(new String[]{AppConfig.FILE_BASE_URL + AppUtils.currentUser.getPhoto_file()});
            }

            Intent intent = getIntent();
            // Both extras must be present before the KYC view flag is read. When it is true, the
            // third tab (index 2, KYC) opens directly.
            if (intent.hasExtra("is_kyc_view") && intent.hasExtra("request_type")) {
                isKycView = intent.getBooleanExtra("is_kyc_view", false);
                requestType = intent.getIntExtra("request_type", 0);
                if (isKycView) {
                    tabHost.setCurrentTab(2);
                }
            }
        }
    }

    /**
     * Offers camera capture or gallery pick for whichever document uploadType names. Each option
     * dismisses the menu first. It then either proceeds at once when the permission is already
     * granted, or requests it, and onRequestPermissionsResult resumes the same action after a
     * grant.
     */
    public final void showPhotoMenu() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view1 = LayoutInflater.from(this).inflate(R.layout.photo_menu, null);

        TextView tvTakePhoto = view1.findViewById(R.id.tvTakePhoto);
        TextView tvSelectImage = view1.findViewById(R.id.tvSelectImage);

        builder.setView(view1);
        final AlertDialog dialog = builder.create();
        // The transparent window background lets only the inflated menu layout's own background
        // show.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();

        tvTakePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                String permission = Manifest.permission.CAMERA;
                // onRequestPermissionsResult matches request code 6874 and calls openCamera when
                // the grant arrives.
                if (ContextCompat.checkSelfPermission(Profile.this, permission) != PackageManager.PERMISSION_GRANTED) {
                    if (Profile.this.shouldShowRequestPermissionRationale(permission)) {
                        ActivityCompat.requestPermissions(Profile.this, new String[]{permission}, 6874);
                    } else {
                        ActivityCompat.requestPermissions(Profile.this, new String[]{permission}, 6874);
                    }
                } else {
                    int zero = ZERO;
                    openCamera();
                }
            }
        });

        tvSelectImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                String permission;
                // From Android 13 (TIRAMISU), gallery image access is governed by
                // READ_MEDIA_IMAGES; older versions use READ_EXTERNAL_STORAGE.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
                    permission = Manifest.permission.READ_MEDIA_IMAGES;
                } else {
                    permission = Manifest.permission.READ_EXTERNAL_STORAGE;
                }
                if (ContextCompat.checkSelfPermission(Profile.this, permission) != PackageManager.PERMISSION_GRANTED) {
                    if (Profile.this.shouldShowRequestPermissionRationale(permission)) {
                        // Request code 7844 tells onRequestPermissionsResult to open the same
                        // gallery picker after a grant.
                        ActivityCompat.requestPermissions(Profile.this, new String[]{permission}, 7844);
                    } else {
                        ActivityCompat.requestPermissions(Profile.this, new String[]{permission}, 7844);
                    }
                } else {
                    int zero = ZERO;
                    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    // Request code 100 routes the picked image to the cropper in onActivityResult,
                    // provided the picker returns data.
                    startActivityForResult(intent, 100);
                }
            }
        });

        com.fennotro.data.ViewUtils.applyClickEffect(tvTakePhoto, tvSelectImage);
    }

    /**
     * Returns silently when no app can handle image capture, or when the target file cannot be
     * created, so nothing is launched in those cases.
     */
    public final void openCamera() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
            if (photoFile != null) {
                // With EXTRA_OUTPUT set, the camera app writes the full image to this content URI
                // instead of returning it in the result. The authority string has to match the
                // FileProvider declared in the manifest, or getUriForFile throws.
                Uri photoURI = FileProvider.getUriForFile(this, "in.srplus.fileprovider", photoFile);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                // Request code 101 makes onActivityResult read the image back from
                // currentPhotoPath rather than from the result intent.
                startActivityForResult(takePictureIntent, 101);
            }
        }
    }

    /**
     * Creates an empty .jpg in the app's external Pictures directory and records its absolute path
     * in currentPhotoPath. That path is the only link between the capture request and its result.
     */
    public final File createImageFile() throws IOException {
        // The stamp has the form yyyyMMdd_HHmmss, 15 characters. createTempFile adds its own
        // random digits after the prefix, so two captures in the same second still get distinct
        // files.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = FormUtils.concat("IMG_", timeStamp);
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(
                imageFileName,
                ".jpg",
                storageDir
        );

        currentPhotoPath = image.getAbsolutePath();
        return image;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The keys must match those read back in onCreate. Without them, a recreated activity
        // would lose the camera file path and the pending document kind before the camera or
        // cropper returns.
        super.onSaveInstanceState(outState);
        outState.putString("current_photo_path", currentPhotoPath);
        outState.putString("upload_type", uploadType);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A non-null bundle means the activity is being recreated. uploadType falls back to empty
        // when its key is missing.
        if (savedInstanceState != null) {
            currentPhotoPath = savedInstanceState.getString("current_photo_path");
            uploadType = savedInstanceState.getString("upload_type", "");
        }
        setContentView(R.layout.activity_profile);
        getSupportActionBar().setTitle(R.string.profile);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        tabHost = findViewById(R.id.tabHost);
        // setup() must run before addTab when the TabHost is found with findViewById rather than
        // hosted by a TabActivity.
        tabHost.setup();

        TabHost.TabSpec personalSpec = tabHost.newTabSpec(getResources().getString(R.string.personal));
        personalSpec.setContent(R.id.tab1);
        personalSpec.setIndicator(getResources().getString(R.string.personal));
        tabHost.addTab(personalSpec);

        TabHost.TabSpec addressSpec = tabHost.newTabSpec(getResources().getString(R.string.address));
        addressSpec.setContent(R.id.tab2);
        addressSpec.setIndicator(getResources().getString(R.string.address));
        tabHost.addTab(addressSpec);

        TabHost.TabSpec kycSpec = tabHost.newTabSpec(getResources().getString(R.string.kyc));
        kycSpec.setContent(R.id.tab3);
        kycSpec.setIndicator(getResources().getString(R.string.kyc));
        tabHost.addTab(kycSpec);

        userType = findViewById(R.id.txtUserType);
        firstName = findViewById(R.id.txtFirstName);
        lastName = findViewById(R.id.txtLastName);
        address = findViewById(R.id.txtAddress);
        birthDate = findViewById(R.id.txtBirthDate);
        pincode = findViewById(R.id.txtPinCode);
        city = findViewById(R.id.txtCity);
        district = findViewById(R.id.txtDistrict);
        state = findViewById(R.id.txtState);
        country = findViewById(R.id.txtCountry);
        email = findViewById(R.id.txtEmailID);
        mobile = findViewById(R.id.txtMobileNumber);
        updateButton = findViewById(R.id.btnUpdate);

        aadharNumber = findViewById(R.id.txtAadharNumber);
        panNumber = findViewById(R.id.txtPANNumber);
        aadhaarImage = findViewById(R.id.ivUploadAadhar);
        panImage = findViewById(R.id.ivUploadPAN);
        photoImage = findViewById(R.id.ivUploadPhoto);
        aadhaarBackImage = findViewById(R.id.ivUploadAadharBack);

        taluka = findViewById(R.id.txtTaluka);
        businessName = findViewById(R.id.txtBusinessName);
        gstNumber = findViewById(R.id.txtGSTNumber);

        pageNumber = findViewById(R.id.tvPageNumber);
        stepIcon1 = findViewById(R.id.imageView1);
        stepIcon2 = findViewById(R.id.imageView2);
        stepIcon3 = findViewById(R.id.imageView3);
        stepIcon4 = findViewById(R.id.imageView4);
        stepIcon5 = findViewById(R.id.imageView5);

        stepLine1 = findViewById(R.id.view1);
        stepLine2 = findViewById(R.id.view2);
        stepLine3 = findViewById(R.id.view3);
        stepLine4 = findViewById(R.id.view4);

        stepLabel1 = findViewById(R.id.textView1);
        stepLabel2 = findViewById(R.id.textView2);
        stepLabel3 = findViewById(R.id.textView3);
        stepLabel4 = findViewById(R.id.textView4);
        stepLabel5 = findViewById(R.id.textView5);

        stepPanel1 = findViewById(R.id.layout1);
        stepPanel2 = findViewById(R.id.layout2);
        stepPanel3 = findViewById(R.id.layout3);
        stepPanel4 = findViewById(R.id.layout4);
        stepPanel5 = findViewById(R.id.layout5);

        previousButton = findViewById(R.id.btnPrevious);
        nextButton = findViewById(R.id.btnNext);

        aadhaarLayout = findViewById(R.id.aadhaar_layout);
        panLayout = findViewById(R.id.pan_layout);
        photoLayout = findViewById(R.id.photo_layout);
        aadhaarBackLayout = findViewById(R.id.aadhaar_layout_back);

        // setFilters replaces any filters set in the layout, so each array lists everything
        // wanted. PAN is upper-cased and cut at 10 characters and GST at 15, while the name and
        // address fields are only upper-cased.
        panNumber.setFilters(new InputFilter[]{new InputFilter.AllCaps(), new InputFilter.LengthFilter(10)});
        gstNumber.setFilters(new InputFilter[]{new InputFilter.AllCaps(), new InputFilter.LengthFilter(15)});
        businessName.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        firstName.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        lastName.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        address.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        city.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        taluka.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        district.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        state.setFilters(new InputFilter[]{new InputFilter.AllCaps()});

        // This starts before the listeners below are attached. dataLoaded stays false until
        // onBoolean runs, so pincode edits made before then send no lookup.
        new ApiResponseHandler(this, this, this, true, 11).request();

        birthDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int zero = ZERO;
                // With an empty field the picker opens on today's date; otherwise it opens on the
                // field's dd/MM/yyyy value. When parsing fails, the date returned by
                // ViewUtils.handleParseError is used instead.
                Calendar c = Calendar.getInstance();
                if (!ViewUtils.isTextInputEqualTo(birthDate, "")) {
                    String currentDate = birthDate.getText().toString().trim();
                    Date date = null;
                    try {
                        date = new SimpleDateFormat("dd/MM/yyyy").parse(currentDate);
                    } catch (ParseException e) {
                        date = ViewUtils.handleParseError(e);
                    }
                    c.setTime(date);
                }

                int year = c.get(Calendar.YEAR);
                int month = c.get(Calendar.MONTH);
                int day = c.get(Calendar.DAY_OF_MONTH);

                // ProfileDateSetListener receives the chosen date. The month passed here is
                // zero-based, as Calendar returns it and DatePickerDialog expects it.
                DatePickerDialog d = new DatePickerDialog(Profile.this, new ProfileDateSetListener(Profile.this), year, month, day);
                ViewUtils.showMaxDatePicker(d.getDatePicker(), d);
            }
        });

        pincode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Lookups run only after onBoolean has filled the form, and only when the text is
                // exactly six characters long; 5 or 7 characters send nothing. Typing the sixth
                // digit fires one request, and each later edit that again leaves six characters
                // fires another.
                if (dataLoaded) {
                    int length = ViewUtils.getTextInputLength(pincode);
                    if (length == 6) {
                        HashMap<String, String> params = new HashMap<String, String>();
                        // The pincode is trimmed and sent AES-encrypted through
                        // AppUtils.encryptAes, with the activity filling the callback arguments of
                        // ApiRequestTask.
                        params.put("pincode", AppUtils.encryptAes(pincode.getText().toString().trim()));
                        new ApiRequestTask(Profile.this, Profile.this, ApiUrls.PINCODE_DETAILS, params, Profile.this, true).sendRequest();
                    }
                }
            }
        });

        // Applies the shared press effect to the clickable date field, the update button and the
        // four image views.
        com.fennotro.data.ViewUtils.applyClickEffect(birthDate, updateButton, aadhaarImage, panImage, photoImage, aadhaarBackImage);

        // The wizard always starts at step 1 on creation, because showStep(1) overwrites whatever
        // the page label held.
        showStep(1);
    }

    @Override
    public final void navigateAfterLogin(String response, boolean isError) {
        // This handles the pincode lookup reply, and only a false isError carries data. CODE_41
        // shows the invalid pincode message. Any other response is parsed as JSON with taluka,
        // district and state. A JSONException leaves all three fields as they were, and a true
        // status changes nothing.
        if (!isError) {
            if (response.equals(StatusCodes2.CODE_41.toString())) {
                AppUtils.showToast(Profile.this, getResources().getString(R.string.invalid_pincode));
            } else {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // The fields are set one by one, so a reply that has taluka but lacks district
                    // still updates taluka before the JSONException stops the rest.
                    taluka.setText(jsonObject.getString("taluka"));
                    district.setText(jsonObject.getString("district"));
                    state.setText(jsonObject.getString("state"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public final boolean onSupportNavigateUp() {
        // Up navigation behaves like Back and closes this screen, then still lets the superclass
        // handle the up event.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Each upload handler stores the matching string resource in uploadType before opening the
     * menu. onActivityResult compares against the same resource to choose the image view that
     * receives the crop, so the two must use identical resource IDs.
     */
    public void onAadhaarUploadClick(View view) {
        uploadType = getResources().getString(R.string.upload_aadhar);
        showPhotoMenu();
    }

    public void onPANUploadClick(View view) {
        uploadType = getResources().getString(R.string.upload_pan);
        showPhotoMenu();
    }

    public void onPhotoUploadClick(View view) {
        uploadType = getResources().getString(R.string.upload_photo);
        showPhotoMenu();
    }

    /**
     * Downloads a stored Aadhaar front image off the UI thread. The four loader classes differ
     * only in which image view and upload layout they touch.
     */
    public final class AadhaarImageLoader extends AsyncTask {

        @Override
        public final Object doInBackground(Object[] objects) {
            // execute(new String[]{url}) passes the array itself as the varargs parameter, so
            // objects is that String[] and element 0 is the full URL.
            String aadhaarImageUrl = ((String[]) objects)[0];
            Bitmap bitmap = null;
            try {
                URL imageUrl = new URL(aadhaarImageUrl);
                InputStream inputStream = FirebasePerfUrlConnection.openStream(imageUrl);
                // Any failure, such as a bad URL, a network error or undecodable data, is printed
                // and leaves bitmap null. decodeStream also returns null by itself for data it
                // cannot decode.
                bitmap = BitmapFactory.decodeStream(inputStream);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return bitmap;
        }

        @Override
        public final void onPostExecute(Object object) {
            // onPostExecute runs on the UI thread. A null result re-shows the upload layout that
            // onBoolean hid, so the user can upload the document again.
            Bitmap bitmap = (Bitmap) object;
            super.onPostExecute(bitmap);

            if (bitmap != null) {
                aadhaarImage.setImageBitmap(bitmap);
            } else {
                aadhaarLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Same flow as AadhaarImageLoader, for the Aadhaar back image; a failed download brings back
     * aadhaarBackLayout.
     */
    public final class AadhaarBackImageLoader extends AsyncTask {

        @Override
        public final Object doInBackground(Object[] objects) {
            String aadhaarBackImageUrl = ((String[]) objects)[0];
            Bitmap bitmap = null;
            try {
                URL imageUrl = new URL(aadhaarBackImageUrl);
                InputStream inputStream = FirebasePerfUrlConnection.openStream(imageUrl);
                bitmap = BitmapFactory.decodeStream(inputStream);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return bitmap;
        }

        @Override
        public final void onPostExecute(Object object) {
            Bitmap bitmap = (Bitmap) object;
            super.onPostExecute(bitmap);

            if (bitmap != null) {
                aadhaarBackImage.setImageBitmap(bitmap);
            } else {
                aadhaarBackLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Same flow as AadhaarImageLoader, for the PAN image; a failed download brings back panLayout.
     */
    public final class PanImageLoader extends AsyncTask {

        @Override
        public final Object doInBackground(Object[] objects) {
            String panImageUrl = ((String[]) objects)[0];
            Bitmap bitmap = null;
            try {
                URL imageUrl = new URL(panImageUrl);
                InputStream inputStream = FirebasePerfUrlConnection.openStream(imageUrl);
                bitmap = BitmapFactory.decodeStream(inputStream);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return bitmap;
        }

        @Override
        public final void onPostExecute(Object object) {
            Bitmap bitmap = (Bitmap) object;
            super.onPostExecute(bitmap);

            if (bitmap != null) {
                panImage.setImageBitmap(bitmap);
            } else {
                panLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Same flow as AadhaarImageLoader, for the user photo; a failed download brings back
     * photoLayout.
     */
    public final class PhotoImageLoader extends AsyncTask {

        @Override
        public final Object doInBackground(Object[] objects) {
            String photoImageUrl = ((String[]) objects)[0];
            Bitmap bitmap = null;
            try {
                URL imageUrl = new URL(photoImageUrl);
                InputStream inputStream = FirebasePerfUrlConnection.openStream(imageUrl);
                bitmap = BitmapFactory.decodeStream(inputStream);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return bitmap;
        }

        @Override
        public final void onPostExecute(Object object) {
            Bitmap bitmap = (Bitmap) object;
            super.onPostExecute(bitmap);

            if (bitmap != null) {
                photoImage.setImageBitmap(bitmap);
            } else {
                photoLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    // Scales the bitmap to the document's bounds, then lowers JPEG quality until it fits the size limit
    public final byte[] compressImage(String type, Bitmap bitmap) {
        // type selects the limits: "AADHAAR" is 200 KB within 400x200, "PAN" is 200 KB within
        // 400x200, "PHOTO" is 100 KB within 200x220, and any other string is 100 KB within
        // 200x150. The comparison is case-sensitive.
        int requiredSizeInKb, imageWidth, imageHeight;
        if (type.equals("AADHAAR")) {
            requiredSizeInKb = MAX_AADHAAR_SIZE_IN_KB;
            imageWidth = AADHAAR_IMAGE_WIDTH;
            imageHeight = AADHAAR_IMAGE_HEIGHT;
        } else if (type.equals("PAN")) {
            requiredSizeInKb = MAX_PAN_SIZE_IN_KB;
            imageWidth = PAN_IMAGE_WIDTH;
            imageHeight = PAN_IMAGE_HEIGHT;
        } else if (type.equals("PHOTO")) {
            requiredSizeInKb = MAX_PHOTO_SIZE_IN_KB;
            imageWidth = PHOTO_IMAGE_WIDTH;
            imageHeight = PHOTO_IMAGE_HEIGHT;
        } else {
            requiredSizeInKb = 100;
            imageWidth = 200;
            imageHeight = 150;
        }

        // If either side exceeds its bound, both sides are set to exactly the bound, so the aspect
        // ratio is not kept. A 1000x500 Aadhaar crop becomes 400x200, while a 300x150 one is left
        // as it is.
        if ((bitmap.getWidth() > imageWidth) || (bitmap.getHeight() > imageHeight)) {
            bitmap = Bitmap.createScaledBitmap(bitmap, imageWidth, imageHeight, true);
        }

        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // The first pass uses quality 100; the loop below runs only if that result is over the
        // limit.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
        byte[] byteArray = stream.toByteArray();

        int quality = 90;

        // Integer division rounds the KB count down, so a 205,000-byte Aadhaar image counts as 200
        // KB and passes. Each pass recompresses the same bitmap at 90, then 80, 70 and so on,
        // until the size fits.
        while (byteArray.length / 1024 > requiredSizeInKb) {
            stream.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, stream);
            byteArray = stream.toByteArray();
            quality -= 10;
        }

        return byteArray;
    }

    public void onUpdateClick(View view) {
        // Checks the fields in a fixed order and reports only the first failure, switching to the
        // tab that holds the field. Names and birth date are on tab 0, pincode and address fields
        // on tab 1, and Aadhaar and PAN on tab 2. The request is queued only when every check
        // passes.
        Boolean valid = false;
        View focusView = null;
        String txtGstNumber = ViewUtils.getTextInputValue(gstNumber);

        if (ViewUtils.isTextInputEqualTo(firstName, "")) {
            firstName.setError(getResources().getString(R.string.please_enter_first_name));
            tabHost.setCurrentTab(0);
            focusView = firstName;
        } else if (ViewUtils.isTextInputEqualTo(lastName, "")) {
            lastName.setError(getResources().getString(R.string.please_enter_last_name));
            tabHost.setCurrentTab(0);
            focusView = lastName;
        } else if (ViewUtils.isTextInputEqualTo(birthDate, "")) {
            AppUtils.showToast(Profile.this, getResources().getString(R.string.please_enter_birth_date));
            tabHost.setCurrentTab(0);
            focusView = birthDate;
        } else if (ViewUtils.isTextInputEqualTo(pincode, "")) {
            pincode.setError(getResources().getString(R.string.please_enter_pincode));
            tabHost.setCurrentTab(1);
            focusView = pincode;
        } else if (ViewUtils.isTextInputEqualTo(address, "")) {
            address.setError(getResources().getString(R.string.please_enter_address));
            tabHost.setCurrentTab(1);
            focusView = address;
        } else if ((!ViewUtils.isTextInputEqualTo(pincode, "")) && (ViewUtils.getTextInputLength(pincode) != 6)) {
            pincode.setError(getResources().getString(R.string.please_enter_valid_pincode));
            tabHost.setCurrentTab(1);
            focusView = pincode;
        } else if (ViewUtils.isTextInputEqualTo(city, "")) {
            city.setError(getResources().getString(R.string.please_enter_village));
            tabHost.setCurrentTab(1);
            focusView = city;
        } else if (ViewUtils.isTextInputEqualTo(taluka, "")) {
            taluka.setError(getResources().getString(R.string.please_enter_taluka));
            tabHost.setCurrentTab(1);
            focusView = taluka;
        } else if (ViewUtils.isTextInputEqualTo(district, "")) {
            district.setError(getResources().getString(R.string.please_enter_district));
            tabHost.setCurrentTab(1);
            focusView = district;
        } else if (ViewUtils.isTextInputEqualTo(state, "")) {
            state.setError(getResources().getString(R.string.please_enter_state));
            tabHost.setCurrentTab(1);
            focusView = state;
        } else if (ViewUtils.isTextInputEqualTo(aadharNumber, "")) {
            AppUtils.showToast(Profile.this, getResources().getString(R.string.please_enter_aadhar_number));
            tabHost.setCurrentTab(2);
        } else if (ViewUtils.getTextInputLength(aadharNumber) != 12) {
            AppUtils.showToast(Profile.this, getResources().getString(R.string.please_enter_valid_aadhar_number));
            tabHost.setCurrentTab(2);
        } else if (ViewUtils.isTextInputEqualTo(panNumber, "")) {
            AppUtils.showToast(Profile.this, getResources().getString(R.string.please_enter_pan_number));
            tabHost.setCurrentTab(2);
        } else if (AppUtils.isValidPan(panNumber.getText().toString().trim()) == false) {
            AppUtils.showToast(Profile.this, getResources().getString(R.string.please_enter_valid_pan_number));
            tabHost.setCurrentTab(2);
        } else if (!txtGstNumber.equals("")) {
            if ((txtGstNumber.length() != 15) || (!AppUtils.isValidGstin(txtGstNumber))) {
                gstNumber.setError(getResources().getString(R.string.please_enter_valid_gst_number));
                gstNumber.requestFocus();
                tabHost.setCurrentTab(0);
            } else {
                valid = true;
            }
        } else {
            valid = true;
        }

        if (focusView != null) {
            focusView.requestFocus();
        }

        if (valid) {
            // Constructing the helper shows a non-cancelable progress dialog at once. The same
            // helper goes to the request and to both listeners.
            ProgressDialogHelper progressDialogHelper = new ProgressDialogHelper();

            ProfileMultipartRequest multipartRequest = new ProfileMultipartRequest(progressDialogHelper, ApiUrls.UPDATE_PROFILE, new ProfileUpdateResponseListener(progressDialogHelper), new ProfileUpdateErrorListener(progressDialogHelper));
            RequestQueue requestQueue = VolleySingleton.getInstance(getApplicationContext()).getRequestQueue();
            // The policy sets a 60-second timeout, zero retries and a backoff multiplier of 1, so
            // a slow upload is not sent a second time.
            multipartRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 1f));
            requestQueue.add(multipartRequest);
        }
    }

    /**
     * Holds the progress dialog for one update request, and gives the request classes access to
     * the outer activity through getProfile.
     */
    public final class ProgressDialogHelper {

        public Dialog progressDialog;

        public ProgressDialogHelper() {
            // progressDialog starts null in every new helper, so each construction builds a fresh
            // dialog on the activity.
            if (progressDialog == null) {
                progressDialog = new Dialog(Profile.this);
                progressDialog.setContentView(R.layout.progress_dialog);
                // Not cancelable, so Back cannot close it while the upload runs; only a dismiss
                // call on progressDialog closes it.
                progressDialog.setCancelable(false);
                progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
            progressDialog.show();
        }

        public Profile getProfile() {
            return Profile.this;
        }
    }

    // Validates the current step; the last step submits the form instead of advancing
    public void onNextClick(View view) {
        // A page label that is missing or not a number leaves page at 0. That matches no step, so
        // the last branch returns without moving.
        int page = 0;
        try {
            page = Integer.parseInt(pageNumber.getText().toString().trim());
        } catch (Exception e) {
        }

        // Steps 1 to 4 each validate their own input and return early on failure. Passing falls
        // through to showStep(page + 1), so for example a valid step 3 leads to step 4.
        if (page == 1) {
            Boolean valid;
            if (ViewUtils.isTextInputEqualTo(aadharNumber, "")) {
                valid = false;
                AppUtils.showToast(Profile.this, getResources().getString(R.string.please_enter_aadhar_number));
            } else if (ViewUtils.getTextInputLength(aadharNumber) != 12) {
                valid = false;
                AppUtils.showToast(Profile.this, getResources().getString(R.string.please_enter_valid_aadhar_number));
            } else {
                valid = true;
            }
            if (!valid) {
                return;
            }
        } else if (page == 2) {
            Boolean valid;
            // An image view counts as filled when it has any drawable, whether a loader downloaded
            // it or a crop set it. The remove option in the image dialogs sets it back to null.
            if (aadhaarImage.getDrawable() == null) {
                valid = false;
                AppUtils.showToast(Profile.this, getResources().getString(R.string.please_upload_front_side_of_aadhaar_card));
            } else if (aadhaarBackImage.getDrawable() == null) {
                valid = false;
                AppUtils.showToast(Profile.this, getResources().getString(R.string.please_upload_back_side_of_aadhaar_card));
            } else {
                valid = true;
            }
            if (!valid) {
                return;
            }
        } else if (page == 3) {
            Boolean valid;
            if (ViewUtils.isTextInputEqualTo(panNumber, "")) {
                valid = false;
                AppUtils.showToast(Profile.this, getResources().getString(R.string.please_enter_pan_number));
            } else if (AppUtils.isValidPan(panNumber.getText().toString().trim()) == false) {
                valid = false;
                AppUtils.showToast(Profile.this, getResources().getString(R.string.please_enter_valid_pan_number));
            } else {
                valid = true;
            }
            if (!valid) {
                return;
            }
        } else if (page == 4) {
            Boolean valid;
            if (panImage.getDrawable() == null) {
                valid = false;
                AppUtils.showToast(Profile.this, getResources().getString(R.string.please_upload_pan_card));
            } else {
                valid = true;
            }
            if (!valid) {
                return;
            }
        } else {
            // Step 5 never advances. A present photo triggers the update button's click, so
            // submission runs through the same path as pressing update; a missing photo only shows
            // a toast.
            if (page == 5) {
                Boolean valid;
                if (photoImage.getDrawable() == null) {
                    valid = false;
                    AppUtils.showToast(Profile.this, getResources().getString(R.string.please_upload_photo));
                } else {
                    valid = true;
                }

                if (valid) {
                    updateButton.performClick();
                }
            }
            return;
        }

        showStep(page + 1);
    }

    public void onPreviousClick(View view) {
        int page = 0;
        try {
            page = Integer.parseInt(pageNumber.getText().toString().trim());
        } catch (Exception e) {
        }
        // Page 1 is raised to 2 so that the subtraction below keeps it at 1: 1 becomes 2, then
        // showStep(1) runs. Any other page goes back by one, for example 4 to 3.
        if (page == 1) {
            page++;
        }
        showStep(page - 1);
    }

    public final void showStep(int page)
    {
        stepIcon1.setImageResource(R.drawable.ic_baseline_radio_button_unchecked_gray_24);
        stepIcon2.setImageResource(R.drawable.ic_baseline_radio_button_unchecked_gray_24);
        stepIcon3.setImageResource(R.drawable.ic_baseline_radio_button_unchecked_gray_24);
        stepIcon4.setImageResource(R.drawable.ic_baseline_radio_button_unchecked_gray_24);
        stepIcon5.setImageResource(R.drawable.ic_baseline_radio_button_unchecked_gray_24);

        stepLine1.setBackground(getResources().getDrawable(R.drawable.horizontal_line_gray, null));
        stepLine2.setBackground(getResources().getDrawable(R.drawable.horizontal_line_gray, null));
        stepLine3.setBackground(getResources().getDrawable(R.drawable.horizontal_line_gray, null));
        stepLine4.setBackground(getResources().getDrawable(R.drawable.horizontal_line_gray, null));

        stepLabel1.setTextColor(ContextCompat.getColor(Profile.this, R.color.gray));
        stepLabel2.setTextColor(ContextCompat.getColor(Profile.this, R.color.gray));
        stepLabel3.setTextColor(ContextCompat.getColor(Profile.this, R.color.gray));
        stepLabel4.setTextColor(ContextCompat.getColor(Profile.this, R.color.gray));
        stepLabel5.setTextColor(ContextCompat.getColor(Profile.this, R.color.gray));

        stepPanel1.setVisibility(View.GONE);
        stepPanel2.setVisibility(View.GONE);
        stepPanel3.setVisibility(View.GONE);
        stepPanel4.setVisibility(View.GONE);
        stepPanel5.setVisibility(View.GONE);

        previousButton.setEnabled(false);
        nextButton.setEnabled(false);

        nextButton.setText(R.string.next);

        // Written before the branches so that onNextClick and onPreviousClick can read the current
        // step back from this label.
        pageNumber.setText(String.valueOf(page));
        if (page == 1) {
            stepIcon1.setImageResource(R.drawable.ic_baseline_radio_button_checked_color_primary_24);
            stepLabel1.setTextColor(ContextCompat.getColor(Profile.this, R.color.colorPrimaryDark));

            stepPanel1.setVisibility(View.VISIBLE);

            // Previous stays disabled on the first step, and onPreviousClick also keeps page 1 in
            // place.
            previousButton.setEnabled(false);
            nextButton.setEnabled(true);
            nextButton.setText(R.string.next);
        } else if (page == 2) {
            stepIcon2.setImageResource(R.drawable.ic_baseline_radio_button_checked_color_primary_24);
            stepLabel2.setTextColor(ContextCompat.getColor(Profile.this, R.color.colorPrimaryDark));

            stepPanel2.setVisibility(View.VISIBLE);

            previousButton.setEnabled(true);
            nextButton.setEnabled(true);
            nextButton.setText(R.string.next);

            stepLine1.setBackground(getResources().getDrawable(R.drawable.horizontal_line_color_primary, null));
            stepIcon1.setImageResource(R.drawable.ic_baseline_check_circle_color_primary_24);
        } else if (page == 3) {
            stepIcon3.setImageResource(R.drawable.ic_baseline_radio_button_checked_color_primary_24);
            stepLabel3.setTextColor(ContextCompat.getColor(Profile.this, R.color.colorPrimaryDark));

            stepPanel3.setVisibility(View.VISIBLE);

            previousButton.setEnabled(true);
            nextButton.setEnabled(true);
            nextButton.setText(R.string.next);

            stepLine1.setBackground(getResources().getDrawable(R.drawable.horizontal_line_color_primary, null));
            stepLine2.setBackground(getResources().getDrawable(R.drawable.horizontal_line_color_primary, null));
            stepIcon1.setImageResource(R.drawable.ic_baseline_check_circle_color_primary_24);
            stepIcon2.setImageResource(R.drawable.ic_baseline_check_circle_color_primary_24);
        } else if (page == 4) {
            stepIcon4.setImageResource(R.drawable.ic_baseline_radio_button_checked_color_primary_24);
            stepLabel4.setTextColor(ContextCompat.getColor(Profile.this, R.color.colorPrimaryDark));

            stepPanel4.setVisibility(View.VISIBLE);

            previousButton.setEnabled(true);
            nextButton.setEnabled(true);
            nextButton.setText(R.string.next);

            stepLine1.setBackground(getResources().getDrawable(R.drawable.horizontal_line_color_primary, null));
            stepLine2.setBackground(getResources().getDrawable(R.drawable.horizontal_line_color_primary, null));
            stepLine3.setBackground(getResources().getDrawable(R.drawable.horizontal_line_color_primary, null));

            stepIcon1.setImageResource(R.drawable.ic_baseline_check_circle_color_primary_24);
            stepIcon2.setImageResource(R.drawable.ic_baseline_check_circle_color_primary_24);
            stepIcon3.setImageResource(R.drawable.ic_baseline_check_circle_color_primary_24);
        } else if (page == 5) {
            stepIcon5.setImageResource(R.drawable.ic_baseline_radio_button_checked_color_primary_24);
            stepLabel5.setTextColor(ContextCompat.getColor(Profile.this, R.color.colorPrimaryDark));

            stepPanel5.setVisibility(View.VISIBLE);

            previousButton.setEnabled(true);
            nextButton.setEnabled(true);
            // On the last step the next button reads update, matching onNextClick, which submits
            // at page 5.
            nextButton.setText(R.string.update);

            stepLine1.setBackground(getResources().getDrawable(R.drawable.horizontal_line_color_primary, null));
            stepLine2.setBackground(getResources().getDrawable(R.drawable.horizontal_line_color_primary, null));
            stepLine3.setBackground(getResources().getDrawable(R.drawable.horizontal_line_color_primary, null));
            stepLine4.setBackground(getResources().getDrawable(R.drawable.horizontal_line_color_primary, null));

            stepIcon1.setImageResource(R.drawable.ic_baseline_check_circle_color_primary_24);
            stepIcon2.setImageResource(R.drawable.ic_baseline_check_circle_color_primary_24);
            stepIcon3.setImageResource(R.drawable.ic_baseline_check_circle_color_primary_24);
            stepIcon4.setImageResource(R.drawable.ic_baseline_check_circle_color_primary_24);
        }
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 6874:
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    openCamera();
                } else {
                    AppUtils.showToast(Profile.this, getResources().getString(R.string.permission_denied));
                }
                break;

            case 7844:
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(intent, 100);
                } else {
                    AppUtils.showToast(Profile.this, getResources().getString(R.string.permission_denied));
                }
                break;
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100 && resultCode == RESULT_OK && data != null) {
            Uri imageUrl = data.getData();

            // The crop box is 700:1000 (portrait) for the photo and 1000:500 (2:1) for every other
            // document, the same shape as the 400x200 bounds for Aadhaar and PAN. Auto zoom is
            // turned off.
            int width = 700, height = 500;
            if (uploadType.equals(getResources().getString(R.string.upload_photo))) {
                height = 1000;
            } else {
                width = 1000;
            }

            CropImage.ActivityBuilder builder = CropImage.activity(imageUrl);
            builder.setAutoZoomEnabled(false);
            builder.setAspectRatio(width, height);
            builder.start(this);
        }

        if ((requestCode == 101) && (resultCode == RESULT_OK)) {
            // The camera's result intent is not used here. The image is read from the file made by
            // createImageFile, so currentPhotoPath must be set before capture and restored after
            // recreation.
            File photoFile = new File(currentPhotoPath);

            Uri photoURI = Uri.fromFile(photoFile);

            int width = 700, height = 500;
            if (uploadType.equals(getResources().getString(R.string.upload_photo))) {
                height = 1000;
            } else {
                width = 1000;
            }

            CropImage.ActivityBuilder builder = CropImage.activity(photoURI);
            builder.setAutoZoomEnabled(false);
            builder.setAspectRatio(width, height);
            builder.start(this);
        }

        // The crop activity's result arrives under request code 203 and is read through
        // CropImage.getActivityResult.
        if (requestCode == 203) {
            CropImageView.CropResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {
                try {
                    Uri imageUrl = result.getUri();
                    // Each document kind is downscaled to its bounds only when larger, then shown,
                    // and its upload prompt is hidden. A bitmap whose uploadType matches none of
                    // the four is decoded but not shown.
                    Bitmap bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), imageUrl);

                    if (bitmap != null) {

                        if (uploadType.equals(getResources().getString(R.string.upload_aadhar))) {
                            if ((bitmap.getWidth() > AADHAAR_IMAGE_WIDTH) || (bitmap.getHeight() > AADHAAR_IMAGE_HEIGHT)) {
                                bitmap = Bitmap.createScaledBitmap(bitmap, AADHAAR_IMAGE_WIDTH, AADHAAR_IMAGE_HEIGHT, true);
                            }
                            aadhaarImage.setImageBitmap(bitmap);
                            aadhaarLayout.setVisibility(View.GONE);

                        } else if (uploadType.equals(getResources().getString(R.string.upload_aadhaar_back))) {
                            if ((bitmap.getWidth() > AADHAAR_IMAGE_WIDTH) || (bitmap.getHeight() > AADHAAR_IMAGE_HEIGHT)) {
                                bitmap = Bitmap.createScaledBitmap(bitmap, AADHAAR_IMAGE_WIDTH, AADHAAR_IMAGE_HEIGHT, true);
                            }
                            aadhaarBackImage.setImageBitmap(bitmap);
                            aadhaarBackLayout.setVisibility(View.GONE);
                        } else if (uploadType.equals(getResources().getString(R.string.upload_pan))) {
                            if ((bitmap.getWidth() > PAN_IMAGE_WIDTH) || (bitmap.getHeight() > PAN_IMAGE_HEIGHT)) {
                                bitmap = Bitmap.createScaledBitmap(bitmap, PAN_IMAGE_WIDTH, PAN_IMAGE_HEIGHT, true);
                            }
                            panImage.setImageBitmap(bitmap);
                            panLayout.setVisibility(View.GONE);
                        } else if (uploadType.equals(getResources().getString(R.string.upload_photo))) {

                            if ((bitmap.getWidth() > PHOTO_IMAGE_WIDTH) || (bitmap.getHeight() > PHOTO_IMAGE_HEIGHT)) {
                                bitmap = Bitmap.createScaledBitmap(bitmap, PHOTO_IMAGE_WIDTH, PHOTO_IMAGE_HEIGHT, true);
                            }
                            photoImage.setImageBitmap(bitmap);
                            photoLayout.setVisibility(View.GONE);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (resultCode == 204) {
                Throwable error = result.getError();
                error.printStackTrace();
            }
            // Cleared after every crop result, success or not, so a later result cannot be applied
            // to the previous document kind.
            uploadType = "";
        }
    }

    /**
     * The Aadhaar back side has its own resource, so the crop result goes to aadhaarBackImage
     * rather than to the front image.
     */
    public void onAadhaarBackUploadClick(View view) {
        uploadType = getResources().getString(R.string.upload_aadhaar_back);
        showPhotoMenu();
    }

    @Override
    public final void onStatus(boolean status, String response) {
        // A true status, or a response equal to CODE_76, closes this screen and opens
        // MoneyTransferRequest with requestType and the raw response as extras. Any other false
        // response keeps the user here with no message.
        Intent intent = null;
        if (status) {
            finish();
            intent = new Intent(this, MoneyTransferRequest.class);
        } else if (response.equals(StatusCodes2.CODE_76.toString())){
            finish();
            intent = new Intent(this, MoneyTransferRequest.class);
        } else {
            return;
        }
        intent.putExtra("RequestType", requestType);
        intent.putExtra("Response", response);
        startActivity(intent);
    }

    public void onAadhaarImageClick(View view) {
        // Tapping a filled Aadhaar front image offers remove or change. Remove clears the drawable
        // and shows the upload layout again, which makes onNextClick reject step 2 until a new
        // image is set. Change re-enters the upload flow through the layout's own click handling.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view1 = LayoutInflater.from(this).inflate(R.layout.remove_photo_menu, null);

        TextView tvRemoveImage = view1.findViewById(R.id.tvRemoveImage);
        TextView tvChangeImage = view1.findViewById(R.id.tvChangeImage);

        builder.setView(view1);
        final AlertDialog dialog = builder.create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();

        tvRemoveImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                aadhaarImage.setImageDrawable(null);
                aadhaarLayout.setVisibility(View.VISIBLE);
            }
        });

        tvChangeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // performClick runs whatever click behavior the layout has, so the upload starts
                // the same way as tapping the prompt.
                aadhaarLayout.performClick();
            }
        });

        com.fennotro.data.ViewUtils.applyClickEffect(tvRemoveImage, tvChangeImage);
    }

    public void onPANImageClick(View view) {
        // Same remove-or-change dialog for the PAN image. Removing it makes onNextClick reject
        // step 4 until a new image is set.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view1 = LayoutInflater.from(this).inflate(R.layout.remove_photo_menu, null);

        TextView tvRemoveImage = view1.findViewById(R.id.tvRemoveImage);
        TextView tvChangeImage = view1.findViewById(R.id.tvChangeImage);

        builder.setView(view1);
        final AlertDialog dialog = builder.create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();

        tvRemoveImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                panImage.setImageDrawable(null);
                panLayout.setVisibility(View.VISIBLE);
            }
        });

        tvChangeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                panLayout.performClick();
            }
        });

        com.fennotro.data.ViewUtils.applyClickEffect(tvRemoveImage, tvChangeImage);
    }

    public void onPhotoImageClick(View view) {
        // Same remove-or-change dialog for the user photo. Removing it stops step 5 from
        // submitting until a new photo is set.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view1 = LayoutInflater.from(this).inflate(R.layout.remove_photo_menu, null);

        TextView tvRemoveImage = view1.findViewById(R.id.tvRemoveImage);
        TextView tvChangeImage = view1.findViewById(R.id.tvChangeImage);

        builder.setView(view1);
        final AlertDialog dialog = builder.create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();

        tvRemoveImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                photoImage.setImageDrawable(null);
                photoLayout.setVisibility(View.VISIBLE);
            }
        });

        tvChangeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                photoLayout.performClick();
            }
        });

        com.fennotro.data.ViewUtils.applyClickEffect(tvRemoveImage, tvChangeImage);
    }

    public void onAadhaarBackImageClick(View view) {
        // Same remove-or-change dialog for the Aadhaar back image. Removing it makes onNextClick
        // reject step 2 until a new image is set.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view1 = LayoutInflater.from(this).inflate(R.layout.remove_photo_menu, null);

        TextView tvRemoveImage = view1.findViewById(R.id.tvRemoveImage);
        TextView tvChangeImage = view1.findViewById(R.id.tvChangeImage);

        builder.setView(view1);
        final AlertDialog dialog = builder.create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();

        tvRemoveImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                aadhaarBackImage.setImageDrawable(null);
                aadhaarBackLayout.setVisibility(View.VISIBLE);
            }
        });

        tvChangeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                aadhaarBackLayout.performClick();
            }
        });

        com.fennotro.data.ViewUtils.applyClickEffect(tvRemoveImage, tvChangeImage);
    }
}
