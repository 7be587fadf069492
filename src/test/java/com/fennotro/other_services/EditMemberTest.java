/*
 * Tests editing a member as the distributor. setUp logs in through HomeTest, taps the settings
 * tab's edit-member tile, opens the member list from that intent and clicks the row for RT1001. It
 * then builds EditMember from the intent that click started and waits until the member's details
 * are loaded. The tests change or clear the first name, submit, and check the stored retailer
 * account.
 */
package com.fennotro.other_services;

import static com.fennotro.ShopTestSupport.DISTRIBUTOR;
import static com.fennotro.ShopTestSupport.RETAILER;
import static com.fennotro.ShopTestSupport.account;
import static com.fennotro.ShopTestSupport.server;
import static com.fennotro.ShopTestSupport.settle;
import static com.fennotro.ShopTestSupport.texts;
import static com.fennotro.ShopTestSupport.waitFor;
import static com.fennotro.ShopTestSupport.waitForStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;

import com.fennotro.HomeTest;
import com.fennotro.reports.MemberTransactionHistory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import in.srplus.R;

/**
 * The distributor edits a member picked in its member list (the settings tab's edit-member tile;
 * the list hands on the member as "Details"): the stand-in's form fills the screen and the update keeps the changed name; an empty first
 * name is asked for on the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class EditMemberTest {
    private EditMember screen;

    @Before
    public void setUp() throws Exception {
        server();
        // the settings tab's edit-member tile, then the member's row
        Intent tapped = HomeTest.settingsTile(HomeTest.homeAfterLogin(DISTRIBUTOR, account(DISTRIBUTOR).password), R.string.edit_member);
        MemberTransactionHistory members = Robolectric.buildActivity(MemberTransactionHistory.class, tapped).setup().get();
        // The list must hold both members before the rows are searched; the loop looks at only
        // those two positions.
        waitFor(() -> members.memberList.getAdapter() != null && members.memberList.getAdapter().getCount() == 2);
        for (int i = 0; i < 2; i++)
            if (texts(members.memberList.getAdapter().getView(i, null, members.memberList)).contains("RT1001"))
                members.memberList.getAdapter().getView(i, null, members.memberList).performClick();
        screen = Robolectric.buildActivity(EditMember.class, waitForStarted(members)).setup().get();
        // The assertions must not run until detailsLoaded is true, or they would read a form that
        // has not been filled yet.
        waitFor(() -> screen.detailsLoaded);
    }

    @Test
    public void updatesTheMembersName() throws Exception {
        assertEquals("RAVI", screen.firstName.getText().toString());
        // The form shows the birth date as day/month/year, while the stored value checked below is
        // year-month-day: 12/04/1990 is kept as 1990-04-12 after the update.
        assertEquals("12/04/1990", screen.birthDate.getText().toString());
        screen.firstName.setText("RAVINDRA");
        screen.updateButton.performClick();
        waitFor(screen::isFinishing);

        assertEquals(screen.getString(R.string.member_updated_successfully), ShadowToast.getTextOfLatestToast());
        assertEquals("RAVINDRA", account(RETAILER).firstName);
        assertEquals("1990-04-12", account(RETAILER).data.getString("date_of_birth"));
    }

    @Test
    public void anEmptyFirstNameIsAskedFor() throws Exception {
        screen.firstName.setText("");
        screen.updateButton.performClick();
        settle();

        assertEquals(screen.getString(R.string.please_enter_first_name), screen.firstName.getError().toString());
        assertFalse(screen.isFinishing());
        // The stored first name keeps its original value, so the refused update saved nothing.
        assertEquals("Ravi", account(RETAILER).firstName);
    }
}
