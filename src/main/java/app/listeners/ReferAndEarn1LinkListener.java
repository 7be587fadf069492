/*
 * Handles the result of a short dynamic link request for the ReferAndEarn1 screen. On success, it
 * builds an image URL from ApiUrls.IMAGE_URL and the activity's referImage, then loads that image
 * into a ReferAndEarn1ShareTarget, which receives the short link. On failure, it shows a toast.
 * The progress dialog is closed in both cases.
 */
package app.listeners;

import android.app.Dialog;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.dynamiclinks.ShortDynamicLink;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.profile.ReferAndEarn1;
import com.squareup.picasso.Picasso;

import in.srplus.R;

public final class ReferAndEarn1LinkListener implements OnCompleteListener<ShortDynamicLink> {

    public final ReferAndEarn1 activity;
    public final Dialog progressDialog;
    // Strong reference so the image loader's weakly held target survives until the image arrives.
    private static ReferAndEarn1ShareTarget shareTarget;

    public ReferAndEarn1LinkListener(ReferAndEarn1 activity, Dialog progressDialog) {
        this.activity = activity;
        this.progressDialog = progressDialog;
    }

    @Override
    public final void onComplete(Task<ShortDynamicLink> task) {
        boolean isSuccessful = task.isSuccessful();
        // The dialog is dismissed before branching so it closes whether the link was created or
        // not.
        progressDialog.dismiss();
        if (isSuccessful) {
            // getResult is only read after isSuccessful returned true, because reading it on a
            // failed task throws.
            String shortLink = task.getResult().getShortLink().toString();
            try {
                // Load the referral image, then share it together with the short link
                String imageUrl = ApiUrls.IMAGE_URL + activity.referImage;
                // The field is static, so each completion replaces the previously held target, and
                // only the latest load stays strongly referenced.
                shareTarget = new ReferAndEarn1ShareTarget(activity, shortLink);
                Picasso.get().load(imageUrl).into(shareTarget);
            } catch (Exception e) {
                // Failures while building the URL or starting the load are only printed here, and
                // the user gets no message from this path.
                e.printStackTrace();
            }
        } else {
            AppUtils.showToast(activity, activity.getResources().getString(R.string.failed_to_create_referral_link));
        }
    }
}
