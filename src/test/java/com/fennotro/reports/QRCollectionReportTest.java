package com.fennotro.reports;

import static com.fennotro.ShopTestSupport.RETAILER;
import static com.fennotro.ShopTestSupport.login;
import static com.fennotro.ShopTestSupport.server;
import static com.fennotro.ShopTestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The QR collection report counts and lists the payments into the retailer's QR code. */
@RunWith(RobolectricTestRunner.class)
public class QRCollectionReportTest {

    @Before
    public void setUp() throws Exception {
        server();
        login(RETAILER);
    }

    @Test
    public void listsEveryCollection() throws Exception {
        QRCollectionReport report = Robolectric.buildActivity(QRCollectionReport.class).setup().get();
        waitFor(() -> report.loadedCount == 3);

        assertEquals(3, report.totalCount);
        assertEquals(3, report.collectionList.size());
    }
}
