/*
 * Checks the retailer's QR collection report. Opened from the reports tab's tile, the report loads
 * the collections, counts them in totalCount and keeps them in collectionList; a tapped row opens
 * QRCollectionReportDetails. The tests wait on loadedCount, which the report raises as rows
 * arrive, before reading the count or the list.
 */
package com.fennotro.reports;

import static com.fennotro.ShopTestSupport.RETAILER;
import static com.fennotro.ShopTestSupport.account;
import static com.fennotro.ShopTestSupport.login;
import static com.fennotro.ShopTestSupport.server;
import static com.fennotro.ShopTestSupport.state;
import static com.fennotro.ShopTestSupport.waitFor;
import static com.fennotro.ShopTestSupport.waitForStarted;
import static org.junit.Assert.assertEquals;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.fennotro.HomeTest;

import in.srplus.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The QR collection report (the reports tab's tile) counts and lists the payments into the retailer's QR code. */
@RunWith(RobolectricTestRunner.class)
public class QRCollectionReportTest {

    @Before
    public void setUp() throws Exception {
        server();
        login(RETAILER);
    }

    @Test
    public void listsEveryCollection() throws Exception {
        // The tile is found on the home screen after the app's own login flow, so the report opens
        // with the intent the app itself builds.
        Intent tapped = HomeTest.reportTile(HomeTest.homeAfterLogin(RETAILER, account(RETAILER).password), R.string.qr_collection_report);
        QRCollectionReport report = Robolectric.buildActivity(QRCollectionReport.class, tapped).setup().get();
        // The server's seed data holds three collections.
        waitFor(() -> report.loadedCount == 3);

        // totalCount and the list agree, meaning all three collections arrive in one load.
        assertEquals(3, report.totalCount);
        assertEquals(3, report.collectionList.size());
    }

    @Test
    public void aCollectionOpensItsDetails() throws Exception {
        QRCollectionReport report = Robolectric.buildActivity(QRCollectionReport.class).setup().get();
        waitFor(() -> report.loadedCount == 3);

        // The newest collection's row, as the list binds it, tapped.
        RecyclerView.Adapter adapter = report.recyclerView.getAdapter();
        // Creating and binding row 0 by hand attaches the click handler the adapter sets, without
        // laying out the RecyclerView.
        RecyclerView.ViewHolder row = adapter.createViewHolder(report.recyclerView, adapter.getItemViewType(0));
        adapter.bindViewHolder(row, 0);
        row.itemView.performClick();
        QRCollectionReportDetails details = Robolectric.buildActivity(QRCollectionReportDetails.class,
                waitForStarted(report)).setup().get();

        // The details screen drops a trailing ".00" from the amount; for example, "250.00" in the
        // list would show as "250".
        assertEquals(report.collectionList.get(0).getAmount().replace(".00", ""), details.amountView.getText().toString());
        assertEquals(report.collectionList.get(0).getCustomerName(), details.customerNameView.getText().toString());
        assertEquals(details.getString(R.string.approved), details.statusView.getText().toString());
    }

    @Test
    public void aNameWithTwoSpacesKeepsTheCollectionsAfterIt() throws Exception {
        // Before the report loads, the second seeded collection gets a three-word name with two
        // spaces after its first word, so splitting on a single space yields an empty piece.
        state().seedArray("qr_collections").getJSONObject(1).put("customerName", "Pooja  Deshmukh Rao");
        QRCollectionReport report = Robolectric.buildActivity(QRCollectionReport.class).setup().get();
        waitFor(() -> report.loadedCount > 0);

        // The third collection is still listed, so the empty piece does not end the parsing early.
        assertEquals(3, report.collectionList.size());
        // The name keeps its first word and shortens each later word to its initial; the empty
        // piece left by the double space adds nothing.
        assertEquals("Pooja D R", report.collectionList.get(1).getCustomerName());
    }
}
