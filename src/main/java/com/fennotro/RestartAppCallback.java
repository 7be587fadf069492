package com.fennotro;

import android.content.Intent;

public final class RestartAppCallback implements o8.c_2.a_2 {

    public final HomeActivity homeActivity;

    public RestartAppCallback(HomeActivity homeActivity) {
        this.homeActivity = homeActivity;
    }

    @Override
    public final void a(o8.c_2 dialog) {
        dialog.a();
        Intent i = new Intent(Intent.ACTION_MAIN);
        i.addCategory(Intent.CATEGORY_HOME);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        homeActivity.startActivity(i);
        homeActivity.finish();
        // Ends the whole process after going to the home screen, so the next launch starts from
        // scratch.
        System.exit(0);
    }
}
