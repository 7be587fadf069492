/*
 * Robolectric tests for the help and language screens. Help navigation is followed by taking the
 * intent each click started from the shadow activity and building the next activity from it, so
 * each screen gets exactly the extras the app put in. The language tests seed or read
 * language_code in language_pref. SelectLanguage saves the code and restarts MainActivity with its
 * task cleared, while ChooseLanguage saves the code and hands MainActivity back as its result.
 */
package com.fennotro.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import androidx.test.core.app.ApplicationProvider;

import com.fennotro.ChooseLanguage;
import com.fennotro.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import com.fennotro.TestSession;

import in.srplus.R;

/** The FAQ list, a help topic's steps, and the language screens: the saved choice and a change. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class HelpAndLanguageTest {

    @Test
    public void faqListsItsSixQuestions() {
        FAQ activity = Robolectric.buildActivity(FAQ.class).setup().get();
        // The adapter count is the number of FAQ rows the activity loaded, so adding or removing a
        // question changes this expected value.
        assertEquals(6, ((ListView) activity.findViewById(R.id.lvFAQ)).getAdapter().getCount());
    }

    @Test
    public void helpTopicShowsHeaderStepsAndFooter() {
        // Help (the settings tab's first row) -> recharge -> prepaid mobile.
        HelpNew help = Robolectric.buildActivity(HelpNew.class).setup().get();
        help.rechargeFrame.performClick();
        // getNextStartedActivity pops the intent the click asked for. Robolectric launches
        // nothing, so the next screen has to be built from that intent by hand.
        Intent topics = shadowOf(help).getNextStartedActivity();
        assertEquals(HelpRechargeNew.class.getName(), topics.getComponent().getClassName());
        HelpRechargeNew recharge = Robolectric.buildActivity(HelpRechargeNew.class, topics).setup().get();
        recharge.prepaidFrame.performClick();
        Intent details = shadowOf(recharge).getNextStartedActivity();

        // The details intent carries whatever extras the prepaid row put in it, so the header,
        // footer and step count below all depend on that row.
        HelpDetails activity = Robolectric.buildActivity(HelpDetails.class, details).setup().get();

        assertEquals(activity.getString(R.string.h1), activity.header.getText().toString());
        // The footer string takes the app name as its format argument, so the expected text is
        // built the same way.
        assertEquals(activity.getString(R.string.h10, activity.getString(R.string.app_name)), activity.footer.getText().toString());
        // The first and the last line are header and footer; the six lines between are the steps.
        assertEquals(6, activity.stepsLayout.getChildCount());
    }

    @Test
    public void languageScreenShowsTheSavedLanguage() {
        Context context = ApplicationProvider.getApplicationContext();
        // A stored "mr" must leave the Marathi button checked when the screen opens.
        context.getSharedPreferences("language_pref", Context.MODE_PRIVATE).edit().putString("language_code", "mr").commit();

        SelectLanguage activity = Robolectric.buildActivity(SelectLanguage.class).setup().get();

        assertTrue(activity.marathiButton.isChecked());
    }

    @Test
    public void changedLanguageIsSavedAndTheAppRestarts() throws Exception {
        Context context = ApplicationProvider.getApplicationContext();
        // Starting from "en" makes the Hindi choice a real change, which is the case that saves
        // the code and restarts the app.
        context.getSharedPreferences("language_pref", Context.MODE_PRIVATE).edit().putString("language_code", "en").commit();
        SelectLanguage activity = Robolectric.buildActivity(SelectLanguage.class).setup().get();
        activity.hindiButton.performClick();

        // Saving a changed language leaves the process, so the click runs inside
        // TestSession.exits, whose result is asserted below.
        boolean exited = TestSession.exits(() -> activity.saveButton.performClick());

        assertTrue(exited);
        assertEquals("hi", context.getSharedPreferences("language_pref", Context.MODE_PRIVATE).getString("language_code", ""));
        assertTrue(activity.isFinishing());
        Intent restart = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        // FLAG_ACTIVITY_CLEAR_TASK makes the restarted MainActivity the only screen in its task,
        // so no screen built under the old language stays behind.
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    @Test
    public void chosenLanguageIsSavedAndHandedBack() {
        Context context = ApplicationProvider.getApplicationContext();
        ChooseLanguage activity = Robolectric.buildActivity(ChooseLanguage.class).setup().get();
        // English is clicked and then Marathi, so the test checks that the last choice made before
        // saving is the one stored.
        activity.englishButton.performClick();
        activity.marathiButton.performClick();
        activity.findViewById(R.id.btnSave).performClick();

        assertEquals("mr", context.getSharedPreferences("language_pref", Context.MODE_PRIVATE).getString("language_code", ""));
        assertTrue(activity.isFinishing());
        // ChooseLanguage returns MainActivity in its result intent instead of starting it, which
        // leaves the caller to open it.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getResultIntent().getComponent().getClassName());
    }
}
