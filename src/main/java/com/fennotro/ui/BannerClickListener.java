/*
 * Opens the URL held in the banner task's imageUrl with an ACTION_VIEW intent, started from that
 * task's HomeFragment2, then closes the dialog.
 */
package com.fennotro.ui;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

public final class BannerClickListener implements android.view.View.OnClickListener {
    public final HomeFragment2.AlertImageTask banner;
    public final androidx.appcompat.app.AlertDialog dialog;

    public BannerClickListener(HomeFragment2.AlertImageTask banner, androidx.appcompat.app.AlertDialog dialog) {
        this.banner = banner;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        try {
            Intent intent;
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(banner.imageUrl));
            banner.homeFragment2.startActivity(intent);
            // Dismissing comes after the launch, so if parsing or starting throws, the error is
            // only printed and the dialog stays open.
            dialog.dismiss();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }
}
