package com.fennotro.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import androidx.test.core.app.ApplicationProvider;

import com.fennotro.data.RechargeHelp;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import in.srplus.R;

/** The FAQ list, a help topic's steps, and the language screen's saved choice. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class HelpAndLanguageTest {

    @Test
    public void faqListsItsSixQuestions() {
        FAQ activity = Robolectric.buildActivity(FAQ.class).setup().get();
        assertEquals(6, ((ListView) activity.findViewById(R.id.lvFAQ)).getAdapter().getCount());
    }

    @Test
    public void helpTopicShowsHeaderStepsAndFooter() {
        ArrayList<String> lines = new ArrayList<>(Arrays.asList("Open Recharge", "Pick the operator", "Enter the amount", "Done"));
        Intent intent = new Intent(ApplicationProvider.getApplicationContext(), HelpDetails.class);
        intent.putExtra("Help", new RechargeHelp("Mobile recharge", lines));

        HelpDetails activity = Robolectric.buildActivity(HelpDetails.class, intent).setup().get();

        assertEquals("Open Recharge", activity.header.getText().toString());
        assertEquals("Done", activity.footer.getText().toString());
        // The first and the last line are header and footer; the lines between are the steps.
        assertEquals(2, activity.stepsLayout.getChildCount());
    }

    @Test
    public void languageScreenShowsTheSavedLanguage() {
        Context context = ApplicationProvider.getApplicationContext();
        context.getSharedPreferences("language_pref", Context.MODE_PRIVATE).edit().putString("language_code", "mr").commit();

        SelectLanguage activity = Robolectric.buildActivity(SelectLanguage.class).setup().get();

        assertTrue(activity.marathiButton.isChecked());
    }
}
