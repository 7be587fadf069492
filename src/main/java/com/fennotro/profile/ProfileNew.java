/*
 * Runs a five-step profile and KYC editing screen: it fills the form from AppUtils.currentUser,
 * walks the user through the ID number and document image steps, and posts the whole profile when
 * the final step is accepted. The field uploadTarget carries state between calls: a click handler
 * sets it, then the permission, camera or gallery, and crop callbacks all read it to decide which
 * ImageView gets the cropped bitmap, and it is cleared once a crop result arrives. The text in
 * pageNumber is the only record of the current step, and onNextClick, onPreviousClick and showStep
 * all read or rewrite it. A six-digit pincode triggers a lookup whose reply arrives in
 * navigateAfterLogin and fills taluka, district and state. Four AsyncTask loaders download images
 * the server already holds, and onUpdateClick checks the fields in a fixed order before sending
 * the request.
 */
package com.fennotro.profile;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.fennotro.AppConfig;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.BooleanCallback2;
import com.fennotro.data.LoginResultCallback;
import com.fennotro.data.RelationType;
import com.fennotro.data.StatusCodes2;
import com.fennotro.data.StatusCodes3;
import com.fennotro.data.VolleySingleton;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import in.srplus.R;
import app.listeners.ProfileNewDateSetListener;
import app.network.ApiResponseHandler;
import util.IntentUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileNew extends AppCompatActivity implements BooleanCallback2, LoginResultCallback {
    /**
     * Set to 0 in the static block below and not read anywhere in this class.
     */
    public static final int ZERO_INDEX;
    public Button updateButton;
    public ImageView aadhaarImage;
    public ImageView panImage;
    public ImageView photoImage;
    public ImageView aadhaarBackImage;
    public TabHost tabHost;
    public TextView pageNumber;
    public ImageView stepIcon1;
    public ImageView stepIcon2;
    public ImageView stepIcon3;
    public ImageView stepIcon4;
    public ImageView stepIcon5;
    public View stepLine1;
    public View stepLine2;
    public View stepLine3;
    public View stepLine4;
    public TextView stepLabel1;
    public TextView stepLabel2;
    public TextView stepLabel3;
    public TextView stepLabel4;
    public TextView stepLabel5;
    public LinearLayout pageLayout1;
    public TextInputEditText userType;
    public LinearLayout pageLayout2;
    public TextInputEditText businessName;
    public LinearLayout pageLayout3;
    public TextInputEditText gstNumber;
    public LinearLayout pageLayout4;
    public TextInputEditText taluka;
    public LinearLayout pageLayout5;
    public TextInputEditText firstName;
    public Button previousButton;
    public TextInputEditText lastName;
    public Button nextButton;
    public LinearLayout aadhaarLayout;
    public LinearLayout panLayout;
    public TextInputEditText address;
    public LinearLayout photoLayout;
    public LinearLayout aadhaarBackLayout;
    public TextInputLayout emailLayout;
    public TextInputEditText birthDate;
    public TextInputLayout middleNameLayout;
    public TextInputEditText pinCode;
    public TextInputLayout genderLayout;
    public TextInputEditText city;
    public TextInputLayout maritalStatusLayout;
    public TextInputEditText district;
    public TextInputLayout occupationLayout;
    public TextInputEditText state;
    public TextInputLayout nomineeNameLayout;
    public TextInputEditText country;
    public TextInputLayout nomineeRelationLayout;
    public TextInputEditText email;
    public TextInputLayout landmarkLayout;
    public TextInputEditText mobile;
    public TextInputLayout userTypeLayout;
    public TextInputEditText aadharNumber;
    public AutoCompleteTextView genderField;
    public TextInputEditText panNumber;
    public AutoCompleteTextView nomineeRelationField;
    public TextInputEditText middleName;
    public AutoCompleteTextView maritalStatusField;
    public TextInputEditText nomineeName;
    public TextInputEditText landmark;
    public TextInputEditText occupation;
    /**
     * Holds one of the four upload_* string resources naming the image being captured, or "" when
     * none is in progress. The upload click handlers set it before the source menu or camera
     * opens, launchCamera and onActivityResult compare against it, and it is reset to "" after any
     * crop result.
     */
    public String uploadTarget = "";
    /**
     * This flag and the next three are set to TRUE together in onBoolean when the KYC status
     * equals StatusCodes3.STATUS_TWO, at the same time as the matching fields and images are
     * disabled.
     */
    public Boolean aadhaarFrontLocked;
    public Boolean panLocked;
    public Boolean photoLocked;
    public Boolean aadhaarBackLocked;
    /**
     * Stays FALSE until onBoolean has copied the saved profile into the form, so the pincode
     * TextWatcher does not fire a lookup while the stored pincode is being filled in.
     */
    public Boolean pincodeLookupEnabled;
    /**
     * Read from the is_kyc_view intent extra in onBoolean; together with utiViewMode it records
     * how the screen was opened.
     */
    public Boolean kycViewMode;
    public Boolean utiViewMode;

    static {
        ZERO_INDEX = 0;
    }

    /**
     * Starts every flag at FALSE, so no document is locked, no pincode lookup runs and neither
     * view mode applies until onBoolean or the intent says otherwise.
     */
    public ProfileNew() {
        Boolean initial = Boolean.FALSE;
        this.aadhaarFrontLocked = initial;
        this.panLocked = initial;
        this.photoLocked = initial;
        this.aadhaarBackLocked = initial;
        this.pincodeLookupEnabled = initial;
        this.kycViewMode = initial;
        this.utiViewMode = initial;
    }

    /**
     * Advances the wizard one step after checking only what the current step needs: page 1 the
     * Aadhaar number, page 2 both Aadhaar images, page 3 the PAN number, page 4 the PAN image,
     * page 5 the photo. A failed check shows a toast and keeps the page where it is. A page number
     * outside 1 to 5, including the 0 left by a parse failure, falls into the last branch and
     * returns without any change.
     */
    public void onNextClick(View view) {
        int pageNo = 0;
        try {
            pageNo = Integer.parseInt(this.pageNumber.getText().toString().trim());
        } catch (Exception e) {
            // a non-numeric page number leaves the page at 0
        }

        // Aadhaar number must be non-empty and exactly 12 characters long; for example "1234"
        // fails the length test and shows please_enter_valid_aadhar_number.
        if (pageNo == 1) {
            Boolean valid;
            if (com.fennotro.ViewUtils.isTextInputEqualTo(this.aadharNumber, "")) {
                valid = Boolean.FALSE;
                AppUtils.showToast(this, getResources().getString(R.string.please_enter_aadhar_number));
            } else if (com.fennotro.ViewUtils.getTextInputLength(this.aadharNumber) == 12) {
                valid = Boolean.TRUE;
            } else {
                valid = Boolean.FALSE;
                AppUtils.showToast(this, getResources().getString(R.string.please_enter_valid_aadhar_number));
            }

            if (!valid) {
                return;
            }
        } else if (pageNo == 2) {
            // An image counts as uploaded when its ImageView holds a drawable, which is why the
            // remove handlers set the drawable back to null. The front image is checked first, so
            // when both are missing only the front-side toast appears.
            Boolean valid;
            if (this.aadhaarImage.getDrawable() == null) {
                valid = Boolean.FALSE;
                AppUtils.showToast(this, getResources().getString(R.string.please_upload_front_side_of_aadhaar_card));
            } else if (this.aadhaarBackImage.getDrawable() != null) {
                valid = Boolean.TRUE;
            } else {
                valid = Boolean.FALSE;
                AppUtils.showToast(this, getResources().getString(R.string.please_upload_back_side_of_aadhaar_card));
            }

            if (!valid) {
                return;
            }
        } else if (pageNo == 3) {
            // Checks for an empty PAN first, then calls AppUtils.isValidPan on the trimmed text to
            // check its format.
            Boolean valid;
            if (com.fennotro.ViewUtils.isTextInputEqualTo(this.panNumber, "")) {
                valid = Boolean.FALSE;
                AppUtils.showToast(this, getResources().getString(R.string.please_enter_pan_number));
            } else if (AppUtils.isValidPan(this.panNumber.getText().toString().trim())) {
                valid = Boolean.TRUE;
            } else {
                valid = Boolean.FALSE;
                AppUtils.showToast(this, getResources().getString(R.string.please_enter_valid_pan_number));
            }

            if (!valid) {
                return;
            }
        } else if (pageNo == 4) {
            Boolean valid;
            if (this.panImage.getDrawable() == null) {
                valid = Boolean.FALSE;
                AppUtils.showToast(this, getResources().getString(R.string.please_upload_pan_card));
            } else {
                valid = Boolean.TRUE;
            }

            if (!valid) {
                return;
            }
        } else {
            // Step 5 is the last page, so a valid photo hands control to the update button's click
            // rather than moving forward. Every path through this branch, and any unknown page
            // number, returns before showStep.
            if (pageNo == 5) {
                Boolean valid;
                if (this.photoImage.getDrawable() == null) {
                    valid = Boolean.FALSE;
                    AppUtils.showToast(this, getResources().getString(R.string.please_upload_photo));
                } else {
                    valid = Boolean.TRUE;
                }

                if (valid) {
                    this.updateButton.performClick();
                }
            }
            return;
        }
        // Reached only from pages 1 to 4 after their check passed; for example page 3 with a valid
        // PAN calls showStep(4).
        showStep(pageNo + 1);
    }

    /**
     * Encodes the bitmap as JPEG and re-encodes it at lower quality until it fits a size limit;
     * the string argument is not used. The first pass uses quality 100; while the integer kilobyte
     * count (bytes / 1024) is above 300 the stream is cleared and rewritten at 90, then 80, and so
     * on. Because of the integer division any output under 308,224 bytes passes, since 308,223 /
     * 1024 is 300.
     */
    public final byte[] compressBitmap(String s, Bitmap bitmap) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
        // The loop compresses at the current quality before lowering it, so its first pass uses
        // 90, not 80.
        int quality = 90;
        // lower the JPEG quality until the image is at most 300 KB
        while (outputStream.toByteArray().length / 1024 > 300) {
            outputStream.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, outputStream);
            quality -= 10;
        }
        return outputStream.toByteArray();
    }

    /**
     * Opens the in-app camera for the document named by uploadTarget and passes a title, an
     * instruction message and a sample image resource as the extras Title, Message and Photo. The
     * photo target uses PhotoCameraActivity and every other target CameraActivity. The result
     * comes back to onActivityResult under request code 101, which reads a file_path extra from
     * it.
     */
    public final void launchCamera() {
        Intent intent;
        String title = "";
        String message = "";
        int photoResId = 0;
        // The activity class and the extras are chosen in two separate checks against the same
        // resource strings, so a new upload target needs a case in both.
        if (this.uploadTarget.equals(getResources().getString(R.string.upload_photo))) {
            intent = new Intent(this, PhotoCameraActivity.class);
        } else {
            intent = new Intent(this, CameraActivity.class);
        }
        // With an empty or unknown uploadTarget none of these branches match, and the camera is
        // still opened with an empty title and message and a resource id of 0.
        if (this.uploadTarget.equals(getResources().getString(R.string.upload_aadhar))) {
            title = getResources().getString(R.string.aadhaar_card);
            message = getResources().getString(R.string.aadhaar_msg_front);
            photoResId = R.drawable.aadhaar_front;
        } else if (this.uploadTarget.equals(getResources().getString(R.string.upload_aadhaar_back))) {
            title = getResources().getString(R.string.aadhaar_card);
            message = getResources().getString(R.string.aadhaar_msg_back);
            photoResId = R.drawable.aadhaar_back;
        } else if (this.uploadTarget.equals(getResources().getString(R.string.upload_pan))) {
            title = getResources().getString(R.string.pan_card);
            message = getResources().getString(R.string.pan_msg);
            photoResId = R.drawable.sample_pan_card;
        } else if (this.uploadTarget.equals(getResources().getString(R.string.upload_photo))) {
            title = getResources().getString(R.string.photo);
            message = getResources().getString(R.string.photo_msg);
            photoResId = R.drawable.sample_photo;
        }
        intent.putExtra("Title", title);
        intent.putExtra("Message", message);
        intent.putExtra("Photo", photoResId);
        startActivityForResult(intent, 101);
    }

    /**
     * Shows a two-option dialog, take photo or select image, and routes each choice through its
     * runtime permission before opening the camera or the gallery. When permission is missing a
     * request is made; its answer arrives in onRequestPermissionsResult, which resumes the same
     * action from the request code. uploadTarget must already be set by the caller, because both
     * paths end in onActivityResult and the crop step, which read it.
     */
    public final void showPhotoSourceMenu() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.photo_menu, null);
        TextView takePhotoOption = (TextView) dialogView.findViewById(R.id.tvTakePhoto);
        TextView selectImageOption = (TextView) dialogView.findViewById(R.id.tvSelectImage);
        dialogBuilder.setView(dialogView);
        AlertDialog dialog = dialogBuilder.create();
        // A ColorDrawable of 0 is fully transparent, so only the inflated photo_menu layout is
        // visible and not the default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        dialog.show();
        // The dialog variable is captured by both listeners so each option can close the menu
        // before asking for permission or starting another activity.
        takePhotoOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Both branches ask with code 6874, which onRequestPermissionsResult maps back to
                // opening the camera.
                if (ContextCompat.checkSelfPermission(ProfileNew.this, "android.permission.CAMERA") != PackageManager.PERMISSION_GRANTED) {
                    boolean showRationale = ProfileNew.this.shouldShowRequestPermissionRationale("android.permission.CAMERA");
                    String[] permissions = {"android.permission.CAMERA"};
                    if (showRationale) {
                        ActivityCompat.requestPermissions(ProfileNew.this, permissions, 6874);
                    } else {
                        ActivityCompat.requestPermissions(ProfileNew.this, permissions, 6874);
                    }
                } else {
                    ProfileNew.this.launchCamera();
                }
            }
        });
        // The gallery route asks for request code 7844 and, once permission is held, starts the
        // image picker with request code 100, the same code onRequestPermissionsResult uses after
        // a late grant.
        selectImageOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View paramAnonymousView) {
                dialog.dismiss();
                String permission;
                // API level 33 replaced broad storage reads with READ_MEDIA_IMAGES, so the
                // permission name depends on the running SDK version.
                if (Build.VERSION.SDK_INT >= 33) {
                    permission = "android.permission.READ_MEDIA_IMAGES";
                } else {
                    permission = "android.permission.READ_EXTERNAL_STORAGE";
                }
                if (ContextCompat.checkSelfPermission(ProfileNew.this, permission) != PackageManager.PERMISSION_GRANTED) {
                    if (ProfileNew.this.shouldShowRequestPermissionRationale(permission)) {
                        ActivityCompat.requestPermissions(ProfileNew.this, new String[] { permission }, 7844);
                    } else {
                        ActivityCompat.requestPermissions(ProfileNew.this, new String[] { permission }, 7844);
                    }
                } else {
                    // ACTION_PICK on the external images content URI opens the system picker; the
                    // chosen image's Uri returns in the Intent data for request code 100.
                    ProfileNew.this.startActivityForResult(new Intent("android.intent.action.PICK",
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 100);
                }
            }
        });
        com.fennotro.data.ViewUtils.applyClickEffect(new TextView[] { takePhotoOption, selectImageOption });
    }

    /**
     * Redraws the step indicator and shows only the page for the given step, also writing the step
     * into pageNumber, which the next and previous handlers parse back. Everything is first reset
     * to gray, hidden and disabled, and then the branch for the step turns its own items on. A
     * value outside 1 to 5 leaves all pages hidden and both buttons disabled, yet still writes the
     * value into pageNumber.
     */
    public final void showStep(int step) {
        this.stepIcon1.setImageResource(R.drawable.ic_baseline_radio_button_unchecked_gray_24);
        this.stepIcon2.setImageResource(R.drawable.ic_baseline_radio_button_unchecked_gray_24);
        this.stepIcon3.setImageResource(R.drawable.ic_baseline_radio_button_unchecked_gray_24);
        this.stepIcon4.setImageResource(R.drawable.ic_baseline_radio_button_unchecked_gray_24);
        this.stepIcon5.setImageResource(R.drawable.ic_baseline_radio_button_unchecked_gray_24);
        this.stepLine1.setBackground(getResources().getDrawable(R.drawable.horizontal_line_gray, null));
        this.stepLine2.setBackground(getResources().getDrawable(R.drawable.horizontal_line_gray, null));
        this.stepLine3.setBackground(getResources().getDrawable(R.drawable.horizontal_line_gray, null));
        this.stepLine4.setBackground(getResources().getDrawable(R.drawable.horizontal_line_gray, null));
        this.stepLabel1.setTextColor(ContextCompat.getColor(this, R.color.gray));
        this.stepLabel2.setTextColor(ContextCompat.getColor(this, R.color.gray));
        this.stepLabel3.setTextColor(ContextCompat.getColor(this, R.color.gray));
        this.stepLabel4.setTextColor(ContextCompat.getColor(this, R.color.gray));
        this.stepLabel5.setTextColor(ContextCompat.getColor(this, R.color.gray));
        this.pageLayout1.setVisibility(View.GONE);
        this.pageLayout2.setVisibility(View.GONE);
        this.pageLayout3.setVisibility(View.GONE);
        this.pageLayout4.setVisibility(View.GONE);
        this.pageLayout5.setVisibility(View.GONE);
        // Both buttons start disabled so a step that matches no branch leaves the user with no way
        // to move.
        this.previousButton.setEnabled(false);
        this.nextButton.setEnabled(false);
        this.nextButton.setText(R.string.next);
        // This text is the single record of the current step; onNextClick and onPreviousClick read
        // it back with Integer.parseInt.
        this.pageNumber.setText(String.valueOf(step));
        if (step == 1) {
            this.stepIcon1.setImageResource(R.drawable.ic_baseline_radio_button_checked_color_primary_24);
            this.stepLabel1.setTextColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
            this.pageLayout1.setVisibility(View.VISIBLE);
            this.previousButton.setEnabled(false);
            this.nextButton.setEnabled(true);
            this.nextButton.setText(R.string.next);
        } else if (step == 2) {
            this.stepIcon2.setImageResource(R.drawable.ic_baseline_radio_button_checked_color_primary_24);
            this.stepLabel2.setTextColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
            this.pageLayout2.setVisibility(View.VISIBLE);
            this.previousButton.setEnabled(true);
            this.nextButton.setEnabled(true);
            this.nextButton.setText(R.string.next);
            this.stepLine1.setBackground(getResources().getDrawable(R.drawable.horizontal_line_color_primary, null));
            this.stepIcon1.setImageResource(R.drawable.ic_baseline_check_circle_color_primary_24);
        } else if (step == 3) {
            this.stepIcon3.setImageResource(R.drawable.ic_baseline_radio_button_checked_color_primary_24);
            this.stepLabel3.setTextColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
            this.pageLayout3.setVisibility(View.VISIBLE);
            this.previousButton.setEnabled(true);
            this.nextButton.setEnabled(true);
            this.nextButton.setText(R.string.next);
            this.stepLine1.setBackground(getResources().getDrawable(R.drawable.horizontal_line_color_primary, null));
            this.stepLine2.setBackground(getResources().getDrawable(R.drawable.horizontal_line_color_primary, null));
            this.stepIcon1.setImageResource(R.drawable.ic_baseline_check_circle_color_primary_24);
            this.stepIcon2.setImageResource(R.drawable.ic_baseline_check_circle_color_primary_24);
        } else if (step == 4) {
            this.stepIcon4.setImageResource(R.drawable.ic_baseline_radio_button_checked_color_primary_24);
            this.stepLabel4.setTextColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
            this.pageLayout4.setVisibility(View.VISIBLE);
            this.previousButton.setEnabled(true);
            this.nextButton.setEnabled(true);
            this.nextButton.setText(R.string.next);
            this.stepLine1.setBackground(getResources().getDrawable(R.drawable.horizontal_line_color_primary, null));
            this.stepLine2.setBackground(getResources().getDrawable(R.drawable.horizontal_line_color_primary, null));
            this.stepLine3.setBackground(getResources().getDrawable(R.drawable.horizontal_line_color_primary, null));
            this.stepIcon1.setImageResource(R.drawable.ic_baseline_check_circle_color_primary_24);
            this.stepIcon2.setImageResource(R.drawable.ic_baseline_check_circle_color_primary_24);
            this.stepIcon3.setImageResource(R.drawable.ic_baseline_check_circle_color_primary_24);
        } else if (step == 5) {
            this.stepIcon5.setImageResource(R.drawable.ic_baseline_radio_button_checked_color_primary_24);
            this.stepLabel5.setTextColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
            this.pageLayout5.setVisibility(View.VISIBLE);
            this.previousButton.setEnabled(true);
            this.nextButton.setEnabled(true);
            // On the last step the next button is relabelled update, matching onNextClick, which
            // on page 5 clicks the update button instead of advancing.
            this.nextButton.setText(R.string.update);
            this.stepLine1.setBackground(getResources().getDrawable(R.drawable.horizontal_line_color_primary, null));
            this.stepLine2.setBackground(getResources().getDrawable(R.drawable.horizontal_line_color_primary, null));
            this.stepLine3.setBackground(getResources().getDrawable(R.drawable.horizontal_line_color_primary, null));
            this.stepLine4.setBackground(getResources().getDrawable(R.drawable.horizontal_line_color_primary, null));
            this.stepIcon1.setImageResource(R.drawable.ic_baseline_check_circle_color_primary_24);
            this.stepIcon2.setImageResource(R.drawable.ic_baseline_check_circle_color_primary_24);
            this.stepIcon3.setImageResource(R.drawable.ic_baseline_check_circle_color_primary_24);
            this.stepIcon4.setImageResource(R.drawable.ic_baseline_check_circle_color_primary_24);
        }
    }

    /**
     * Binds every view, builds three tabs (personal, address, KYC), sets input filters, starts
     * loading the profile, and wires the birth date picker and the pincode lookup. The form opens
     * on step 1 with several optional fields hidden. The text fields are filled later, in
     * onBoolean.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        getSupportActionBar().setTitle(R.string.profile);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        this.tabHost = (TabHost) findViewById(R.id.tabHost);
        this.tabHost.setup();
        TabHost.TabSpec personalTab = this.tabHost.newTabSpec(getResources().getString(R.string.personal));
        personalTab.setContent(R.id.tab1);
        personalTab.setIndicator(getResources().getString(R.string.personal));
        this.tabHost.addTab(personalTab);
        TabHost.TabSpec addressTab = this.tabHost.newTabSpec(getResources().getString(R.string.address));
        addressTab.setContent(R.id.tab2);
        addressTab.setIndicator(getResources().getString(R.string.address));
        this.tabHost.addTab(addressTab);
        TabHost.TabSpec kycTab = this.tabHost.newTabSpec(getResources().getString(R.string.kyc));
        kycTab.setContent(R.id.tab3);
        kycTab.setIndicator(getResources().getString(R.string.kyc));
        this.tabHost.addTab(kycTab);
        this.userType = (TextInputEditText) findViewById(R.id.txtUserType);
        this.firstName = (TextInputEditText) findViewById(R.id.txtFirstName);
        this.lastName = (TextInputEditText) findViewById(R.id.txtLastName);
        this.address = (TextInputEditText) findViewById(R.id.txtAddress);
        this.birthDate = (TextInputEditText) findViewById(R.id.txtBirthDate);
        this.pinCode = (TextInputEditText) findViewById(R.id.txtPinCode);
        this.city = (TextInputEditText) findViewById(R.id.txtCity);
        this.district = (TextInputEditText) findViewById(R.id.txtDistrict);
        this.state = (TextInputEditText) findViewById(R.id.txtState);
        this.country = (TextInputEditText) findViewById(R.id.txtCountry);
        this.email = (TextInputEditText) findViewById(R.id.txtEmailID);
        this.mobile = (TextInputEditText) findViewById(R.id.txtMobileNumber);
        this.updateButton = (Button) findViewById(R.id.btnUpdate);
        this.aadharNumber = (TextInputEditText) findViewById(R.id.txtAadharNumber);
        this.panNumber = (TextInputEditText) findViewById(R.id.txtPANNumber);
        this.aadhaarImage = (ImageView) findViewById(R.id.ivUploadAadhar);
        this.panImage = (ImageView) findViewById(R.id.ivUploadPAN);
        this.photoImage = (ImageView) findViewById(R.id.ivUploadPhoto);
        this.aadhaarBackImage = (ImageView) findViewById(R.id.ivUploadAadharBack);
        this.emailLayout = (TextInputLayout) findViewById(R.id.txtIpEmail);
        this.taluka = (TextInputEditText) findViewById(R.id.txtTaluka);
        this.businessName = (TextInputEditText) findViewById(R.id.txtBusinessName);
        this.gstNumber = (TextInputEditText) findViewById(R.id.txtGSTNumber);
        this.genderLayout = (TextInputLayout) findViewById(R.id.txtIpGender);
        this.genderField = (AutoCompleteTextView) findViewById(R.id.txtGender);
        this.maritalStatusLayout = (TextInputLayout) findViewById(R.id.txtIpMaritalStatus);
        this.maritalStatusField = (AutoCompleteTextView) findViewById(R.id.txtMaritalStatus);
        this.occupationLayout = (TextInputLayout) findViewById(R.id.txtIpOccupation);
        this.occupation = (TextInputEditText) findViewById(R.id.txtOccupation);
        this.nomineeNameLayout = (TextInputLayout) findViewById(R.id.txtIpNomineeName);
        this.nomineeName = (TextInputEditText) findViewById(R.id.txtNomineeName);
        this.nomineeRelationLayout = (TextInputLayout) findViewById(R.id.txtIpNomineeRelation);
        this.nomineeRelationField = (AutoCompleteTextView) findViewById(R.id.txtNomineeRelation);
        this.landmarkLayout = (TextInputLayout) findViewById(R.id.txtIpLandmark);
        this.landmark = (TextInputEditText) findViewById(R.id.txtLandmark);
        this.userTypeLayout = (TextInputLayout) findViewById(R.id.txtILUserType);
        this.pageNumber = (TextView) findViewById(R.id.tvPageNumber);
        this.stepIcon1 = (ImageView) findViewById(R.id.imageView1);
        this.stepIcon2 = (ImageView) findViewById(R.id.imageView2);
        this.stepIcon3 = (ImageView) findViewById(R.id.imageView3);
        this.stepIcon4 = (ImageView) findViewById(R.id.imageView4);
        this.stepIcon5 = (ImageView) findViewById(R.id.imageView5);
        this.stepLine1 = findViewById(R.id.view1);
        this.stepLine2 = findViewById(R.id.view2);
        this.stepLine3 = findViewById(R.id.view3);
        this.stepLine4 = findViewById(R.id.view4);
        this.stepLabel1 = (TextView) findViewById(R.id.textView1);
        this.stepLabel2 = (TextView) findViewById(R.id.textView2);
        this.stepLabel3 = (TextView) findViewById(R.id.textView3);
        this.stepLabel4 = (TextView) findViewById(R.id.textView4);
        this.stepLabel5 = (TextView) findViewById(R.id.textView5);
        this.pageLayout1 = (LinearLayout) findViewById(R.id.layout1);
        this.pageLayout2 = (LinearLayout) findViewById(R.id.layout2);
        this.pageLayout3 = (LinearLayout) findViewById(R.id.layout3);
        this.pageLayout4 = (LinearLayout) findViewById(R.id.layout4);
        this.pageLayout5 = (LinearLayout) findViewById(R.id.layout5);
        this.previousButton = (Button) findViewById(R.id.btnPrevious);
        this.nextButton = (Button) findViewById(R.id.btnNext);
        this.aadhaarLayout = (LinearLayout) findViewById(R.id.aadhaar_layout);
        this.panLayout = (LinearLayout) findViewById(R.id.pan_layout);
        this.photoLayout = (LinearLayout) findViewById(R.id.photo_layout);
        this.aadhaarBackLayout = (LinearLayout) findViewById(R.id.aadhaar_layout_back);
        this.middleNameLayout = (TextInputLayout) findViewById(R.id.txtIpMiddleName);
        this.middleName = (TextInputEditText) findViewById(R.id.txtMiddleName);
        // PAN input is forced to upper case and capped at 10 characters and GST at 15, the lengths
        // onUpdateClick checks; the other fields only get upper-casing. Calling setFilters
        // replaces any filters set in the layout.
        this.panNumber.setFilters(new InputFilter[] { new InputFilter.AllCaps(), new InputFilter.LengthFilter(10) });
        this.gstNumber.setFilters(new InputFilter[] { new InputFilter.AllCaps(), new InputFilter.LengthFilter(15) });
        this.businessName.setFilters(new InputFilter[] { new InputFilter.AllCaps() });
        this.firstName.setFilters(new InputFilter[] { new InputFilter.AllCaps() });
        this.lastName.setFilters(new InputFilter[] { new InputFilter.AllCaps() });
        this.address.setFilters(new InputFilter[] { new InputFilter.AllCaps() });
        this.city.setFilters(new InputFilter[] { new InputFilter.AllCaps() });
        this.taluka.setFilters(new InputFilter[] { new InputFilter.AllCaps() });
        this.district.setFilters(new InputFilter[] { new InputFilter.AllCaps() });
        this.state.setFilters(new InputFilter[] { new InputFilter.AllCaps() });
        this.middleName.setFilters(new InputFilter[] { new InputFilter.AllCaps() });
        this.nomineeName.setFilters(new InputFilter[] { new InputFilter.AllCaps() });
        this.landmark.setFilters(new InputFilter[] { new InputFilter.AllCaps() });
        this.occupation.setFilters(new InputFilter[] { new InputFilter.AllCaps() });
        // Passes this activity in three argument positions together with TRUE and 11; onBoolean,
        // which copies AppUtils.currentUser into the form when its flag is true, is the only place
        // the fields are filled.
        new ApiResponseHandler(this, this, this, Boolean.TRUE, 11).request();
        this.birthDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View paramAnonymousView) {
                // The picker starts at today's date unless the field already holds a date, in
                // which case it opens on that date.
                Calendar calendar = Calendar.getInstance();
                if (!com.fennotro.ViewUtils.isTextInputEqualTo(ProfileNew.this.birthDate, "")) {
                    Date date;
                    try {
                        // The field's date is parsed with the dd/MM/yyyy pattern, so "05/08/1990"
                        // becomes 5 August 1990.
                        date = (new SimpleDateFormat("dd/MM/yyyy")).parse(ProfileNew.this.birthDate.getText().toString().trim());
                    } catch (ParseException e) {
                        // On a parse failure the date comes from ViewUtils.handleParseError and is
                        // then passed to calendar.setTime unchanged.
                        date = com.fennotro.ViewUtils.handleParseError(e);
                    }
                    calendar.setTime(date);
                }
                // MONTH is zero-based, which DatePickerDialog also expects.
                int year = calendar.get(Calendar.YEAR);
                int month = calendar.get(Calendar.MONTH);
                int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
                // ProfileNewDateSetListener receives this activity so the chosen date can be
                // written back to the form.
                DatePickerDialog datePickerDialog = new DatePickerDialog(ProfileNew.this, new ProfileNewDateSetListener(ProfileNew.this), year, month, dayOfMonth);
                // showMaxDatePicker gets both the DatePicker and its dialog; the dialog is not
                // shown in this method.
                com.fennotro.ViewUtils.showMaxDatePicker(datePickerDialog.getDatePicker(), datePickerDialog);
            }
        });
        // Only afterTextChanged does any work; the other two callbacks must exist to satisfy the
        // TextWatcher interface.
        this.pinCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                // look up taluka, district and state once a full 6-digit pincode is entered
                if (ProfileNew.this.pincodeLookupEnabled && com.fennotro.ViewUtils.getTextInputLength(ProfileNew.this.pinCode) == 6) {
                    HashMap<String, String> params = new HashMap<>();
                    // The pincode is encrypted with AppUtils.encryptAes before it is put in the
                    // request parameters. The reply is delivered to navigateAfterLogin, since this
                    // activity is passed as the callback.
                    params.put("pincode", AppUtils.encryptAes(ProfileNew.this.pinCode.getText().toString().trim()));
                    new ApiRequestTask(ProfileNew.this, ProfileNew.this, ApiUrls.PINCODE, params, ProfileNew.this, Boolean.TRUE).sendRequest();
                }
            }
        });
        // applyClickEffect is applied to the birth date field, the update button and all four
        // document images.
        com.fennotro.data.ViewUtils.applyClickEffect(new View[] { this.birthDate, this.updateButton, this.aadhaarImage, this.panImage, this.photoImage, this.aadhaarBackImage });
        // Step 1 is drawn here; before this call pageNumber holds whatever the layout gave it.
        showStep(1);
        // These optional personal fields are hidden while the user type field is kept visible.
        // onBoolean still writes values into the hidden fields.
        this.middleNameLayout.setVisibility(View.GONE);
        this.genderLayout.setVisibility(View.GONE);
        this.maritalStatusLayout.setVisibility(View.GONE);
        this.occupationLayout.setVisibility(View.GONE);
        this.nomineeNameLayout.setVisibility(View.GONE);
        this.nomineeRelationLayout.setVisibility(View.GONE);
        this.landmarkLayout.setVisibility(View.GONE);
        this.userTypeLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Fills the form from AppUtils.currentUser when the flag is true and does nothing when it is
     * false. Afterwards it locks the KYC sections if the status calls for it, starts downloads of
     * document images already stored, and chooses the starting tab from the launch intent. The
     * order matters: pincodeLookupEnabled is turned on only after the pincode text is set.
     */
    @Override
    public final void onBoolean(Boolean flag) {
        String userType;
        if (flag) {
            int i;
            try {
                // The user type code is stored as text; a value that is missing or not numeric is
                // logged and treated as 0, which maps to an empty label.
                i = Integer.parseInt(AppUtils.currentUser.getType());
            } catch (Exception e) {
                e.printStackTrace();
                i = 0;
            }
            // Maps the numeric user type to a display label: 1 master admin, 2 white label, 3
            // master distributor, 4 distributor, 5 retailer, 6 customer, 7 API user; any other
            // number gives "".
            switch (i) {
                case 7:
                    userType = getResources().getString(R.string.api_user);
                    break;
                case 6:
                    userType = getResources().getString(R.string.customer);
                    break;
                case 5:
                    userType = getResources().getString(R.string.retailer);
                    break;
                case 4:
                    userType = getResources().getString(R.string.distributor);
                    break;
                case 3:
                    userType = getResources().getString(R.string.master_distributor);
                    break;
                case 2:
                    userType = getResources().getString(R.string.white_label);
                    break;
                case 1:
                    userType = getResources().getString(R.string.master_admin);
                    break;
                default:
                    userType = "";
                    break;
            }
            this.userType.setText(userType);
            this.firstName.setText(AppUtils.currentUser.getFname());
            this.lastName.setText(AppUtils.currentUser.getLname());
            this.address.setText(AppUtils.currentUser.getAddress());
            this.birthDate.setText(AppUtils.currentUser.getDob());
            this.pinCode.setText(AppUtils.currentUser.getPincode());
            this.city.setText(AppUtils.currentUser.getCity());
            this.district.setText(AppUtils.currentUser.getDist());
            this.state.setText(AppUtils.currentUser.getState());
            // Country is always set to "India" instead of being read from the profile.
            this.country.setText("India");
            this.email.setText(AppUtils.currentUser.getEmail());
            this.mobile.setText(AppUtils.currentUser.getMobile());
            this.aadharNumber.setText(AppUtils.currentUser.getAdhar_no());
            this.panNumber.setText(AppUtils.currentUser.getPan_no());
            this.taluka.setText(AppUtils.currentUser.getTaluka());
            this.businessName.setText(AppUtils.currentUser.getBusiness_name());
            this.gstNumber.setText(AppUtils.currentUser.getGst_number());
            this.middleName.setText(AppUtils.currentUser.getMiddle_name());
            // Gender codes 1, 2 and 3 become MALE, FEMALE and OTHER; any other code leaves
            // whatever text the field already has.
            if (AppUtils.currentUser.getGender().equals("1")) {
                this.genderField.setText("MALE");
            } else if (AppUtils.currentUser.getGender().equals("2")) {
                this.genderField.setText("FEMALE");
            } else if (AppUtils.currentUser.getGender().equals("3")) {
                this.genderField.setText("OTHER");
            }
            // Marital status codes 1 and 2 become MARRIED and UNMARRIED; other codes leave the
            // field unchanged.
            if (AppUtils.currentUser.getMarital_status().equals("1")) {
                this.maritalStatusField.setText("MARRIED");
            } else if (AppUtils.currentUser.getMarital_status().equals("2")) {
                this.maritalStatusField.setText("UNMARRIED");
            }
            this.occupation.setText(AppUtils.currentUser.getOccupation());
            this.nomineeName.setText(AppUtils.currentUser.getNominee_name());
            new RelationType();
            // RelationType.labelFor turns the stored nominee relation value into the text shown in
            // the field.
            this.nomineeRelationField.setText(RelationType.labelFor(AppUtils.currentUser.getNominee_relation()));
            this.landmark.setText(AppUtils.currentUser.getLandmark());
            // Set only after pinCode.setText above, so on the first call filling in the saved
            // pincode does not start a lookup, while later edits by the user do.
            this.pincodeLookupEnabled = Boolean.TRUE;
            // When the KYC status string equals StatusCodes3.STATUS_TWO the Aadhaar, PAN and photo
            // sections are locked: ID number fields and images are disabled and every upload
            // prompt is hidden, so no document can be replaced.
            if (AppUtils.currentUser.getKyc_status().equals(StatusCodes3.STATUS_TWO.toString())) {
                this.aadhaarFrontLocked = Boolean.TRUE;
                this.aadharNumber.setEnabled(false);
                this.aadhaarLayout.setVisibility(View.GONE);
                this.aadhaarImage.setEnabled(false);
                this.aadhaarBackLocked = Boolean.TRUE;
                this.aadharNumber.setEnabled(false);
                this.aadhaarBackLayout.setVisibility(View.GONE);
                this.aadhaarBackImage.setEnabled(false);
                this.panLocked = Boolean.TRUE;
                this.panNumber.setEnabled(false);
                this.panLayout.setVisibility(View.GONE);
                this.panImage.setEnabled(false);
                this.photoLocked = Boolean.TRUE;
                this.photoLayout.setVisibility(View.GONE);
                this.photoImage.setEnabled(false);
            }
            // Each document already on the server is downloaded in the background from
            // AppConfig.IMAGE_BASE_URL plus its stored file name. Its upload prompt is hidden
            // right away and shown again by the loader only if the download fails.
            if (!AppUtils.currentUser.getAdhar_file().trim().equals("")) {
                (new AadhaarFrontImageLoader()).execute(new String[] { AppConfig.IMAGE_BASE_URL + AppUtils.currentUser.getAdhar_file() });
                this.aadhaarLayout.setVisibility(View.GONE);
            }
            if (!AppUtils.currentUser.getAdhar_file_back().trim().equals("")) {
                (new AadhaarBackImageLoader()).execute(new String[] { AppConfig.IMAGE_BASE_URL + AppUtils.currentUser.getAdhar_file_back() });
                this.aadhaarBackLayout.setVisibility(View.GONE);
            }
            if (!AppUtils.currentUser.getPan_file().trim().equals("")) {
                (new PanImageLoader()).execute(new String[] { AppConfig.IMAGE_BASE_URL + AppUtils.currentUser.getPan_file() });
                this.panLayout.setVisibility(View.GONE);
            }
            if (!AppUtils.currentUser.getPhoto_file().trim().equals("")) {
                (new PhotoImageLoader()).execute(new String[] { AppConfig.IMAGE_BASE_URL + AppUtils.currentUser.getPhoto_file() });
                this.photoLayout.setVisibility(View.GONE);
            }
            // An email already on file is shown but not editable on a light gray box; an empty one
            // stays editable on a white box (-1 is the ARGB value 0xFFFFFFFF).
            if (com.fennotro.ViewUtils.isTextInputEqualTo(this.email, "")) {
                this.email.setEnabled(true);
                this.emailLayout.setBoxBackgroundColor(-1);
            } else {
                this.email.setEnabled(false);
                this.emailLayout.setBoxBackgroundColor(ContextCompat.getColor(this, R.color.light_gray));
            }
            // The launch intent picks the starting tab. is_kyc_view with request_type, a true
            // is_qr_view and a true UpdateKYC each end on the KYC tab, index 2. A false flag
            // returns early and leaves the first tab showing.
            Intent intent = getIntent();
            if (intent.hasExtra("is_kyc_view") && intent.hasExtra("request_type")) {
                this.kycViewMode = intent.getBooleanExtra("is_kyc_view", false);
                intent.getIntExtra("request_type", 0);
                if (!this.kycViewMode) {
                    return;
                }
            } else if (intent.hasExtra("is_qr_view")) {
                // IntentUtils.getBooleanExtra reads the flag with false as its default, so only an
                // explicit true reaches the KYC tab.
                if (!IntentUtils.getBooleanExtra(intent, "is_qr_view", false)) {
                    return;
                }
            } else if (intent.hasExtra("UpdateKYC")) {
                if (!IntentUtils.getBooleanExtra(intent, "UpdateKYC", false)) {
                    return;
                }
                // UpdateKYC mode retitles the screen and hides the headers of all three tabs, so
                // the user cannot switch away from the KYC tab selected below.
                getSupportActionBar().setTitle(R.string.update_kyc);
                this.tabHost.getTabWidget().getChildTabViewAt(0).setVisibility(View.GONE);
                this.tabHost.getTabWidget().getChildTabViewAt(1).setVisibility(View.GONE);
                this.tabHost.getTabWidget().getChildTabViewAt(2).setVisibility(View.GONE);
            } else {
                // With none of the other extras present the screen stays on its first tab;
                // is_uti_view, when given, is only stored in utiViewMode.
                if (intent.hasExtra("is_uti_view")) {
                    this.utiViewMode = intent.getBooleanExtra("is_uti_view", false);
                }
                return;
            }
            // Index 2 is the KYC tab, the third one added in onCreate.
            this.tabHost.setCurrentTab(2);
        }
    }

    /**
     * Receives the pincode lookup reply sent from the pincode TextWatcher. When isError is true
     * nothing is changed. A reply equal to StatusCodes2.CODE_41 as text means the pincode was not
     * recognised; anything else is parsed as JSON with taluka, district and state keys.
     */
    @Override
    public final void navigateAfterLogin(String result, boolean isError) {
        if (!isError) {
            if (result.equals(StatusCodes2.CODE_41.toString())) {
                AppUtils.showToast(this, getResources().getString(R.string.invalid_pincode));
            } else {
                try {
                    // A missing key throws JSONException after any earlier setText calls have run,
                    // so a reply with taluka but no district fills only taluka before the
                    // exception is logged.
                    JSONObject jsonObject = new JSONObject(result);
                    this.taluka.setText(jsonObject.getString("taluka"));
                    this.district.setText(jsonObject.getString("district"));
                    this.state.setText(jsonObject.getString("state"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Resumes the action that asked for a permission: 6874 opens the camera through launchCamera
     * and 7844 opens the gallery picker with request code 100. Only the first grant result is
     * checked, since each request names one permission. An empty result array, which happens when
     * the request is interrupted, counts as a denial and shows the permission_denied toast.
     */
    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 6874:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    launchCamera();
                    break;
                }
                AppUtils.showToast(this, getResources().getString(R.string.permission_denied));
                break;
            case 7844:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Intent gallery = new Intent("android.intent.action.PICK", MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(gallery, 100);
                    break;
                }
                AppUtils.showToast(this, getResources().getString(R.string.permission_denied));
                break;
        }
    }

    // 100: image picked from the gallery, 101: image taken with the camera, 203: crop result
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The pick and camera branches set the crop aspect ratio from these defaults: the photo
        // target gets 700 by 1000, a portrait frame, and every document target gets 1000 by 500, a
        // 2:1 landscape frame. These two branches fall through to start the cropper, while the
        // crop result branch always returns.
        int aspectRatioX = 700;
        int aspectRatioY = 500;
        CropImage.ActivityBuilder cropImage;
        // A cancelled or empty pick falls to the else branch and does nothing.
        if (requestCode == 100 && resultCode == RESULT_OK && data != null) {
            Uri imageUri = data.getData();
            if (this.uploadTarget.equals(getResources().getString(R.string.upload_photo))) {
                aspectRatioY = 1000;
            } else {
                aspectRatioX = 1000;
            }
            // CropImage.activity builds the crop screen for the chosen image; when it finishes,
            // its result returns here under request code 203.
            cropImage = CropImage.activity(imageUri);
        } else if (requestCode == 101 && resultCode == RESULT_OK && data != null) {
            // The in-app camera returns the saved file path in the file_path extra, and it is
            // wrapped in a file Uri so the cropper can read it.
            String fileUri = data.getStringExtra("file_path");
            Uri imageUri = Uri.fromFile(new File(fileUri));
            if (this.uploadTarget.equals(getResources().getString(R.string.upload_photo))) {
                aspectRatioY = 1000;
            } else {
                aspectRatioX = 1000;
            }
            cropImage = CropImage.activity(imageUri);
        } else {
            // Request code 203 carries the crop outcome. RESULT_OK places the bitmap in the
            // ImageView named by uploadTarget and hides that upload prompt; code 204 carries the
            // crop error, which is only logged.
            if (requestCode == 203) {
                // The crop result is read before the result code is checked, because both the
                // success Uri and the error come from this object.
                CropImageView.CropResult result = CropImage.getActivityResult(data);
                if (resultCode == RESULT_OK) {
                    try {
                        Uri resultUri = result.getUri();
                        // The cropped file is decoded through the content resolver; a failure here
                        // is logged and leaves the ImageView unchanged.
                        Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), resultUri);
                        if (bitmap != null) {
                            if (this.uploadTarget.equals(getResources().getString(R.string.upload_aadhar))) {
                                this.aadhaarImage.setImageBitmap(bitmap);
                                this.aadhaarLayout.setVisibility(View.GONE);
                            } else if (this.uploadTarget.equals(getResources().getString(R.string.upload_aadhaar_back))) {
                                this.aadhaarBackImage.setImageBitmap(bitmap);
                                this.aadhaarBackLayout.setVisibility(View.GONE);
                            } else if (this.uploadTarget.equals(getResources().getString(R.string.upload_pan))) {
                                this.panImage.setImageBitmap(bitmap);
                                this.panLayout.setVisibility(View.GONE);
                            } else if (this.uploadTarget.equals(getResources().getString(R.string.upload_photo))) {
                                this.photoImage.setImageBitmap(bitmap);
                                this.photoLayout.setVisibility(View.GONE);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (resultCode == 204) {
                    Throwable error = result.getError();
                    error.printStackTrace();
                }
                // uploadTarget is reset on every crop outcome, including failure or cancel, so the
                // next upload must set it again before it is used.
                this.uploadTarget = "";
            }
            return;
        }
        // Auto-zoom is turned off and the ratio from above is applied before the crop screen
        // starts.
        cropImage.setAutoZoomEnabled(false);
        cropImage.setAspectRatio(aspectRatioX, aspectRatioY);
        cropImage.start(this);
    }

    /**
     * Handles the action bar up arrow the same way as the back button, then defers to the
     * superclass for the return value.
     */
    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Checks the profile in a fixed order: name, birth date, pincode, address, then the address
     * parts, the Aadhaar and PAN numbers and the optional GST. Only the first failure is reported,
     * with the tab holding that field brought forward. When every check passes it queues the
     * profile upload with a progress dialog showing. The document images are not checked here;
     * onNextClick checks them on the KYC steps.
     */
    public void onUpdateClick(View v) {
        Boolean flag;
        TextInputEditText focusField = null;
        // The GST value is read before the checks so the GST test below can compare it with "" and
        // check its length.
        String gst = com.fennotro.ViewUtils.getTextInputValue(this.gstNumber);
        if (com.fennotro.ViewUtils.isTextInputEqualTo(this.firstName, "")) {
            flag = Boolean.FALSE;
            focusField = this.firstName;
            this.firstName.setError(getResources().getString(R.string.please_enter_first_name));
            tabHost.setCurrentTab(0);
        } else if (com.fennotro.ViewUtils.isTextInputEqualTo(this.lastName, "")) {
            flag = Boolean.FALSE;
            focusField = this.lastName;
            this.lastName.setError(getResources().getString(R.string.please_enter_last_name));
            tabHost.setCurrentTab(0);
        } else if (com.fennotro.ViewUtils.isTextInputEqualTo(this.birthDate, "")) {
            flag = Boolean.FALSE;
            focusField = this.birthDate;
            AppUtils.showToast(this, getResources().getString(R.string.please_enter_birth_date));
            tabHost.setCurrentTab(0);
        } else if (com.fennotro.ViewUtils.isTextInputEqualTo(this.pinCode, "")) {
            flag = Boolean.FALSE;
            focusField = this.pinCode;
            this.pinCode.setError(getResources().getString(R.string.please_enter_pincode));
            tabHost.setCurrentTab(1);
        } else if (com.fennotro.ViewUtils.isTextInputEqualTo(this.address, "")) {
            flag = Boolean.FALSE;
            focusField = this.address;
            this.address.setError(getResources().getString(R.string.please_enter_address));
            tabHost.setCurrentTab(1);
        } else if (com.fennotro.ViewUtils.isTextInputEqualTo(this.pinCode, "") || com.fennotro.ViewUtils.getTextInputLength(this.pinCode) == 6) {
            if (com.fennotro.ViewUtils.isTextInputEqualTo(this.city, "")) {
                flag = Boolean.FALSE;
                focusField = this.city;
                this.city.setError(getResources().getString(R.string.please_enter_village));
                tabHost.setCurrentTab(1);
            } else if (com.fennotro.ViewUtils.isTextInputEqualTo(this.taluka, "")) {
                flag = Boolean.FALSE;
                focusField = this.taluka;
                this.taluka.setError(getResources().getString(R.string.please_enter_taluka));
                tabHost.setCurrentTab(1);
            } else if (com.fennotro.ViewUtils.isTextInputEqualTo(this.district, "")) {
                flag = Boolean.FALSE;
                focusField = this.district;
                this.district.setError(getResources().getString(R.string.please_enter_district));
                tabHost.setCurrentTab(1);
            } else if (com.fennotro.ViewUtils.isTextInputEqualTo(this.state, "")) {
                flag = Boolean.FALSE;
                focusField = this.state;
                this.state.setError(getResources().getString(R.string.please_enter_state));
                tabHost.setCurrentTab(1);
            } else if (com.fennotro.ViewUtils.isTextInputEqualTo(this.aadharNumber, "")) {
                // The Aadhaar and PAN failures use toasts and leave focusField null, so no field
                // is focused for them; the tab still switches to KYC, index 2.
                flag = Boolean.FALSE;
                AppUtils.showToast(this, getResources().getString(R.string.please_enter_aadhar_number));
                tabHost.setCurrentTab(2);
            } else if (com.fennotro.ViewUtils.getTextInputLength(this.aadharNumber) != 12) {
                flag = Boolean.FALSE;
                AppUtils.showToast(this, getResources().getString(R.string.please_enter_valid_aadhar_number));
                tabHost.setCurrentTab(2);
            } else if (com.fennotro.ViewUtils.isTextInputEqualTo(this.panNumber, "")) {
                flag = Boolean.FALSE;
                AppUtils.showToast(this, getResources().getString(R.string.please_enter_pan_number));
                tabHost.setCurrentTab(2);
            } else if (AppUtils.isValidPan(this.panNumber.getText().toString().trim())) {
                // the GST number is optional but must be a valid 15-character GSTIN when given
                if (!gst.equals("") && (gst.length() != 15 || !AppUtils.isValidGstin(gst))) {
                    flag = Boolean.FALSE;
                    this.gstNumber.setError(getResources().getString(R.string.please_enter_valid_gst_number));
                    this.gstNumber.requestFocus();
                    tabHost.setCurrentTab(0);
                } else {
                    flag = Boolean.TRUE;
                }
            } else {
                flag = Boolean.FALSE;
                AppUtils.showToast(this, getResources().getString(R.string.please_enter_valid_pan_number));
                tabHost.setCurrentTab(2);
            }
        } else {
            flag = Boolean.FALSE;
            focusField = this.pinCode;
            this.pinCode.setError(getResources().getString(R.string.please_enter_valid_pincode));
            tabHost.setCurrentTab(1);
        }
        // Focus is requested after the tab switch so the field is on the visible tab when it
        // receives focus.
        if (focusField != null)
            focusField.requestFocus();
        if (flag) {
            // Creating the holder shows a progress dialog that cannot be cancelled; the same
            // holder is given to the request and to both listeners.
            ProgressDialogHolder dialogHolder = new ProgressDialogHolder();
            // ProfileNewUploadRequest gets the holder, the ApiUrls.UPDATE_PROFILE address and
            // separate success and error listeners.
            Request profileNewUploadRequest = new ProfileNewUploadRequest(dialogHolder, ApiUrls.UPDATE_PROFILE, new ProfileNewResponseListener(dialogHolder), new ProfileNewErrorListener(dialogHolder));
            RequestQueue requestQueue = VolleySingleton.getInstance(getApplicationContext()).getRequestQueue();
            // A 60,000 ms timeout with 0 retries and a backoff multiplier of 1.0 sends the update
            // exactly once, with no automatic resend.
            profileNewUploadRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 1.0F));
            requestQueue.add(profileNewUploadRequest);
        }
    }

    /**
     * Holds the progress dialog for one profile upload. The constructor creates and shows it at
     * once, and setCancelable(false) keeps the back key from dismissing it.
     */
    public final class ProgressDialogHolder {
        public Dialog dialog;
        /**
         * Keeps a reference to the enclosing activity for code that receives the holder.
         */
        public final ProfileNew owner = ProfileNew.this;

        public ProgressDialogHolder() {
            // dialog is always null when this runs, because a new holder is created for each
            // upload, so every holder builds its own dialog.
            if (this.dialog == null) {
                this.dialog = new Dialog(ProfileNew.this);
                this.dialog.setContentView(R.layout.progress_dialog);
                this.dialog.setCancelable(false);
                // A transparent window background lets only the progress_dialog layout show.
                this.dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            }
            // show() runs in the constructor, so the dialog appears as soon as onUpdateClick
            // creates the holder.
            this.dialog.show();
        }
    }

    /**
     * Downloads the stored Aadhaar front image in the background and shows it on the main thread.
     * A failed download gives null, which puts the Aadhaar front upload prompt back so the user
     * can upload a new image.
     */
    public final class AadhaarFrontImageLoader extends AsyncTask {
        @Override
        public final Object doInBackground(Object[] params) {
            // The single URL comes in as the first element of the String array passed to execute
            // in onBoolean.
            String urlDisplay = ((String[]) params)[0];
            Bitmap bitmap;
            try {
                // The URL is opened through Firebase Performance's stream wrapper and decoded
                // straight into a Bitmap; decodeStream returns null for data it cannot decode, and
                // that takes the same path as a network failure.
                bitmap = BitmapFactory.decodeStream(FirebasePerfUrlConnection.openStream(new URL(urlDisplay)));
            } catch (Exception e) {
                e.printStackTrace();
                bitmap = null;
            }
            return bitmap;
        }

        /**
         * Runs on the main thread, so it can change views directly.
         */
        @Override
        public final void onPostExecute(Object object) {
            Bitmap bitmap = (Bitmap) object;
            super.onPostExecute(bitmap);
            if (bitmap != null) {
                ProfileNew.this.aadhaarImage.setImageBitmap(bitmap);
            } else {
                // onBoolean hid this prompt when the download started; a failed download shows it
                // again.
                ProfileNew.this.aadhaarLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Same download and fallback as AadhaarFrontImageLoader, but for the Aadhaar back image and
     * its upload prompt.
     */
    public final class AadhaarBackImageLoader extends AsyncTask {
        @Override
        public final Object doInBackground(Object[] params) {
            String urlDisplay = ((String[]) params)[0];
            Bitmap bitmap;
            try {
                bitmap = BitmapFactory.decodeStream(FirebasePerfUrlConnection.openStream(new URL(urlDisplay)));
            } catch (Exception e) {
                e.printStackTrace();
                bitmap = null;
            }
            return bitmap;
        }

        @Override
        public final void onPostExecute(Object object) {
            Bitmap bitmap = (Bitmap) object;
            super.onPostExecute(bitmap);
            if (bitmap != null) {
                ProfileNew.this.aadhaarBackImage.setImageBitmap(bitmap);
            } else {
                ProfileNew.this.aadhaarBackLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Same download and fallback as AadhaarFrontImageLoader, applied to the PAN image and its
     * upload prompt.
     */
    public final class PanImageLoader extends AsyncTask {
        @Override
        public final Object doInBackground(Object[] params) {
            String urlDisplay = ((String[]) params)[0];
            Bitmap bitmap;
            try {
                bitmap = BitmapFactory.decodeStream(FirebasePerfUrlConnection.openStream(new URL(urlDisplay)));
            } catch (Exception e) {
                e.printStackTrace();
                bitmap = null;
            }
            return bitmap;
        }

        @Override
        public final void onPostExecute(Object object) {
            Bitmap bitmap = (Bitmap) object;
            super.onPostExecute(bitmap);
            if (bitmap != null) {
                ProfileNew.this.panImage.setImageBitmap(bitmap);
            } else {
                ProfileNew.this.panLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Same download and fallback as AadhaarFrontImageLoader, applied to the profile photo and its
     * upload prompt.
     */
    public final class PhotoImageLoader extends AsyncTask {
        @Override
        public final Object doInBackground(Object[] params) {
            String urlDisplay = ((String[]) params)[0];
            Bitmap bitmap;
            try {
                bitmap = BitmapFactory.decodeStream(FirebasePerfUrlConnection.openStream(new URL(urlDisplay)));
            } catch (Exception e) {
                e.printStackTrace();
                bitmap = null;
            }
            return bitmap;
        }

        @Override
        public final void onPostExecute(Object object) {
            Bitmap bitmap = (Bitmap) object;
            super.onPostExecute(bitmap);
            if (bitmap != null) {
                ProfileNew.this.photoImage.setImageBitmap(bitmap);
            } else {
                ProfileNew.this.photoLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Moves the wizard back one step and does no validation, so data entered on the current page
     * is kept.
     */
    public void onPreviousClick(View paramView) {
        int pageNo = 0;
        try {
            pageNo = Integer.parseInt(this.pageNumber.getText().toString().trim());
        } catch (Exception e) {
            // a non-numeric page number leaves the page at 0
        }
        // Page 1 stays on page 1, and page 4 goes to page 3. A page number that could not be
        // parsed gives 0 - 1 = -1, which showStep draws with all pages hidden.
        showStep(pageNo != 1 ? pageNo - 1 : pageNo);
    }

    /**
     * Records the Aadhaar front as the upload target before the source menu opens, so the later
     * callbacks put the image in aadhaarImage.
     */
    public void onAadhaarUploadClick(View view) {
        this.uploadTarget = getResources().getString(R.string.upload_aadhar);
        showPhotoSourceMenu();
    }

    /**
     * Opens a remove-or-change menu for the Aadhaar front image. Remove clears the drawable, which
     * makes onNextClick treat the image as missing, and shows the upload prompt again. Change
     * closes the menu and runs the click on the upload prompt.
     */
    public void onAadhaarImageClick(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.remove_photo_menu, null);
        TextView removeButton = (TextView) dialogView.findViewById(R.id.tvRemoveImage);
        TextView changeButton = (TextView) dialogView.findViewById(R.id.tvChangeImage);
        builder.setView(dialogView);
        AlertDialog dialog = builder.create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        dialog.show();
        removeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Setting the drawable to null is what the step 2 check looks for, so after
                // removal the user cannot go past step 2 without uploading again.
                ProfileNew.this.aadhaarImage.setImageDrawable(null);
                ProfileNew.this.aadhaarLayout.setVisibility(View.VISIBLE);
            }
        });
        changeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View paramAnonymousView) {
                dialog.dismiss();
                // performClick runs the click handler attached to the prompt layout, so a new
                // image goes through the same source menu as a first upload.
                ProfileNew.this.aadhaarLayout.performClick();
            }
        });
        com.fennotro.data.ViewUtils.applyClickEffect(new TextView[] { removeButton, changeButton });
    }

    /**
     * Records PAN as the upload target before the source menu opens, so the cropped image ends up
     * in panImage.
     */
    public void onPANUploadClick(View view) {
        this.uploadTarget = getResources().getString(R.string.upload_pan);
        showPhotoSourceMenu();
    }

    /**
     * Same remove-or-change menu as the Aadhaar front image, acting on panImage and its upload
     * prompt; removal blocks step 4 until a new PAN image is added.
     */
    public void onPANImageClick(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.remove_photo_menu, null);
        TextView removeButton = (TextView) dialogView.findViewById(R.id.tvRemoveImage);
        TextView changeButton = (TextView) dialogView.findViewById(R.id.tvChangeImage);
        builder.setView(dialogView);
        AlertDialog dialog = builder.create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        dialog.show();
        removeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                ProfileNew.this.panImage.setImageDrawable(null);
                ProfileNew.this.panLayout.setVisibility(View.VISIBLE);
            }
        });
        changeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View paramAnonymousView) {
                dialog.dismiss();
                ProfileNew.this.panLayout.performClick();
            }
        });
        com.fennotro.data.ViewUtils.applyClickEffect(new TextView[] { removeButton, changeButton });
    }

    /**
     * Records the Aadhaar back as the upload target before the source menu opens, so the cropped
     * image ends up in aadhaarBackImage.
     */
    public void onAadhaarBackUploadClick(View view) {
        this.uploadTarget = getResources().getString(R.string.upload_aadhaar_back);
        showPhotoSourceMenu();
    }

    /**
     * Same remove-or-change menu as the Aadhaar front image, acting on aadhaarBackImage and its
     * upload prompt; removal makes the step 2 check fail on the back side.
     */
    public void onAadhaarBackImageClick(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.remove_photo_menu, null);
        TextView removeButton = (TextView) dialogView.findViewById(R.id.tvRemoveImage);
        TextView changeButton = (TextView) dialogView.findViewById(R.id.tvChangeImage);
        builder.setView(dialogView);
        AlertDialog dialog = builder.create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        dialog.show();
        removeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                ProfileNew.this.aadhaarBackImage.setImageDrawable(null);
                ProfileNew.this.aadhaarBackLayout.setVisibility(View.VISIBLE);
            }
        });
        changeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View paramAnonymousView) {
                dialog.dismiss();
                ProfileNew.this.aadhaarBackLayout.performClick();
            }
        });
        com.fennotro.data.ViewUtils.applyClickEffect(new TextView[] { removeButton, changeButton });
    }

    /**
     * The photo skips the source menu and goes straight to the camera, so it can only be captured,
     * not picked from the gallery. A missing camera permission is requested with code 6874, and
     * onRequestPermissionsResult then calls launchCamera, which reads the uploadTarget set just
     * above.
     */
    public void onPhotoUploadClick(View view) {
        this.uploadTarget = getResources().getString(R.string.upload_photo);
        if (ContextCompat.checkSelfPermission(this, "android.permission.CAMERA") != PackageManager.PERMISSION_GRANTED) {
            boolean showRationale = shouldShowRequestPermissionRationale("android.permission.CAMERA");
            String[] permissions = {"android.permission.CAMERA"};
            if (showRationale) {
                ActivityCompat.requestPermissions(this, permissions, 6874);
            } else {
                ActivityCompat.requestPermissions(this, permissions, 6874);
            }
        } else {
            launchCamera();
        }
    }

    /**
     * Same remove-or-change menu as the Aadhaar front image, acting on photoImage and its upload
     * prompt; removal makes the page 5 check fail until a new photo is taken.
     */
    public void onPhotoImageClick(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.remove_photo_menu, null);
        TextView removeButton = (TextView) dialogView.findViewById(R.id.tvRemoveImage);
        TextView changeButton = (TextView) dialogView.findViewById(R.id.tvChangeImage);
        builder.setView(dialogView);
        AlertDialog dialog = builder.create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        dialog.show();
        removeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                ProfileNew.this.photoImage.setImageDrawable(null);
                ProfileNew.this.photoLayout.setVisibility(View.VISIBLE);
            }
        });
        changeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View paramAnonymousView) {
                dialog.dismiss();
                ProfileNew.this.photoLayout.performClick();
            }
        });
        com.fennotro.data.ViewUtils.applyClickEffect(new TextView[] { removeButton, changeButton });
    }
}
