package com.prisavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import com.fennotro.money_transfer.aeps.AepsTestSupport;
import com.prisavan.fragment.CashWithdrawalFragment;
import com.prisavan.fragment.SearchBankActivity;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The prisavan AEPS module over its SOAP service (the ksoap2 stand-in against the backend
 * stand-in): AepsNewActivity opens a session and hosts the cash withdrawal form; the bank search
 * lists the bank master and hands the picked bank back; a short Aadhaar number is refused.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PrisavanAepsTest {

    @Before
    public void logIn() throws Exception {
        AepsTestSupport.server().reset();
        AepsTestSupport.login();
        // The form reads the device id (ANDROID_ID on Android 10 and later) when it opens.
        android.provider.Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
    }

    /** The intent MoneyTransferAEPS.launchNewAeps builds from the AEPS_URL reply. */
    private AepsNewActivity open() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AepsNewActivity.class);
        intent.putExtra("cmp_name", "SR Plus");
        intent.putExtra("Merchantid", AepsTestSupport.MOBILE);
        intent.putExtra("Retailerid", "RT1001");
        intent.putExtra("Authcode", "AUTH101");
        intent.putExtra("Mpin", "1234");
        AepsNewActivity activity = Robolectric.buildActivity(AepsNewActivity.class, intent).setup().get();
        AepsTestSupport.waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.aeps_container) != null
                && activity.getSupportFragmentManager().findFragmentById(R.id.aeps_container).getView() != null);
        return activity;
    }

    @Test
    public void sessionOpensTheCashWithdrawalForm() throws Exception {
        AepsNewActivity activity = open();

        CashWithdrawalFragment form = (CashWithdrawalFragment) activity.getSupportFragmentManager().findFragmentById(R.id.aeps_container);
        assertEquals(AepsTestSupport.MOBILE, form.getMerchantID());
        assertTrue(form.getToken().length() > 0);
    }

    @Test
    public void shortAadhaarNumberShowsItsError() throws Exception {
        AepsNewActivity activity = open();
        View form = activity.getSupportFragmentManager().findFragmentById(R.id.aeps_container).getView();

        ((TextView) form.findViewById(R.id.edtxAdharNo)).setText("1234 5678");
        form.findViewById(R.id.btnCapture).performClick();

        assertEquals("Please Enter Aadhaar Number", ((TextView) form.findViewById(R.id.aadhar_error)).getText().toString());
    }

    @Test
    public void bankSearchListsTheBankMasterAndReturnsThePickedBank() throws Exception {
        String session = new CallWebService().callGenerateSdkSessionID("GenerateSdkSessionID", "AUTH101", "1234", "RT1001", AepsTestSupport.MOBILE);
        String token = new JSONArray(session).getJSONObject(0).getString("Token");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchBankActivity.class);
        intent.putExtra("tokenID", token);
        intent.putExtra("from_l", "cash");
        SearchBankActivity activity = Robolectric.buildActivity(SearchBankActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.category_rcy_view);
        AepsTestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 4000);

        list.getChildAt(0).performClick();

        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(111, shadowOf(activity).getResultCode());
        assertEquals("ok", result.getStringExtra("status"));
        assertEquals("607387", result.getStringExtra("bankcode"));
        assertEquals("Bank of Maharashtra", result.getStringExtra("bankname"));
    }
}
