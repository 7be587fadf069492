/*
 * Walks the add-money flow from the home screen's dialog through UpiPayment into the
 * UpiGatewayOrder WebView, then checks the main-wallet balance on the shared BackendServer. setUp
 * brings up that server and logs the seed account in. order() then clicks through the screens in
 * the order the app opens them and returns the gateway page. The tests call the page's JavaScript
 * interface directly, making the calls the loaded page's script would make. Each test compares the
 * balance read before the order with the balance read after it.
 */
package com.fennotro.wallet;

import static com.fennotro.wallet.WalletTestSupport.balance;
import static com.fennotro.wallet.WalletTestSupport.login;
import static com.fennotro.wallet.WalletTestSupport.server;
import static com.fennotro.wallet.WalletTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.fennotro.HomeActivity;
import com.fennotro.HomeTest;

import com.fennotro.payment_gateway.upi_gateway.UpiGatewayOrder;
import com.fennotro.payment_gateway.upi_gateway.UpiPayment;

import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import in.srplus.R;

/**
 * Adding money through the UPI gateway (UpiPayment): the order comes from the stand-in and its
 * payment page opens in UpiGatewayOrder's WebView. Paid on the page, the order is credited and the
 * page's paymentResponse closes the screen; the page's errorResponse (unpaid) credits nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class UpiGatewayAddMoneyTest {

    /**
     * server() creates the shared server only on its first call, so records and balances carry
     * over between tests; that is why each test reads its own before-balance instead of assuming a
     * fixed one.
     */
    @Before
    public void setUp() throws Exception {
        server();
        login();
    }

    /** Orders the amount on UpiPayment (the home's add-money dialog, its UPI gateway row) and opens the gateway page it starts. */
    private static UpiGatewayOrder order(String amount) throws Exception {
        HomeActivity home = HomeTest.homeAfterLogin(WalletTestSupport.MOBILE, WalletTestSupport.PASSWORD);
        home.findViewById(R.id.add_money_layout).performClick();
        // The dialog's UPI gateway row appears only after a reply arrives, so the test waits until
        // the row exists and is VISIBLE before clicking it.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.upi_gateway_layout) != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.upi_gateway_layout).getVisibility() == View.VISIBLE);
        ShadowDialog.getLatestDialog().findViewById(R.id.upi_gateway_layout).performClick();
        // Robolectric does not launch started activities itself, so the intent the dialog started
        // from home is taken off home's queue and built into UpiPayment by hand.
        UpiPayment screen = Robolectric.buildActivity(UpiPayment.class, shadowOf(home).getNextStartedActivity()).setup().get();
        // The instruction text holds "100" only once the screen's reply has been applied, so the
        // amount is typed after that point.
        waitFor(() -> screen.instructionText.getText().toString().contains("100"));
        screen.amountField.setText(amount);
        screen.payButton.performClick();
        // Pay places the order asynchronously; peek leaves the started intent queued so that
        // getNextStartedActivity can take it on the next line.
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent next = shadowOf(screen).getNextStartedActivity();
        return Robolectric.buildActivity(UpiGatewayOrder.class, next).setup().get();
    }

    /** Calls the page's script interface as the page's script does. */
    private static UpiGatewayOrder.JavascriptBridge bridge(UpiGatewayOrder page) {
        // The WebView shadow keeps every object registered through addJavascriptInterface under
        // its script name; "Interface" is the name the paid test's reply calls.
        return (UpiGatewayOrder.JavascriptBridge) shadowOf(page.webView).getJavascriptInterface("Interface");
    }

    @Test
    public void paidOnTheGatewayPageCreditsTheWallet() throws Exception {
        BigDecimal before = balance();
        UpiGatewayOrder page = order("350");
        // The URL the WebView loaded is the order's gateway page, and the code below expects
        // order_id to be its only query parameter.
        String url = shadowOf(page.webView).getLastLoadedUrl();

        // The payer pays on the page: its form posts back to the page.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            // For a URL ending in ?order_id=42, the query is "order_id=42", the replace leaves
            // "42", and the body sent is "order_id=42&pay=1".
            out.write(("order_id=" + URI.create(url).getQuery().replace("order_id=", "") + "&pay=1").getBytes("UTF-8"));
        }
        String reply = new String(connection.getInputStream().readAllBytes(), "UTF-8");
        // The reply is the page the WebView would show after paying. The test checks that its
        // script calls paymentResponse with 'success', then makes that call itself on the next
        // line.
        assertTrue(reply, reply.contains("Interface.paymentResponse('success'"));
        bridge(page).paymentResponse("success", "");

        // paymentResponse closes the screen, and by then the server has credited the order, so the
        // balance must be exactly 350 higher than at the start.
        assertTrue(page.isFinishing());
        assertEquals(before.add(new BigDecimal("350")), balance());
    }

    @Test
    public void theErrorResponseOfAnUnpaidPageCreditsNothing() throws Exception {
        BigDecimal before = balance();
        UpiGatewayOrder page = order("350");

        // No payment form was posted, so the order is still unpaid; errorResponse is the call the
        // page makes in that case.
        bridge(page).errorResponse();

        assertTrue(page.isFinishing());
        assertEquals("Transaction Error.", ShadowToast.getTextOfLatestToast());
        // The balance must be unchanged, because an unpaid order credits nothing.
        assertEquals(before, balance());
    }
}
