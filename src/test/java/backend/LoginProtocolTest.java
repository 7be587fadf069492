/*
 * JUnit tests of the backend's login and session rules, each against a new server that is stopped
 * afterwards. Requests go through Protocol.post with plain fields. login builds the fields of a
 * login call, and session builds those of later calls, taking comman_token and customer_id from a
 * login reply. The tests cover the status codes the screens react to, token renewal by PIN, the
 * OTP e-mail replies, and how the balance reply totals the day's sales.
 */
package backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.fennotro.AppConfig;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.StatusCodes2;

import java.math.BigDecimal;
import java.net.URI;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The backend stand-in through the app's protocol: keys and values encrypted as AppUtils does, the
 * fields ApiRequestTask adds, the reply decrypted.
 */
public class LoginProtocolTest {
    private BackendServer server;

    @Before
    public void startServer() throws Exception {
        // A new server for each test means that logins and recorded sales never carry over.
        server = BackendServer.start(0);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private String post(String apiUrl, Map<String, String> params) throws Exception {
        // Keeps only the path of the ApiUrls entry, without its leading slash, so the call goes to
        // this test server.
        String url = server.baseUrl() + URI.create(apiUrl).getPath().substring(1);
        return Protocol.post(url, params);
    }

    /** What ApiRequestTask sends on LOGIN_URL besides the screen's own fields. */
    private Map<String, String> login(String mobile, String password) {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("mobile_number", mobile);
        params.put("password", password);
        params.put("ip", "127.0.0.1");
        params.put("latitude", "18.52");
        params.put("longitude", "73.85");
        params.put("device_name", "robolectric");
        params.put("securityToken", AppConfig.SECURITY_TOKEN);
        params.put("comman_token", "2020");
        params.put("firebase_token", "");
        params.put("customer_id", "");
        return params;
    }

    /** What ApiRequestTask sends on the other URLs after a login. */
    private Map<String, String> session(JSONObject login, String password) throws Exception {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("securityToken", AppConfig.SECURITY_TOKEN);
        // The password goes out with every session call and is checked each time, which
        // aChangedPasswordLogsTheSessionOut relies on.
        params.put("password", password);
        // The token must be the one from the login reply; a later login makes it stale.
        params.put("comman_token", login.getString("token"));
        params.put("firebase_token", "");
        params.put("customer_id", login.getString("customer_id"));
        return params;
    }

    @Test
    public void wrongPasswordGetsTheCodeTheLoginScreenHandles() throws Exception {
        String reply = post(ApiUrls.LOGIN, login("9876543210", "Wrong@123"));

        assertEquals(StatusCodes2.CODE_4.toString(), reply);
    }

    @Test
    public void unknownMobileGetsMobileNotFound() throws Exception {
        assertEquals(StatusCodes2.CODE_5.toString(), post(ApiUrls.LOGIN, login("9000000099", "Retail@123")));
    }

    @Test
    public void deactivatedAccountGetsAccountDeactive() throws Exception {
        assertEquals(StatusCodes2.CODE_3.toString(), post(ApiUrls.LOGIN, login("9988776655", "Closed@123")));
    }

    @Test
    public void wrongSecurityTokenIsAnInvalidRequest() throws Exception {
        Map<String, String> params = login("9876543210", "Retail@123");
        // Every other field is valid, so only the token accounts for INVALID_REQUEST.
        params.put("securityToken", "not-the-token");

        assertEquals(StatusCodes2.INVALID_REQUEST.toString(), post(ApiUrls.LOGIN, params));
    }

    @Test
    public void loginOpensASessionThatReadsTheBalance() throws Exception {
        JSONObject login = new JSONObject(post(ApiUrls.LOGIN, login("9876543210", "Retail@123")));
        assertEquals(StatusCodes2.CODE_1.toString(), login.getString("status"));

        JSONObject balance = new JSONObject(post(ApiUrls.BALANCE, session(login, "Retail@123")));

        // Amounts come back as strings with two decimals, so they are compared as text.
        assertEquals("5000.00", balance.getString("balance"));
        assertEquals("1200.00", balance.getString("dmt_balance"));
    }

    @Test
    public void aStaleTokenAsksForThePinAndTheRightPinGivesANewOne() throws Exception {
        JSONObject first = new JSONObject(post(ApiUrls.LOGIN, login("9876543210", "Retail@123")));
        // The second login issues a newer token, which makes the first one stale.
        JSONObject second = new JSONObject(post(ApiUrls.LOGIN, login("9876543210", "Retail@123")));
        Map<String, String> stale = session(first, "Retail@123");
        // A stale token is answered by asking for the PIN, not by rejecting the session.
        assertEquals(StatusCodes2.PIN_REQUIRED.toString(), post(ApiUrls.HOME_DATA, stale));

        stale.put("pin", "9999");
        // A wrong PIN answers the bare code "2" and gives no token.
        assertEquals("2", post(ApiUrls.verifyPin, stale));
        stale.put("pin", "1234");
        JSONObject pin = new JSONObject(post(ApiUrls.verifyPin, stale));
        // The correct PIN returns a new token, distinct even from the second login's.
        assertNotEquals(second.getString("token"), pin.getString("token"));

        Map<String, String> renewed = session(first, "Retail@123");
        // Swapping in the PIN's token revives the first session, so home data loads with the
        // seeded customer details.
        renewed.put("comman_token", pin.getString("token"));
        JSONObject home = new JSONObject(post(ApiUrls.HOME_DATA, renewed));
        assertEquals("RT1001", home.getJSONObject("customer_details").getString("customer_display_id"));
    }

    @Test
    public void aChangedPasswordLogsTheSessionOut() throws Exception {
        JSONObject login = new JSONObject(post(ApiUrls.LOGIN, login("9876543210", "Retail@123")));

        // The session sends a password that differs from the account's current one, as after a
        // password change, and is answered with INVALID_PASSWORD.
        assertEquals(StatusCodes2.INVALID_PASSWORD.toString(), post(ApiUrls.BALANCE, session(login, "Old@12345")));
    }

    @Test
    public void aGoogleEmailWithoutAccountSendsTheAppToTheSavedLogin() throws Exception {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("email", "nobody@example.com");
        params.put("securityToken", AppConfig.SECURITY_TOKEN);

        // An e-mail with no account gets CODE_35, not a general error.
        assertEquals(StatusCodes2.CODE_35.toString(), post(ApiUrls.googleLoginUrl, params));
    }

    @Test
    public void theLoginEmailOtpAnswersTheCodesOfTheOtpScreen() throws Exception {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("securityToken", AppConfig.SECURITY_TOKEN);
        params.put("email", "");
        // The codes follow the input: an empty e-mail gives "2", a malformed one "1" and an
        // unknown one "3".
        assertEquals("2", post(ApiUrls.SEND_LOGIN_EMAIL_OTP_URL, params));
        params.put("email", "not-an-email");
        assertEquals("1", post(ApiUrls.SEND_LOGIN_EMAIL_OTP_URL, params));
        params.put("email", "nobody@example.com");
        assertEquals("3", post(ApiUrls.SEND_LOGIN_EMAIL_OTP_URL, params));
        params.put("email", "ravi.kumar@example.com");
        // A known e-mail gets the OTP itself as the reply, the same value the server stored for
        // it.
        String otp = post(ApiUrls.SEND_LOGIN_EMAIL_OTP_URL, params);
        assertEquals(otp, server.state.otps.get("ravi.kumar@example.com"));
    }

    @Test
    public void todaysSaleCountsSuccessfulSalesButNotWalletCredits() throws Exception {
        JSONObject login = new JSONObject(post(ApiUrls.LOGIN, login("9876543210", "Retail@123")));
        BackendState state = server.state;
        BackendState.Account account = state.account("9876543210");
        // Four records with different statuses and flags, to show which of them the day's sale and
        // commission count.
        state.record(account, "Prepaid-Mobile", new BigDecimal("199"), "1", new JSONObject().put("commission", "3.98"));
        state.record(account, "Electricity", new BigDecimal("500"), "SUCCESS", null);
        state.record(account, "Add Money", new BigDecimal("1000"), "SUCCESS", new JSONObject().put("credit", true));
        state.record(account, "Prepaid-Mobile", new BigDecimal("49"), "3", null);

        JSONObject balance = new JSONObject(post(ApiUrls.BALANCE, session(login, "Retail@123")));

        // The sale is 199 + 500 = 699. The credit flag keeps the 1000 out and status "3" keeps the
        // 49 out, so "1" and "SUCCESS" both count as success. compareTo ignores scale, so "699.00"
        // matches.
        assertEquals(0, new BigDecimal("699").compareTo(new BigDecimal(balance.getString("sale"))));
        // Only the first record carried a commission, so the total is 3.98.
        assertEquals(0, new BigDecimal("3.98").compareTo(new BigDecimal(balance.getString("commission"))));
    }
}
