/*
 * Tests the offer, bank and news screens. Most of them log the seed retailer in on a reset server
 * and then wait for a reply to fill a list or layout before counting. The referral card depends on
 * the shared static HomeActivity.serviceStatuses, which the test changes and restores. The news
 * list needs no server, since home hands it the items as an extra.
 */
package com.fennotro;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.fennotro.data.NewsPanel;
import com.fennotro.data.ServiceStatus;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import in.srplus.R;

/** The offers lists (OffersActivity1, OffersActivity), bank account opening and the news list from home. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class OffersAndNewsTest {

    @Test
    public void offerBannersAreListed() throws Exception {
        // Resets the server to the seed and logs in, so the count of two banners comes from the
        // seed data.
        ProfileTestSupport.login();
        OffersActivity1 activity = Robolectric.buildActivity(OffersActivity1.class).setup().get();
        // The adapter is only set once the banner reply has arrived, so it stays null until then.
        ProfileTestSupport.waitFor(() -> activity.listView.getAdapter() != null);

        assertEquals(2, activity.listView.getAdapter().getCount());
    }

    @Test
    public void offersReferralAndPromocodesAreListed() throws Exception {
        ProfileTestSupport.login();
        // Home's services: the refer-and-earn card is shown while that service is on.
        ArrayList<ServiceStatus> before = new ArrayList<>(HomeActivity.serviceStatuses);
        // A status named exactly "Refer & Earn" that is switched on makes the referral card
        // appear.
        HomeActivity.serviceStatuses.add(0, new ServiceStatus("Refer & Earn", true));
        try {
            OffersActivity activity = Robolectric.buildActivity(OffersActivity.class).setup().get();
            // The cards are added as replies arrive, so the test waits for all three: the wallet
            // offer, the referral card and the promocode offer.
            ProfileTestSupport.waitFor(() -> activity.offerLayout.getChildCount() == 3);

            // The referral card sits between the two server offers, at index 1, and its promocode
            // text is the refer_and_earn string.
            assertEquals("Add minimum \u20b9 199 in wallet", promocode(activity, 0));
            assertEquals(activity.getString(R.string.refer_and_earn), promocode(activity, 1));
            assertEquals("FIRST20", promocode(activity, 2));
            // each offer's cashback shows as its kind: the seed's are flat rupees
            for (int card = 0; card < 3; card++)
                assertEquals(View.VISIBLE, activity.offerLayout.getChildAt(card).findViewById(R.id.flat_layout).getVisibility());
        } finally {
            HomeActivity.serviceStatuses.clear();
            HomeActivity.serviceStatuses.addAll(before);
        }
    }

    /**
     * Reads the promocode text of the card at the given index in offerLayout. The index follows
     * the order in which the cards were added.
     */
    private static String promocode(OffersActivity activity, int card) {
        return ((TextView) activity.offerLayout.getChildAt(card).findViewById(R.id.tvPromocode)).getText().toString();
    }

    @Test
    public void aBankOfTheListOpensItsAccountOpeningLink() throws Exception {
        ProfileTestSupport.login();
        BankAccountOpening activity = Robolectric.buildActivity(BankAccountOpening.class).setup().get();
        ProfileTestSupport.waitFor(() -> activity.bankList.getAdapter() != null);
        // The seed lists two banks.
        assertEquals(2, activity.bankList.getAdapter().getCount());

        // Clicking the second bank's row starts an ACTION_VIEW intent whose data is that bank's
        // account opening link.
        activity.bankList.getAdapter().getView(1, null, activity.bankList).performClick();

        Intent link = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://bank.example.com/hdfc/open", link.getDataString());
    }

    @Test
    public void newsFromHomeIsListed() {
        // Home passes the news as a serializable ArrayList of NewsPanel under "NewsList". The
        // markup in the first item does not change the number of rows.
        ArrayList<NewsPanel> news = new ArrayList<>();
        NewsPanel first = new NewsPanel();
        first.setNews("<b>New</b> recharge offers");
        news.add(first);
        NewsPanel second = new NewsPanel();
        second.setNews("Service window on Sunday");
        news.add(second);
        Intent intent = new Intent(ApplicationProvider.getApplicationContext(), NewsList.class);
        intent.putExtra("NewsList", news);

        NewsList activity = Robolectric.buildActivity(NewsList.class, intent).setup().get();

        assertEquals(2, activity.newsListView.getAdapter().getCount());
    }
}
