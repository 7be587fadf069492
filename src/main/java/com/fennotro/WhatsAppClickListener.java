/*
 * Opens a WhatsApp send link for the phone number shown in phoneView, with 91 placed before it,
 * through a chooser started from the login screen.
 */
package com.fennotro;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

public final class WhatsAppClickListener implements View.OnClickListener {
    public final LoginActivity loginActivity;
    public final TextView phoneView;

    public WhatsAppClickListener(LoginActivity loginActivity, TextView phoneView) {
        this.loginActivity = loginActivity;
        this.phoneView = phoneView;
    }

    @Override
    public final void onClick(View v) {
        String phone = phoneView.getText().toString().trim();
        Intent whatsapp_intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://api.whatsapp.com/send?phone=91" + phone));
        // The chooser has an empty title and lets the user pick which app opens the link.
        Intent chooser_intent = Intent.createChooser(whatsapp_intent, "");
        loginActivity.startActivity(chooser_intent);
    }
}
