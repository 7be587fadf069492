/*
 * Click handler that dismisses the profile's ekycOtpDialog. The field is read at click time, not
 * at construction, so the dialog held then is the one closed.
 */
package app.listeners;

import android.view.View;

public final class ProfileDismissClickListener implements View.OnClickListener {
    public final com.fennotro.profile.Profile1 profile;

    public ProfileDismissClickListener(com.fennotro.profile.Profile1 profile) {
        this.profile = profile;
    }

    @Override
    public final void onClick(View v) {
        this.profile.ekycOtpDialog.dismiss();
    }
}
