package com.fennotro;

import android.Manifest;

public final class NotificationPermissionRequest implements o8.c_2.a_2 {

    public final HomeActivity homeActivity;

    public NotificationPermissionRequest(HomeActivity homeActivity) {
        this.homeActivity = homeActivity;
    }

    @Override
    public final void a(o8.c_2 dialog) {
        dialog.a();
        // Asks for notification permission; the result comes back tagged with request code 999.
        u.b_2.a(homeActivity, new String[]{Manifest.permission.POST_NOTIFICATIONS}, 999);
    }
}
