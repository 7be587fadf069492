/*
 * Shows a camera preview with a title, message and sample image taken from the launching intent,
 * and returns a captured photo to the caller. The shutter button triggers FallbackCaptureCallback,
 * which writes the picture to a file from createImageFile and hands it to PictureSavedListener.
 * That listener sets RESULT_OK with the file path and finishes. editMode, read from the intent,
 * only chooses which class the result intent names.
 */
package com.fennotro.profile;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.otaliastudios.cameraview.CameraView;
import com.otaliastudios.cameraview.controls.Facing;

import in.srplus.R;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class PhotoCameraActivity extends AppCompatActivity {
    public TextView titleView, messageView;
    public CameraView cameraView;
    public FloatingActionButton photoButton, frontButton, backButton;
    public ImageView imageView;
    /**
     * Stays false unless all three display extras are present and isEditMember is true.
     */
    public Boolean editMode = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_photo_camera);

        titleView = findViewById(R.id.tvTitle);
        messageView = findViewById(R.id.tvMessage);
        cameraView = findViewById(R.id.camera);
        photoButton = findViewById(R.id.photoButton);
        imageView = findViewById(R.id.imageView);
        frontButton = findViewById(R.id.frontButton);
        backButton = findViewById(R.id.backButton);

        // Binding the view to the activity lifecycle lets the library open and close the camera.
        // onResume, onPause and onDestroy also call open, close and destroy directly.
        cameraView.setLifecycleOwner(this);

        Intent intent = getIntent();
        // All three extras are needed. If any is missing, no text or image is set and editMode
        // stays false.
        if (intent.hasExtra("Title") && intent.hasExtra("Message") && intent.hasExtra("Photo")) {
            String title = intent.getStringExtra("Title");
            String message = intent.getStringExtra("Message");
            int photo = intent.getIntExtra("Photo", 0);

            titleView.setText(title);
            messageView.setText(message);
            imageView.setImageResource(photo);

            if (intent.hasExtra("isEditMember")) {
                editMode = intent.getBooleanExtra("isEditMember", false);
            }
        }

        photoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cameraView.takePicture();
            }
        });

        // One listener handles every picture, from both the front and back camera.
        FallbackCaptureCallback callback = new FallbackCaptureCallback(this);
        cameraView.addCameraListener(callback);

        frontButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the button for the opposite facing is visible at a time, so each press
                // switches the camera and swaps which button shows.
                frontButton.setVisibility(View.GONE);
                backButton.setVisibility(View.VISIBLE);
                cameraView.setFacing(Facing.FRONT);
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                frontButton.setVisibility(View.VISIBLE);
                backButton.setVisibility(View.GONE);
                cameraView.setFacing(Facing.BACK);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        cameraView.open();
    }

    @Override
    public void onPause() {
        super.onPause();
        cameraView.close();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        cameraView.destroy();
    }

    public static File createImageFile(PhotoCameraActivity photoCameraActivity) throws IOException {
        // The stamp has second precision: "IMG_" followed by 8 date digits, "_" and 6 time digits.
        // createTempFile adds its own random part before ".jpg", so two shots in the same second
        // still get separate files in the app's external Pictures directory.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "IMG_" + timeStamp;
        return File.createTempFile(imageFileName, ".jpg", photoCameraActivity.getExternalFilesDir(Environment.DIRECTORY_PICTURES));
    }

}
