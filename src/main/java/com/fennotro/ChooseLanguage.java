/*
 * Lets the user pick English, Hindi or Marathi and stores the matching language code in private
 * preferences. It then applies the code through AppUtils.setAppLocale and returns RESULT_OK to the
 * caller.
 */
package com.fennotro;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;

import androidx.appcompat.app.AppCompatActivity;

import com.fennotro.data.AppUtils;

import in.srplus.R;

public class ChooseLanguage extends AppCompatActivity {
    public RadioButton englishButton;
    public RadioButton hindiButton;
    public RadioButton marathiButton;

    @Override // androidx.activity.ComponentActivity, android.app.Activity
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_choose_language);
        getSupportActionBar().setTitle(R.string.select_language);
        this.englishButton = (RadioButton) findViewById(R.id.rbEnglish);
        this.hindiButton = (RadioButton) findViewById(R.id.rbHindi);
        this.marathiButton = (RadioButton) findViewById(R.id.rbMarathi);
        Button button = (Button) findViewById(R.id.btnSave);
        button.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public final void onClick(View view) {
                String str;
                if (englishButton.isChecked()) {
                    str = "en";
                } else {
                    // If no button is checked, the code is the empty string, and it is still saved
                    // and applied.
                    str = hindiButton.isChecked() ? "hi" : marathiButton.isChecked() ? "mr" : "";
                }
                SharedPreferences.Editor edit = getSharedPreferences("language_pref", MODE_PRIVATE).edit();
                edit.putString("language_code", str);
                // commit writes synchronously, so the choice is persisted before the locale is
                // applied and the activity finishes.
                edit.commit();
                AppUtils.setAppLocale(ChooseLanguage.this, str);
                // The result intent only names MainActivity, so the caller learns of the change
                // through RESULT_OK and not through extras.
                setResult(RESULT_OK, new Intent(ChooseLanguage.this, MainActivity.class));
                finish();
            }
        });
    }
}
