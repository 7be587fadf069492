package app.click.services;

import android.content.DialogInterface;

import com.fennotro.services.Service1;

public final class ServiceDialogOkListener implements DialogInterface.OnClickListener {
    public final Service1 activity;

    public ServiceDialogOkListener(Service1 activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        // Any button routed here asks for the location permission again; which button was pressed
        // makes no difference.
        activity.requestLocationPermission();
    }
}
