/*
 * Lets the user choose English, Hindi or Marathi, preselecting the choice stored as
 * "language_code" in the private "language_pref" preferences. Save writes the chosen code back and
 * applies it through AppUtils.setAppLocale. It then relaunches the app's launcher activity in a
 * fresh task and ends the process so every screen picks up the new locale.
 */
package com.fennotro.settings;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;

import androidx.appcompat.app.AppCompatActivity;

import com.fennotro.data.AppUtils;

import in.srplus.R;

public class SelectLanguage extends AppCompatActivity {

    public RadioButton englishButton, hindiButton, marathiButton;
    public Button saveButton;
    /**
     * Holds the stored code once it has been read, and stays empty when no preference has been
     * saved yet.
     */
    public String languageCode = "";

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_language);

        getSupportActionBar().setTitle(R.string.change_language);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        englishButton = findViewById(R.id.rbEnglish);
        hindiButton = findViewById(R.id.rbHindi);
        marathiButton = findViewById(R.id.rbMarathi);
        saveButton = findViewById(R.id.btnSave);

        SharedPreferences prefs = getSharedPreferences("language_pref", Context.MODE_PRIVATE);
        // With no saved entry no radio button is checked here, so the layout's own default state
        // remains. A stored code other than the three known ones also leaves the group untouched.
        if (prefs.contains("language_code")) {
            languageCode = prefs.getString("language_code", "en");
            if (languageCode.equals("en")) {
                englishButton.setChecked(true);
            } else if (languageCode.equals("hi")) {
                hindiButton.setChecked(true);
            } else if (languageCode.equals("mr")) {
                marathiButton.setChecked(true);
            }
        }

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // If no button is checked, code stays empty, and that empty string is both saved
                // and passed to setAppLocale.
                String code = "";
                if (englishButton.isChecked()) {
                    code = "en";
                } else if (hindiButton.isChecked()) {
                    code = "hi";
                } else if (marathiButton.isChecked()) {
                    code = "mr";
                }
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("language_code", code);
                // commit writes synchronously, so the value is stored before System.exit kills the
                // process below, whereas an asynchronous apply might not have finished by then.
                editor.commit();

                AppUtils.setAppLocale(SelectLanguage.this, code);
                AppUtils.showToast(SelectLanguage.this, getResources().getString(R.string.saved_successfully));
                finish();

                // Restart the app so the new language is applied everywhere
                Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
                // makeRestartActivityTask clears the current task and starts the launcher
                // component at its root, so all screens are recreated under the new locale. The
                // exit that follows then ends the old process.
                startActivity(Intent.makeRestartActivityTask(intent.getComponent()));
                System.exit(0);
            }
        });
    }

    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
