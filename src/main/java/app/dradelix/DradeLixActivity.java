/*
 * Shows a single screen whose content is one fixed layout resource, set once when the activity is
 * created.
 */
package app.dradelix;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import in.srplus.R;

public final class DradeLixActivity extends AppCompatActivity {

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_eko_pay_activity);
    }
}
