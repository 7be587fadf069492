/*
 * Tests the AEPS menu, MoneyTransferAEPSNew, opened with ServiceID "16" after a backend reset and
 * a fresh login. The AEPS service is put into the static service list under both spellings. The
 * tiles of the glAEPS grid are reached by index and clicked, and the screens they start are built
 * from their intents to carry the flow on. The flows covered are the day's login, a settlement to
 * the main wallet through confirmation and a PIN result, the wallet summary entry, the refusal of
 * a zero amount, and the older MoneyTransferAEPS menu's settlement registration.
 */
package com.fennotro.money_transfer.aeps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.GridLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import backend.BackendState;

import com.fennotro.EnterPIN;
import com.fennotro.HomeActivity;
import com.fennotro.data.Wallet;
import com.fennotro.data.ServiceStatus;
import com.fennotro.money_transfer.MoneyTransferAEPSNew;
import com.fennotro.money_transfer.aeps.instant_pay.AEPSLogin;

import java.math.BigDecimal;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import in.srplus.R;

/**
 * The AEPS menu as the home screen's AEPS service opens it (MoneyTransferAEPSNew with
 * ServiceID 16): the AEPS wallet balance from BANKING_DETAILS, and the AEPS tile leading to the
 * day's AEPS login while it is not done.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AepsMenuTest {

    @Before
    public void logIn() throws Exception {
        AepsTestSupport.server().reset();
        AepsTestSupport.login();
        // Cleared first, because the list is static and may still hold entries from another test
        // class.
        HomeActivity.serviceStatuses.clear();
        HomeActivity.serviceStatuses.add(new ServiceStatus("AEPS", true, "16"));
        HomeActivity.serviceStatuses.add(new ServiceStatus("AePS", true, "16"));
    }

    private MoneyTransferAEPSNew open() {
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), MoneyTransferAEPSNew.class);
        intent.putExtra("ServiceID", "16");
        return Robolectric.buildActivity(MoneyTransferAEPSNew.class, intent).setup().get();
    }

    @Test
    public void aepsTileOpensTheDaysLoginAndTheWalletBalanceShows() throws Exception {
        // Without aeps_login on the account, the day's AEPS login counts as not done, so the first
        // tile must lead to AEPSLogin.
        AepsTestSupport.account().data.remove("aeps_login");
        MoneyTransferAEPSNew menu = open();
        TextView aepsBalance = menu.findViewById(R.id.tvAEPSWalletBalance);
        String expected = AepsTestSupport.aepsBalance().toPlainString();
        AepsTestSupport.waitFor(() -> aepsBalance.getText().toString().contains(expected));

        GridLayout grid = menu.findViewById(R.id.glAEPS);
        grid.getChildAt(0).performClick();
        // The intent is read without waiting, so this tile starts its screen straight from the
        // click.
        Intent next = shadowOf(menu).getNextStartedActivity();

        assertEquals(AEPSLogin.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void settlementToTheMainWalletIsListedInTheWalletSummary() throws Exception {
        // Both balances are taken before the settlement so the checks compare movements of 200,
        // not seed amounts.
        BigDecimal aeps = AepsTestSupport.aepsBalance();
        BigDecimal main = AepsTestSupport.server().state.balance(AepsTestSupport.account(), BackendState.MAIN);
        MoneyTransferAEPSNew menu = open();
        GridLayout grid = menu.findViewById(R.id.glAEPS);

        grid.getChildAt(1).performClick();
        // The settlement tile opens a dialog, and recharge_layout in it picks the main wallet as
        // destination.
        AepsTestSupport.waitForDialog().findViewById(R.id.recharge_layout).performClick();
        SettlementTransfer transfer = Robolectric.buildActivity(SettlementTransfer.class, shadowOf(menu).getNextStartedActivity()).setup().get();
        transfer.amountInput.setText("200");
        transfer.transferButton.performClick();
        AepsTestSupport.waitForDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The helper skips plain starts, so the first for-result start found here is the PIN
        // screen.
        Intent pin = AepsTestSupport.waitForStartedForResult(transfer);
        assertEquals(EnterPIN.class.getName(), pin.getComponent().getClassName());
        shadowOf(transfer).receiveResult(pin, Activity.RESULT_OK, new Intent().putExtra("Status", true));
        AepsTestSupport.waitFor(transfer::isFinishing);

        assertEquals(0, aeps.subtract(new BigDecimal("200")).compareTo(AepsTestSupport.aepsBalance()));
        assertEquals(0, main.add(new BigDecimal("200")).compareTo(AepsTestSupport.server().state.balance(AepsTestSupport.account(), BackendState.MAIN)));

        grid.getChildAt(3).performClick();
        // Tile 3 opens the wallet summary, which must hold exactly one entry: the settlement just
        // made, debited as "200.00".
        AEPSWalletSummary summary = Robolectric.buildActivity(AEPSWalletSummary.class, shadowOf(menu).getNextStartedActivity()).setup().get();
        ListView list = summary.transactionList;
        AepsTestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        Wallet entry = (Wallet) list.getAdapter().getItem(0);
        assertEquals("200.00", entry.getDebit().toPlainString());
    }

    @Test
    public void settlementOfNothingIsRefused() throws Exception {
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), SettlementTransfer.class);
        // The screen is built directly, without the menu, because only its validation is under
        // test.
        intent.putExtra("SettlementType", 1);
        SettlementTransfer transfer = Robolectric.buildActivity(SettlementTransfer.class, intent).setup().get();
        transfer.amountInput.setText("0");

        transfer.transferButton.performClick();

        assertEquals(transfer.getString(R.string.please_enter_amount), transfer.amountInput.getError().toString());
        // Nothing was started for a result, so no PIN was asked and no transfer was made.
        assertEquals(null, AepsTestSupport.nextStartedForResult(transfer));
    }

    @Test
    public void settlementRegistrationOpensTheBeneficiariesAndThenTheSettlementMenu() throws Exception {
        com.fennotro.money_transfer.MoneyTransferAEPS menu = Robolectric.buildActivity(com.fennotro.money_transfer.MoneyTransferAEPS.class).setup().get();
        // The menu's tiles show their names, so a finger can find and hit them.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        for (int tile : new int[]{R.id.dmt_money_transfer, R.id.dmt_transaction_history, R.id.aeps, R.id.aeps_settlement, R.id.matm})
            assertTrue(menu.findViewById(tile).getHeight() > 0);

        menu.findViewById(R.id.aeps_settlement).performClick();
        // The first press of the settlement tile, while the account is not registered, shows a
        // dialog with a register button.
        AepsTestSupport.waitForDialog().findViewById(R.id.btnRegister).performClick();
        Intent next = AepsTestSupport.waitForStarted(menu);
        assertEquals(AEPSBeneficiaries.class.getName(), next.getComponent().getClassName());
        assertEquals("Registered for settlement", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());

        // Registered now: the settlement menu, whose bank row leads to the beneficiaries again.
        menu.findViewById(R.id.aeps_settlement).performClick();
        // A new dialog appears on the second press. Until it does, the latest dialog is the
        // earlier one, so the wait checks for bank_layout and for the dialog showing.
        AepsTestSupport.waitFor(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.bank_layout) != null
                && org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.bank_layout).performClick();
        assertEquals(AEPSBeneficiaries.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
    }
}
