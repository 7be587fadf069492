/*
 * Handles completion of a Firebase short dynamic link request, dismissing the supplied dialog in
 * both outcomes. On success it loads the referral image (PUBLIC_IMAGE plus the activity's
 * referImage) with Picasso into a ReferAndEarnShareCallback, which shares the short link. On
 * failure it shows a toast.
 */
package app.listeners;

import android.app.Dialog;
import android.net.Uri;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.dynamiclinks.ShortDynamicLink;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.profile.ReferAndEarn;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import in.srplus.R;

public final class ReferralLinkCompleteListener implements OnCompleteListener<ShortDynamicLink> {
    public final ReferAndEarn activity;
    public final Dialog dialog;
    // Strong reference so the image loader's weakly held target survives until the image arrives.
    private static Target shareCallback;

    public ReferralLinkCompleteListener(ReferAndEarn activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onComplete(Task<ShortDynamicLink> task) {
        if (task.isSuccessful()) {
            this.dialog.dismiss();
            Uri shortLink = task.getResult().getShortLink();
            String referralLink = shortLink.toString();
            try {
                String referImageUrl = ApiUrls.PUBLIC_IMAGE + this.activity.referImage;
                // The static field is shared by all instances, so each success replaces any
                // earlier target and only the latest stays referenced.
                shareCallback = new ReferAndEarnShareCallback(this.activity, referralLink);
                Picasso.get().load(referImageUrl).into(shareCallback);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            this.dialog.dismiss();
            AppUtils.showToast(this.activity, this.activity.getResources().getString(R.string.failed_to_create_referral_link));
        }
    }
}
