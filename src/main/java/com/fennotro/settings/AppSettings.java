/*
 * Settings screen that shows five on/off flags as switches and saves each change the user makes.
 * onCreate binds the views and hides the four option cards. It then reads each flag from its own
 * private SharedPreferences file: image_pref, fingerprint_pref, login_pin_pref, ift_pin_pref and
 * pin_pref. A flag whose key is absent gets a fixed default. Each switch's saved state is applied
 * before its own change listener is attached. Each listener commits the new value at once and
 * shows an on or off toast.
 */
package com.fennotro.settings;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.fennotro.data.AppUtils;

import in.srplus.R;

public class AppSettings extends AppCompatActivity {
    /**
     * Public view references that onCreate fills from the layout. They stay null until onCreate
     * has run, so nothing may touch them earlier.
     */
    public Switch imageSwitch, fingerprintSwitch, validatePinSwitch, loginPinSwitch, iftValidatePinSwitch;
    /**
     * Card containers around the options. onCreate sets all four to GONE, so these rows start
     * hidden whatever the layout declares.
     */
    public CardView changeLanguageCard, validatePinCard, loginPinCard, iftValidatePinCard;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_settings);

        getSupportActionBar().setTitle(R.string.app_settings);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        imageSwitch = (Switch) findViewById(R.id.switchImage);
        changeLanguageCard = (CardView) findViewById(R.id.cvChangeLanguage);
        fingerprintSwitch = (Switch) findViewById(R.id.switchFingerprint);
        validatePinSwitch = (Switch) findViewById(R.id.switchPIN);
        validatePinCard = (CardView) findViewById(R.id.cvValidatePIN);
        loginPinSwitch = (Switch) findViewById(R.id.switchLoginPIN);
        loginPinCard = (CardView) findViewById(R.id.cvLoginPIN);
        iftValidatePinCard = (CardView) findViewById(R.id.cvIFTValidatePIN);
        iftValidatePinSwitch = (Switch) findViewById(R.id.switchIFTValidatePIN);

        // Set Visibility to Gone
        changeLanguageCard.setVisibility(View.GONE);
        validatePinCard.setVisibility(View.GONE);
        loginPinCard.setVisibility(View.GONE);
        iftValidatePinCard.setVisibility(View.GONE);

        final SharedPreferences imagePref = getSharedPreferences("image_pref", Context.MODE_PRIVATE);
        // contains() tells "never saved" apart from "saved as false". A fresh install has no key
        // and gets true, so the false passed to getBoolean is never the value actually used.
        if (imagePref.contains("show_image")) {
            Boolean show = imagePref.getBoolean("show_image", false);
            imageSwitch.setChecked(show);
        } else {
            imageSwitch.setChecked(true);
        }

        final SharedPreferences fingerprintPref = getSharedPreferences("fingerprint_pref", Context.MODE_PRIVATE);
        // Same pattern as the image flag: a missing key turns fingerprint login on, and a stored
        // key restores exactly what was saved.
        if (fingerprintPref.contains("login_using_fingerprint")) {
            Boolean show = fingerprintPref.getBoolean("login_using_fingerprint", false);
            fingerprintSwitch.setChecked(show);
        } else {
            fingerprintSwitch.setChecked(true);
        }

        final SharedPreferences loginPinPref = getSharedPreferences("login_pin_pref", Context.MODE_PRIVATE);
        // Login PIN also defaults to on when its key has never been written.
        if (loginPinPref.contains("login_pin")) {
            Boolean show = loginPinPref.getBoolean("login_pin", false);
            loginPinSwitch.setChecked(show);
        } else {
            loginPinSwitch.setChecked(true);
        }

        final SharedPreferences iftPinPref = getSharedPreferences("ift_pin_pref", Context.MODE_PRIVATE);
        // Unlike the other flags, IFT PIN defaults to off when nothing is stored. Example on a
        // first run: image, fingerprint, login PIN and validate PIN show on, and IFT shows off.
        // None of these defaults is written to preferences until the user toggles that switch.
        if (iftPinPref.contains("ift_pin")) {
            Boolean show = iftPinPref.getBoolean("ift_pin", false);
            iftValidatePinSwitch.setChecked(show);
        } else {
            iftValidatePinSwitch.setChecked(false);
        }

        // Listeners are attached after the initial setChecked calls, so restoring saved state
        // neither writes preferences nor shows a toast. If a listener were moved above its
        // setChecked, opening the screen would commit a value and pop a toast.
        imageSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferences.Editor editor = imagePref.edit();
                editor.putBoolean("show_image", isChecked);
                // commit() writes to storage before it returns, so the new value is already saved
                // when the toast appears.
                editor.commit();
                if (isChecked) {
                    AppUtils.showToast(AppSettings.this, getResources().getString(R.string.popup_image_is_now_on));
                } else {
                    AppUtils.showToast(AppSettings.this,  getResources().getString(R.string.popup_image_is_now_off));
                }
            }
        });

        fingerprintSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Writes the same key that onCreate checks with contains(). After the first
                // toggle, the default no longer applies to this flag.
                SharedPreferences.Editor editor = fingerprintPref.edit();
                editor.putBoolean("login_using_fingerprint", isChecked);
                editor.commit();
                if (isChecked) {
                    AppUtils.showToast(AppSettings.this, getResources().getString(R.string.login_using_fingerprint_is_now_on));
                } else {
                    AppUtils.showToast(AppSettings.this, getResources().getString(R.string.login_using_fingerprint_is_now_off));
                }
            }
        });

        loginPinSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Once written, login_pin holds whichever state was last toggled, even false, and
                // onCreate restores that on later opens.
                SharedPreferences.Editor editor = loginPinPref.edit();
                editor.putBoolean("login_pin", isChecked);
                editor.commit();
                if (isChecked) {
                    AppUtils.showToast(AppSettings.this, getResources().getString(R.string.login_pin_is_now_on));
                } else {
                    AppUtils.showToast(AppSettings.this,  getResources().getString(R.string.login_pin_is_now_off));
                }
            }
        });

        // Validate PIN is on unless turned off before
        final SharedPreferences pinPref = getSharedPreferences("pin_pref", Context.MODE_PRIVATE);
        boolean isDefaultEnabled = true;
        if (pinPref.contains("validate_pin")) {
            isDefaultEnabled = pinPref.getBoolean("validate_pin", false);
        }
        // The saved or default state is set before the listener below exists, so this call does
        // not commit or toast.
        validatePinSwitch.setChecked(isDefaultEnabled);

        validatePinSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Stored under validate_pin in pin_pref, separate from the IFT key, so the two PIN
                // switches save and restore independently.
                SharedPreferences.Editor editor = pinPref.edit();
                editor.putBoolean("validate_pin", isChecked);
                editor.commit();
                if (isChecked) {
                    AppUtils.showToast(AppSettings.this, getResources().getString(R.string.validate_pin_is_now_on));
                } else {
                    AppUtils.showToast(AppSettings.this,  getResources().getString(R.string.validate_pin_is_now_off));
                }
            }
        });

        iftValidatePinSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Saves under ift_pin in ift_pin_pref, the same pair onCreate reads when it
                // restores this switch.
                SharedPreferences.Editor editor = iftPinPref.edit();
                editor.putBoolean("ift_pin", isChecked);
                editor.commit();
                if (isChecked) {
                    AppUtils.showToast(AppSettings.this, getResources().getString(R.string.validate_pin_is_now_on));
                } else {
                    AppUtils.showToast(AppSettings.this,  getResources().getString(R.string.validate_pin_is_now_off));
                }
            }
        });

    }

    /**
     * The Up arrow acts like the back button. onBackPressed runs first, then the superclass
     * handles Up and its result is returned.
     */
    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Public method with a single View parameter, the form Android needs for a handler named in a
     * layout onClick attribute. It opens SelectLanguage on top of this screen.
     */
    public void onChangeLanguageClick(View view) {
        Intent intent = new Intent(AppSettings.this, SelectLanguage.class);
        startActivity(intent);
    }
}
