/*
 * Picasso target that receives the referral share image. When the bitmap loads, it writes the
 * image to a temporary PNG in app-specific storage and wraps that file in a FileProvider URI. It
 * then opens a chooser with an ACTION_SEND intent that carries the app name as subject, the name
 * and link as text, and the image as stream. If the load fails, only a toast is shown.
 */
package com.fennotro;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;

import androidx.core.content.FileProvider;

import com.fennotro.data.AppUtils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import in.srplus.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes the fetched image to a temp PNG, then opens the system share sheet with that image
 * plus the referral text. Failure to fetch the image shows an error.
 */
public final class ShareImageTarget implements Target {
    public final HomeActivity homeActivity;
    public final String subject;
    public final String referralText;

    public ShareImageTarget(HomeActivity homeActivity, String subject, String referralText) {
        this.homeActivity = homeActivity;
        this.subject = subject;
        this.referralText = referralText;
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
        Uri bmpUri = null;

        try {
            // The current time in milliseconds is the name prefix, and createTempFile adds a
            // unique suffix. The file goes in the app's external Pictures directory.
            File file = File.createTempFile(String.valueOf(System.currentTimeMillis()), ".png", homeActivity.getExternalFilesDir(Environment.DIRECTORY_PICTURES));
            FileOutputStream out = new FileOutputStream(file);
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();

            // The authority string must match the FileProvider declared for the app, or
            // getUriForFile throws.
            bmpUri = FileProvider.getUriForFile(homeActivity, "in.srplus.fileprovider", file);
        } catch (IOException e) { e.printStackTrace(); }

        Intent sendIntent = new Intent(android.content.Intent.ACTION_SEND);
        sendIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, homeActivity.getResources().getString(R.string.app_name));

        // trim removes the leading newline and any trailing whitespace. A subject of Asha and a
        // link L give "Asha\n\nL".
        String shareText = new StringBuilder("\n").append(subject).append("\n\n").append(referralText).toString().trim();

        sendIntent.setType("image/*");
        sendIntent.putExtra(Intent.EXTRA_TEXT, shareText);
        sendIntent.putExtra(Intent.EXTRA_STREAM, bmpUri);
        // The read grant lets the receiving app open the content URI without storage permission.
        sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        homeActivity.startActivity(Intent.createChooser(sendIntent, "Share using"));
    }

    @Override
    public void onBitmapFailed(Exception e, Drawable errorDrawable) {
        AppUtils.showToast(homeActivity, homeActivity.getResources().getString(R.string.failed_to_fetch_image));
    }

    @Override
    public void onPrepareLoad(Drawable placeHolderDrawable) {}
}
