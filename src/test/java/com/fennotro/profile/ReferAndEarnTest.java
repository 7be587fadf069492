package com.fennotro.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fennotro.ProfileTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import in.srplus.R;

/** Refer and earn (ReferAndEarn, opened from home): the account's code and the server's rules. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ReferAndEarnTest {

    @Test
    public void referralCodeAndRulesAreShown() throws Exception {
        ProfileTestSupport.login();
        ReferAndEarn activity = Robolectric.buildActivity(ReferAndEarn.class).setup().get();
        ProfileTestSupport.waitFor(() -> activity.referCodeView.getText().length() > 0);

        assertEquals("RAVI101", activity.referCodeView.getText().toString());
        assertEquals("refer.png", activity.referImage);
        assertTrue(activity.referInfoView.getText().toString().contains("10"));
    }

    @Test
    public void accountWithoutACodeIsTurnedBack() throws Exception {
        // A fresh account whose refer code the server has not generated (cleared here).
        ProfileTestSupport.loginNewAccount("9011100041", "Start@1234", "2468").data.put("refer_code", "");
        ReferAndEarn activity = Robolectric.buildActivity(ReferAndEarn.class).setup().get();

        ProfileTestSupport.waitForToast(activity.getString(R.string.refer_code_not_generated_for_your_account));
        assertTrue(activity.isFinishing());
    }
}
