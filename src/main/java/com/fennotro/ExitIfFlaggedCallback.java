package com.fennotro;

public final class ExitIfFlaggedCallback implements o8.c_2.a_2 {

    public final HomeActivity homeActivity;

    public ExitIfFlaggedCallback(HomeActivity homeActivity) {
        this.homeActivity = homeActivity;
    }

    @Override
    public final void a(o8.c_2 dialog) {
        dialog.a();
        // Finishes the activity only while its isActive flag is set.
        if (homeActivity.isActive) {
            homeActivity.finish();
        }
    }
}
