/*
 * Takes one photo with a CameraView, saves it as a JPEG in the app's external pictures directory,
 * and returns its path to the calling screen. A title, a message and an image resource passed
 * through the intent customise the screen. The shutter button triggers takePicture, and
 * PhotoCaptureCallback writes the result to a file from createImageFile. FileSavedCallback then
 * sets the result and finishes. The camera is opened and closed with onResume and onPause.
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

import in.srplus.R;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import forms.FormUtils;

public class CameraActivity extends AppCompatActivity {
    public TextView titleView, messageView;
    public CameraView cameraView;
    public FloatingActionButton photoButton;
    public ImageView photoImage;

    /**
     * Read by FileSavedCallback to choose the target class of the result intent.
     */
    public Boolean isEditMember = false;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_camera);

        titleView = (TextView)findViewById(R.id.tvTitle);
        messageView = (TextView)findViewById(R.id.tvMessage);
        cameraView = (CameraView)findViewById(R.id.camera);
        photoButton = (FloatingActionButton)findViewById(R.id.photoButton);
        photoImage = (ImageView)findViewById(R.id.imageView);

        // Ties the camera to this activity's lifecycle.
        cameraView.setLifecycleOwner(this);

        Intent intent = getIntent();
        // The three extras are applied only together. If any is missing, the layout defaults stay
        // and isEditMember stays false.
        if(intent.hasExtra("Title") && intent.hasExtra("Message") && intent.hasExtra("Photo")){
            String title = intent.getStringExtra("Title");
            String message = intent.getStringExtra("Message");
            int imageResource = intent.getIntExtra("Photo", 0);

            titleView.setText(title);
            messageView.setText(message);
            photoImage.setImageResource(imageResource);

            if(intent.hasExtra("isEditMember")){
                isEditMember = intent.getBooleanExtra("isEditMember", false);
            }
        }

        photoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cameraView.takePicture();
            }
        });

        cameraView.addCameraListener(new PhotoCaptureCallback(this));
    }

    /**
     * createTempFile adds random characters between the prefix and ".jpg", so two captures within
     * the same second still get distinct names. The call throws IOException if the file cannot be
     * created.
     */
    public static File createImageFile(CameraActivity activity) throws IOException {

        // Create an image file name

        String imageFileName = FormUtils.concat("IMG_", new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()));

        File storageDir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);

        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );

        return image;
    }

    @Override
    public final void onResume() {
        super.onResume();
        cameraView.open();
    }

    @Override
    public final void onPause() {
        super.onPause();
        cameraView.close();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        cameraView.destroy();
    }
}
