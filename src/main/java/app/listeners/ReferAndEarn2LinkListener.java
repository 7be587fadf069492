/*
 * Handles the short dynamic link result for the ReferAndEarn2 screen. It closes the progress
 * dialog, then on success loads the image named by the activity's referImage from
 * ApiUrls.IMAGE_URL into a ReferAndEarn2ShareCallback built with the short link. On failure it
 * shows a toast instead.
 */
package app.listeners;

import android.app.Dialog;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.dynamiclinks.ShortDynamicLink;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.profile.ReferAndEarn2;
import com.squareup.picasso.Picasso;

import in.srplus.R;

public final class ReferAndEarn2LinkListener implements OnCompleteListener<ShortDynamicLink> {

    public final ReferAndEarn2 activity;
    public final Dialog progressDialog;
    // Strong reference so the image loader's weakly held target survives until the image arrives.
    private static ReferAndEarn2ShareCallback shareTarget;

    public ReferAndEarn2LinkListener(ReferAndEarn2 activity, Dialog progressDialog) {
        this.activity = activity;
        this.progressDialog = progressDialog;
    }

    @Override
    public final void onComplete(Task<ShortDynamicLink> task) {
        boolean isSuccessful = task.isSuccessful();
        // Dismissal comes before the branch, so the dialog closes on both success and failure.
        progressDialog.dismiss();
        if (isSuccessful) {
            // Only reached when the task succeeded; calling getResult on a failed task would
            // throw.
            String shortLink = task.getResult().getShortLink().toString();
            try {
                // Load the referral image, then share it together with the short link
                String imageUrl = ApiUrls.IMAGE_URL + activity.referImage;
                // Because this field is static, a newer completion overwrites it, and only the
                // most recent callback stays strongly referenced.
                shareTarget = new ReferAndEarn2ShareCallback(activity, shortLink);
                Picasso.get().load(imageUrl).into(shareTarget);
            } catch (Exception e) {
                // Any exception from building the URL or starting the Picasso load is only
                // printed, and no toast is shown for it.
                e.printStackTrace();
            }
        } else {
            AppUtils.showToast(activity, activity.getResources().getString(R.string.failed_to_create_referral_link));
        }
    }
}
