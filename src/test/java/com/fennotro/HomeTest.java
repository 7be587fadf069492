/*
 * Robolectric tests that drive HomeActivity after a real login through LoginActivity. They check
 * what the home fills in from the backend's replies and where its tabs, tiles, drawer entries and
 * menu actions lead. The static helpers build on one another. homeStarted logs in and builds the
 * home from the intent the login started, and homeAfterLogin also waits for
 * HomeActivity.serviceStatuses to fill. tab, shopEntry, reportTile and settingsTile first select a
 * bottom-navigation tab, then tap inside it and return the next screen's intent.
 * HomeActivity.serviceStatuses and HomeActivity.navigationView are static, so every home built in
 * the JVM shares them.
 */
package com.fennotro;

import static com.fennotro.StartTestSupport.MOBILE;
import static com.fennotro.StartTestSupport.PASSWORD;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.ServiceStatus;
import com.fennotro.money_transfer.aeps.instant_pay.AEPSMenu;
import com.fennotro.recharge.DTHActivity;
import com.fennotro.recharge.Landline;
import com.fennotro.recharge.MobileActivity;
import com.fennotro.services.AllServices;
import com.fennotro.services.SelectOperatorNew1;
import com.fennotro.ui.EcommerceFragmentNew;
import com.fennotro.ui.ReportsFragment;
import com.fennotro.ui.SettingsFragment;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;
import com.jama.carouselview.CarouselView;

import backend.BackendServer;

import in.srplus.R;

import java.net.URI;
import java.util.concurrent.CountDownLatch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

