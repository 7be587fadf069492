/*
 * Picasso target that, once the referral image loads, writes it as a PNG into the app's external
 * Pictures folder and exposes it through FileProvider. It then opens a share chooser with that
 * image and a text made of the activity's refer message and the given share text. A failed load
 * only shows a toast.
 */
package app.listeners;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;

import androidx.core.content.FileProvider;

import com.fennotro.data.AppUtils;
import com.fennotro.profile.ReferAndEarn;
import android.graphics.drawable.Drawable;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import in.srplus.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public final class ReferAndEarnShareCallback implements Target {
    public final ReferAndEarn activity;
    public final String shareText;

    public ReferAndEarnShareCallback(ReferAndEarn activity, String shareText) {
        this.activity = activity;
        this.shareText = shareText;
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, this.activity.getResources().getString(R.string.app_name));

        // Example: referMessage "Join" and shareText "link" give "Join\n\nlink"; the final trim
        // drops the leading newline.
        StringBuilder message = new StringBuilder();
        message.append("\n");
        message.append(this.activity.referMessage);
        message.append("\n\n");
        message.append(shareText);

        String shareMessage = message.toString().trim();
        shareIntent.setType("image/*");
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);

        File path;
        Uri bitmapUri = null;
        try {
            path = this.activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            // The millisecond timestamp starts the name and createTempFile adds a unique part, so
            // repeated shares do not overwrite each other.
            File file = File.createTempFile(String.valueOf(System.currentTimeMillis()), ".png", path);
            FileOutputStream stream = new FileOutputStream(file);
            // PNG is lossless, so compress ignores the quality value 100.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            stream.close();
            // The authority string must match the FileProvider declared in the manifest, or
            // getUriForFile throws.
            bitmapUri = FileProvider.getUriForFile(this.activity, "in.srplus.fileprovider", file);
        } catch (IOException e) {
            // On IOException, bitmapUri stays null and the chooser still opens, with a null stream
            // extra.
            e.printStackTrace();
        }
        shareIntent.putExtra(Intent.EXTRA_STREAM, bitmapUri); // Add Bitmap.
        // Lets the app picked in the chooser read the content URI.
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        this.activity.startActivity(Intent.createChooser(shareIntent, "Share using"));
    }

    @Override
    public void onBitmapFailed(Exception e, Drawable errorDrawable) {
        AppUtils.showToast(this.activity, this.activity.getResources().getString(R.string.failed_to_fetch_image));
    }

    @Override
    public void onPrepareLoad(Drawable placeHolderDrawable) {
    }
}
