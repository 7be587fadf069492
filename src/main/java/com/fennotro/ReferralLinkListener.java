package com.fennotro;

import android.app.Dialog;
import android.net.Uri;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.dynamiclinks.ShortDynamicLink;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.squareup.picasso.Picasso;

import in.srplus.R;

/**
 * Receives the Firebase dynamic referral link and dismisses the progress dialog. On success it
 * fetches the share image and hands it to the share target; on failure it shows an error.
 */
public final class ReferralLinkListener implements OnCompleteListener<ShortDynamicLink> {
    public final HomeActivity homeActivity;
    public final Dialog progressDialog;
    public final String name;
    public final String referralCode;
    // Strong reference so the image loader's weakly held target survives until the image arrives.
    private static ShareImageTarget shareImageTarget;

    public ReferralLinkListener(HomeActivity homeActivity, Dialog progressDialog, String name, String referralCode, int i) {
        this.homeActivity = homeActivity;
        this.progressDialog = progressDialog;
        this.name = name;
        this.referralCode = referralCode;
    }

    @Override
    public void onComplete(Task<ShortDynamicLink> task) {
        // Dismissed first so the progress dialog closes on both success and failure.
        progressDialog.dismiss();
        if (task.isSuccessful()) {
            Uri shortLink = task.getResult().getShortLink();

            // The name becomes the share subject, and the short link becomes the share text.
            String subject = name;
            String text = shortLink.toString();

            String imageName = referralCode;
            try {
                // The image is looked up by the referral code appended directly to BASE_URL, with
                // no separator added.
                String imageUrl = ApiUrls.BASE_URL + imageName;
                shareImageTarget = new ShareImageTarget(homeActivity, subject, text);
                Picasso.get().load(imageUrl).into(shareImageTarget);
            } catch (Exception e) {
                // Errors here are only logged. No share sheet opens and no message appears.
                e.printStackTrace();
            }
        } else {
            // Any failed link creation ends here with a toast, and nothing is shared.
            AppUtils.showToast(homeActivity, homeActivity.getResources().getString(R.string.failed_to_create_referral_link));
        }
    }
}