/** Home after the login, its balance and services. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * Runs before every test, so each home built by the helpers below has the backend answering
     * its requests.
     */
    @Before
    public void startServer() throws Exception {
        StartTestSupport.server();
    }

    /** Logs in at LoginActivity and opens the home screen it starts. */
    static HomeActivity homeAfterLogin() throws Exception {
        // Uses the shared account that StartTestSupport's MOBILE and PASSWORD name.
        return homeAfterLogin(MOBILE, PASSWORD);
    }

    /**
     * Logs the account in at LoginActivity and opens the home screen it starts, once its services have
     * come; location and notifications are allowed, so the home asks for neither.
     */
    public static HomeActivity homeAfterLogin(String mobile, String password) throws Exception {
        HomeActivity home = homeStarted(mobile, password);
        // homeStarted has just emptied serviceStatuses, so this wait can only pass once this
        // home's own services reply has filled the list.
        StartTestSupport.waitFor(() -> !HomeActivity.serviceStatuses.isEmpty());
        return home;
    }

    /** The home screen LoginActivity starts, before its replies come. */
    static HomeActivity homeStarted(String mobile, String password) throws Exception {
        // Granted before any activity is built, because setup() runs creation at once and the
        // permissions must already be in place when the activities check them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.POST_NOTIFICATIONS);
        LoginActivity login = LoginTest.loginScreen(mobile, password);
        // The click starts the login request; waitForStarted then returns the intent the login
        // started once its reply has come.
        login.findViewById(R.id.btnLogin).performClick();
        Intent intent = StartTestSupport.waitForStarted(login);
        // Fails here if the login led anywhere but the home, instead of building a home from a
        // wrong intent below.
        assertEquals(HomeActivity.class.getName(), intent.getComponent().getClassName());
        // The login screen goes behind the home, as on a device.
        TestSession.behind(login);
        // The statuses an earlier test left in this JVM are not this home's.
        HomeActivity.serviceStatuses = new java.util.ArrayList<>();
        // Building from the login's own intent gives the home the same extras it would get on a
        // device; setup() takes it through create, start and resume.
        return Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
    }

    /** Taps the bottom navigation's tab; the fragment it shows. */
    @SuppressWarnings("unchecked")
    public static <T extends Fragment> T tab(HomeActivity home, int tab) throws InterruptedException {
        ((BottomNavigationView) home.findViewById(R.id.nav_view)).setSelectedItemId(tab);
        // Lets the navigation change run before the lookup, so the primary fragment found is the
        // new tab's and not the previous one.
        StartTestSupport.settle();
        Fragment host = home.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        // The nav host's primary navigation fragment is the one being shown. The cast is
        // unchecked, so a caller that expects the wrong fragment type gets a ClassCastException
        // where it assigns the result.
        return (T) host.getChildFragmentManager().getPrimaryNavigationFragment();
    }

    /** Taps the shop tab's action (cart, search) or its drawer's entry; the screen it starts. */
    public static Intent shopEntry(HomeActivity home, int id) throws Exception {
        // Selecting the shop tab first is what makes the shop's drawer entries visible, as
        // homeDrawerOpensItsScreensAgainAfterTheShopTab asserts.
        EcommerceFragmentNew shop = tab(home, R.id.navigation_ecommerce_new);
        // An id found in the drawer menu is performed there. Any other id is passed to the shop
        // fragment as one of its own options items, such as cart or search.
        if (HomeActivity.navigationView.getMenu().findItem(id) != null)
            HomeActivity.navigationView.getMenu().performIdentifierAction(id, 0);
        else
            shop.onOptionsItemSelected(new RoboMenuItem(id));
        return StartTestSupport.waitForStarted(home);
    }

    /** Taps the reports tab's tile of that label; the screen it starts. */
    public static Intent reportTile(HomeActivity home, int label) throws Exception {
        ReportsFragment reports = tab(home, R.id.navigation_reports);
        // Every tile whose label exactly equals the string is clicked. If no tile matches, nothing
        // is clicked and the wait below finds no started screen.
        for (int i = 0; i < reports.gvMenu.getAdapter().getCount(); i++)
            if (reports.gvMenu.getAdapter().getItem(i).toString().equals(home.getString(label)))
                reports.gvMenu.performItemClick(null, i, i);
        return StartTestSupport.waitForStarted(home);
    }

    /** Taps the settings tab's tile of that label, once the grid holds it; the screen it starts. */
    public static Intent settingsTile(HomeActivity home, int label) throws Exception {
        SettingsFragment settings = tab(home, R.id.navigation_settings);
        // The click is retried inside the wait because the settings grid may not hold the tile
        // yet. clickText has to return true before the wait ends.
        StartTestSupport.waitFor(() -> ShopTestSupport.clickText(settings.serviceGrid, home.getString(label)));
        return StartTestSupport.waitForStarted(home);
    }

    @Test
    public void homeShowsTheWalletBalanceFromTheServer() throws Exception {
        HomeActivity home = homeAfterLogin();

        // The balance comes in asynchronously, so the test polls until the text shows the server's
        // wallet amount, formatted with two decimals.
        StartTestSupport.waitFor(() -> {
            TextView balance = home.findViewById(R.id.tvWalletBalance);
            return balance != null && balance.getText().toString().equals("5000.00");
        });
    }

    @Test
    public void homeDataFillsTheServicesAndTheMemberName() throws Exception {
        HomeActivity home = homeAfterLogin();

        StartTestSupport.waitFor(() -> !HomeActivity.serviceStatuses.isEmpty());
        StartTestSupport.waitFor(() -> {
            TextView name = home.findViewById(R.id.tvMemberName);
            return name != null && name.getText().toString().equals("Ravi Kumar");
        });
    }

    @Test
    public void bottomNavigationOpensEachTab() throws Exception {
        HomeActivity home = homeAfterLogin();
        // Each tab's item id also serves as its destination id in the nav graph, which is why the
        // assert compares them directly.
        BottomNavigationView bottomNavigation = home.findViewById(R.id.nav_view);
        NavController navController = Navigation.findNavController(home, R.id.nav_host_fragment);

        // The loop ends on the home tab, so the last pass also checks the way back to the starting
        // destination.
        for (int tab : new int[]{R.id.navigation_reports, R.id.navigation_ecommerce_new, R.id.navigation_profile,
                R.id.navigation_settings, R.id.navigation_home}) {
            bottomNavigation.setSelectedItemId(tab);
            StartTestSupport.settle();
            assertEquals(tab, navController.getCurrentDestination().getId());
        }
    }

    @Test
    public void socialIconTappedWhileTheHomeLoadsStillLetsItsServicesCome() throws Exception {
        // The stand-in holds the home's data until the icon is tapped.
        BackendServer server = BackendServer.forApp();
        // The server's route table is keyed by URL path alone, so the path is taken out of the
        // full HOME_DATA URL.
        String path = URI.create(ApiUrls.HOME_DATA).getPath();
        BackendServer.Route homeData = server.routes.get(path);
        CountDownLatch tapped = new CountDownLatch(1);
        // Replaces the home-data route with one of the same kind that blocks on the latch and then
        // calls the saved handler. The reply therefore cannot arrive before the icon is tapped.
        server.route(ApiUrls.HOME_DATA, homeData.kind, call -> {
            // This blocks the server's handling of the request, not the test thread, so the test
            // can still tap while the request is held.
            tapped.await();
            return homeData.handler.handle(call);
        });
        try {
            HomeActivity home = homeStarted(MOBILE, PASSWORD);
            // The tap happens while the home-data reply is still held back.
            home.findViewById(R.id.ivYoutube).performClick();
            tapped.countDown();

            // Passes only if the tap did not stop the home from taking in its reply once the
            // request was released.
            StartTestSupport.waitFor(() -> !HomeActivity.serviceStatuses.isEmpty());
        } finally {
            // Also releases the handler if the test failed before the count-down above. countDown
            // on a latch already at zero does nothing, so counting down twice is harmless.
            tapped.countDown();
            // Puts the original route back, so later requests to this path get the unblocked
            // handler.
            server.routes.put(path, homeData);
        }
    }

    @Test
    public void searchServicesFiltersTheHomeServices() throws Exception {
        HomeActivity home = homeAfterLogin();
        // Waits for the member name so the home's data has arrived before searching.
        StartTestSupport.waitFor(() -> ((TextView) home.findViewById(R.id.tvMemberName)).getText().length() > 0);
        home.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(R.id.action_search));
        Intent intent = StartTestSupport.nextScreen(home);
        assertEquals(ServicesSearchActivity.class.getName(), intent.getComponent().getClassName());
        ServicesSearchActivity search = Robolectric.buildActivity(ServicesSearchActivity.class, intent).setup().get();
        GridLayout grid = search.findViewById(R.id.glServices);
        // The tile count before any filter is applied, kept to compare against after typing.
        int all = grid.getChildCount();

        ((EditText) search.findViewById(R.id.txtSearch)).setText("dth");

        // There must be strictly fewer tiles but at least one, so the filter removed services
        // without emptying the grid.
        assertTrue(all > grid.getChildCount());
        assertTrue(grid.getChildCount() > 0);
        for (int i = 0; i < grid.getChildCount(); i++) {
            String name = ((TextView) grid.getChildAt(i).findViewById(R.id.textView)).getText().toString();
            // Matching is case-insensitive: the shown name is lowercased before looking for "dth".
            assertTrue(name, name.toLowerCase().contains("dth"));
        }

        // A found service opens its operators.
        grid.getChildAt(0).performClick();
        Intent next = StartTestSupport.nextScreen(search);
        assertEquals(SelectOperatorNew1.class.getName(), next.getComponent().getClassName());
        // The selected service goes to the operators screen as a serializable ServiceStatus extra.
        assertEquals("DTH", ((ServiceStatus) next.getSerializableExtra("ServiceStatus")).getService_name());
    }

    @Test
    public void homeShowsTheBannersFromTheServer() throws Exception {
        HomeActivity home = homeAfterLogin();

        // The seed's two banners, one slide each.
        StartTestSupport.waitFor(() -> {
            CarouselView carousel = home.findViewById(R.id.carouselView);
            return carousel != null && carousel.slides.getChildCount() == 2;
        });
    }

    @Test
    public void eachRechargeTileOpensItsService() throws Exception {
        HomeActivity home = homeAfterLogin();
        StartTestSupport.waitFor(() -> {
            // Waits until exactly four recharge tiles are present, one for each enabled service.
            GridLayout grid = home.findViewById(R.id.glRecharge);
            return grid != null && grid.getChildCount() == 4;
        });
        GridLayout grid = home.findViewById(R.id.glRecharge);

        // The seed enables prepaid, postpaid, DTH and landline, in that order.
        Class<?>[] screens = {MobileActivity.class, MobileActivity.class, DTHActivity.class, Landline.class};
        for (int i = 0; i < screens.length; i++) {
            grid.getChildAt(i).performClick();
            Intent next = StartTestSupport.nextScreen(home);
            // Pops this tile's intent off the shadow's queue, so the next pass reads its own
            // tile's screen.
            shadowOf(home).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
        }
    }

    @Test
    public void logoutFromTheDrawerEndsTheSessionAndRestarts() throws Exception {
        HomeActivity home = homeAfterLogin();
        NavigationView drawer = home.findViewById(R.id.nav_drawer_view);
        // Logout first asks for confirmation, so the dialog is taken as the latest one shown.
        drawer.getMenu().performIdentifierAction(R.id.nav_logout, 0);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();

        // exited holds what TestSession.exits reports for the confirm button's click.
        boolean exited = TestSession.exits(() -> confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick());

        assertTrue(exited);
        assertEquals(MainActivity.class.getName(), StartTestSupport.nextScreen(home).getComponent().getClassName());
        // The session token is cleared to the empty string, not set to null.
        assertEquals("", AppUtils.sessionToken);
        // The saved username is removed from login_pref as well.
        assertFalse(home.getSharedPreferences("login_pref", Context.MODE_PRIVATE).contains("username"));
    }

    @Test
    public void homeDrawerOpensItsScreensAgainAfterTheShopTab() throws Exception {
        HomeActivity home = homeAfterLogin();
        // navigationView is static, so the same menu is checked on every tab.
        Menu drawer = HomeActivity.navigationView.getMenu();

        // The shop tab's drawer shows the shop's entries, every other tab's the home's (the home tab as shown
        // at the start); each shown entry opens its screen, or Logout its dialog.
        for (int tab : new int[]{R.id.navigation_home, R.id.navigation_ecommerce_new, R.id.navigation_reports,
                R.id.navigation_profile, R.id.navigation_settings}) {
            // The home tab is not selected again, so its pass sees the drawer as the home first
            // showed it.
            if (tab != R.id.navigation_home) tab(home, tab);
            for (int i = 0; i < drawer.size(); i++) {
                MenuItem item = drawer.getItem(i);
                // An entry is visible exactly when "on the shop tab" equals "in group_shop". For
                // example, on the reports tab a group_shop entry must be hidden and any other
                // entry shown.
                assertEquals((tab == R.id.navigation_ecommerce_new) == (item.getGroupId() == R.id.group_shop), item.isVisible());
                if (!item.isVisible()) continue;
                drawer.performIdentifierAction(item.getItemId(), 0);
                // Logout opens its dialog rather than a screen. The dialog is dismissed so the
                // loop can go on to the next entry.
                if (item.getItemId() == R.id.nav_logout) {
                    assertTrue(ShadowDialog.getLatestDialog().isShowing());
                    ShadowDialog.getLatestDialog().dismiss();
                } else {
                    // Popping each entry's intent means a later entry cannot pass on an earlier
                    // entry's leftover intent. The title names the failing entry.
                    assertNotNull(item.getTitle().toString(), shadowOf(home).getNextStartedActivity());
                }
            }
        }
    }

    @Test
    public void allServicesScrollsToEveryGridOnASmallScreen() throws Exception {
        HomeActivity home = homeAfterLogin();
        // AllServices is reached through the offers menu and then the offer labelled FIRST20.
        home.onOptionsItemSelected(new RoboMenuItem(R.id.miOffers));
        OffersActivity offers = Robolectric.buildActivity(OffersActivity.class, StartTestSupport.waitForStarted(home)).setup().get();
        StartTestSupport.waitFor(() -> ShopTestSupport.clickText(offers.offerLayout, "FIRST20"));
        AllServices services = Robolectric.buildActivity(AllServices.class, StartTestSupport.waitForStarted(offers)).setup().get();
        StartTestSupport.settle();

        // Robolectric's default screen (320x470 dp) is smaller than the list: each grid with tiles keeps its height.
        for (int id : new int[]{R.id.glRecharge, R.id.glBillPayment, R.id.glBooking, R.id.glOthers, R.id.glUtilities, R.id.glFinancialServices}) {
            GridLayout grid = services.findViewById(id);
            // Empty or hidden grids pass. A visible grid with tiles must have been laid out with a
            // non-zero height.
            assertTrue(grid.getChildCount() == 0 || grid.getVisibility() != View.VISIBLE || grid.getHeight() > 0);
        }
        // The financial-services grid must have been laid out, since the AEPS tile tapped next is
        // in it.
        assertTrue(services.findViewById(R.id.glFinancialServices).getHeight() > 0);
        // clickText returns true only when it finds and clicks a view with that text.
        assertTrue(ShopTestSupport.clickText(services.getWindow().getDecorView(), services.getString(R.string.aeps)));
        assertEquals(AEPSMenu.class.getName(), StartTestSupport.waitForStarted(services).getComponent().getClassName());
    }
}
