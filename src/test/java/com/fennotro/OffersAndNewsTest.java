package com.fennotro;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import androidx.test.core.app.ApplicationProvider;

import com.fennotro.data.NewsPanel;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The offers list (OffersActivity1), the bank account opening list and the news list from home. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class OffersAndNewsTest {

    @Test
    public void offerBannersAreListed() throws Exception {
        ProfileTestSupport.login();
        OffersActivity1 activity = Robolectric.buildActivity(OffersActivity1.class).setup().get();
        ProfileTestSupport.waitFor(() -> activity.listView.getAdapter() != null);

        assertEquals(2, activity.listView.getAdapter().getCount());
    }

    @Test
    public void banksForAccountOpeningAreListed() throws Exception {
        ProfileTestSupport.login();
        BankAccountOpening activity = Robolectric.buildActivity(BankAccountOpening.class).setup().get();
        ProfileTestSupport.waitFor(() -> activity.bankList.getAdapter() != null);

        assertEquals(2, activity.bankList.getAdapter().getCount());
    }

    @Test
    public void newsFromHomeIsListed() {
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
