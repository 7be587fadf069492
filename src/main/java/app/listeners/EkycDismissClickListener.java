/*
 * Click handler that dismisses the profile's otpDialog. The field is read at click time, not at
 * construction, so the dialog held then is the one closed.
 */
package app.listeners;

import android.view.View;

import com.fennotro.profile.EKYCProfile;

public final class EkycDismissClickListener implements View.OnClickListener {
    public final EKYCProfile profile;

    public EkycDismissClickListener(EKYCProfile profile) {
        this.profile = profile;
    }

    @Override
    public final void onClick(View v) {
        this.profile.otpDialog.dismiss();
    }
}
