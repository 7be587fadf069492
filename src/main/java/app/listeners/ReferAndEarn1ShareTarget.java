/*
 * Acts as a Picasso target that turns a loaded referral image into a share intent. The image is
 * written as a PNG into the app's external Pictures folder and exposed through a FileProvider
 * content URI. It is sent together with text built from the activity's referMessage, the trimmed
 * referral code shown on screen, and the link given to the constructor. An image load failure only
 * shows a toast, and onPrepareLoad does nothing.
 */
package app.listeners;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;

import androidx.core.content.FileProvider;

import com.fennotro.data.AppUtils;
import com.fennotro.profile.ReferAndEarn1;
import android.graphics.drawable.Drawable;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import in.srplus.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public final class ReferAndEarn1ShareTarget implements Target {

    /**
     * Appended as the last part of the shared text.
     */
    public final String referralText;
    public final ReferAndEarn1 activity;

    public ReferAndEarn1ShareTarget(ReferAndEarn1 activity, String referralText) {
        this.activity = activity;
        this.referralText = referralText;
    }

    @Override
    public final void onPrepareLoad(Drawable placeHolderDrawable) {
    }

    @Override
    public final void onBitmapFailed(Exception e, Drawable errorDrawable) {
        AppUtils.showToast(activity, activity.getResources().getString(R.string.failed_to_fetch_image));
    }

    @Override
    public final void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
        // Stays null if writing the file fails, and the chooser is still opened with a null stream
        // extra.
        Uri uri = null;
        try {
            // The prefix is the current time in milliseconds, and createTempFile adds its own
            // random part, so every share creates a new file that is not deleted here.
            File cachePath = File.createTempFile(String.valueOf(System.currentTimeMillis()), ".png", activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES));
            FileOutputStream stream = new FileOutputStream(cachePath);
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            stream.close();
            // The authority string must match a FileProvider registered for this app; otherwise
            // getUriForFile throws IllegalArgumentException, which this catch does not handle.
            uri = FileProvider.getUriForFile(activity, "in.srplus.fileprovider", cachePath);
        } catch (IOException e) {
            e.printStackTrace();
        }

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, activity.getResources().getString(R.string.app_name));
        // Example: a message "Join" and a code view showing " AB12 " give "\nJoin\n\nREFERRAL
        // CODE: AB12\n\n" followed by the link; the trim at the putExtra call then drops the
        // leading newline.
        String text = "\n" + activity.referMessage + "\n\n" +
                "REFERRAL CODE: " + activity.referCodeView.getText().toString().trim() + "\n\n" + referralText;
        shareIntent.setType("image/*");
        shareIntent.putExtra(Intent.EXTRA_TEXT, text.trim());
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        // Lets the app chosen from the chooser read the content URI of the image file.
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(shareIntent, "Share using"));
    }
}
