/*
 * Checks that the terms check boxes on three mobile-check screens and one text on the
 * money-transfer instructions hold exactly one link, and that clicking it opens the web page
 * screen titled with the terms string. Each screen is built in turn and checked by the same
 * helper, which finds the ClickableSpan in the view's text and calls its onClick directly.
 */
package com.fennotro.money_transfer.dmt;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.fennotro.WebViewActivity;
import com.fennotro.money_transfer.MoneyTransferInstructions;
import com.fennotro.money_transfer.dmt.instant_pay.INSTPayMobileVerification;
import com.fennotro.money_transfer.dmt.teldevik.TeldevikMobileVerification;
import com.fennotro.other_services.MobileVerification;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import in.srplus.R;

/**
 * The terms check boxes of the sender checks, the member verification and the money-transfer
 * instructions: the phrase that AppUtils.setClickableLinks finds in their text is a link that
 * opens the terms page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TermsLinksTest {

    @Test
    public void termsPhraseOpensTheTermsPage() throws Exception {
        // Logs in once, because all four screens are built inside this single test.
        DmtTestSupport.login();
        assertOpensTerms(Robolectric.buildActivity(INSTPayMobileVerification.class).setup().get(), R.id.cbTerms);
        assertOpensTerms(Robolectric.buildActivity(TeldevikMobileVerification.class).setup().get(), R.id.cbTerms);
        assertOpensTerms(Robolectric.buildActivity(MobileVerification.class).setup().get(), R.id.cbTerms);
        // The instructions screen is given DMTStatus true; the link is expected in its text3 view.
        Intent instructions = new Intent(Intent.ACTION_VIEW).putExtra("DMTStatus", true);
        assertOpensTerms(Robolectric.buildActivity(MoneyTransferInstructions.class, instructions).setup().get(), R.id.text3);
    }

    private static void assertOpensTerms(Activity activity, int textId) {
        TextView text = activity.findViewById(textId);
        // The spans are read from the view's own text, so a plain string with no link gives an
        // empty array and fails the count.
        ClickableSpan[] links = ((Spanned) text.getText()).getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(1, links.length);
        // Calls the span's handler directly, as a tap on the phrase would.
        links[0].onClick(text);
        // The page must be the very next start recorded for this activity.
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(activity.getString(R.string.terms_and_conditions), page.getStringExtra("Title"));
    }
}
