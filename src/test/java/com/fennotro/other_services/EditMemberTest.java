package com.fennotro.other_services;

import static com.fennotro.ShopTestSupport.DISTRIBUTOR;
import static com.fennotro.ShopTestSupport.RETAILER;
import static com.fennotro.ShopTestSupport.account;
import static com.fennotro.ShopTestSupport.login;
import static com.fennotro.ShopTestSupport.server;
import static com.fennotro.ShopTestSupport.settle;
import static com.fennotro.ShopTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;

import androidx.test.core.app.ApplicationProvider;

import com.fennotro.data.Member;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import in.srplus.R;

/**
 * The distributor edits a member picked in its member list (the "Details" extra the list hands
 * on): the stand-in's form fills the screen and the update keeps the changed name; an empty first
 * name is asked for on the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class EditMemberTest {
    private EditMember screen;

    @Before
    public void setUp() throws Exception {
        server();
        login(DISTRIBUTOR);
        Intent intent = new Intent(ApplicationProvider.getApplicationContext(), EditMember.class)
                .putExtra("Details", new Member("101", "Ravi", "Kumar", "5000.00", "RT1001"));
        screen = Robolectric.buildActivity(EditMember.class, intent).setup().get();
        waitFor(() -> screen.detailsLoaded);
    }

    @Test
    public void updatesTheMembersName() throws Exception {
        assertEquals("RAVI", screen.firstName.getText().toString());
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
        assertEquals("Ravi", account(RETAILER).firstName);
    }
}
