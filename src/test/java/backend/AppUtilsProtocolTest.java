/*
 * Robolectric tests that send the login call over real HTTP to the local backend, using the app's
 * own AppUtils cipher on both the request and the reply. post encrypts every key and value and
 * form-encodes them. It then POSTs them to the path of the given ApiUrls entry and decrypts the
 * reply body. The server is reset before each test, so no test sees another's logins.
 */
package backend;

import static org.junit.Assert.assertEquals;

import com.fennotro.AppConfig;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.StatusCodes2;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The backend stand-in with the app's own AES (AppUtils.encryptAes/decryptAes), keys and values
 * encrypted as ApiRequestTask sends them on LOGIN_URL.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AppUtilsProtocolTest {
    private BackendServer server;

    @Before
    public void startServer() throws Exception {
        server = BackendServer.forApp();
        // This runs before every test, so each one starts from the same server state.
        server.reset();
    }

    private String post(String apiUrl, Map<String, String> plain) throws Exception {
        // LinkedHashMap keeps the fields in the order they were put, and that order reaches the
        // body.
        Map<String, String> encrypted = new LinkedHashMap<>();
        for (Map.Entry<String, String> entry : plain.entrySet())
            encrypted.put(AppUtils.encryptAes(entry.getKey()), AppUtils.encryptAes(entry.getValue()));
        // getPath drops the scheme and host of the app's URL, so the call reaches the local
        // server. substring(1) removes the path's leading slash before the path is appended to
        // baseUrl.
        URL url = new URL(server.baseUrl() + URI.create(apiUrl).getPath().substring(1));
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(Protocol.formBody(encrypted).getBytes(StandardCharsets.UTF_8));
        }
        // The reply body is encrypted too, so it is decrypted before any comparison.
        return AppUtils.decryptAes(Protocol.readAll(connection.getInputStream()));
    }

    private Map<String, String> login(String password) {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("mobile_number", "9876543210");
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

    @Test
    public void wrongPasswordGetsTheCodeTheLoginScreenHandles() throws Exception {
        // A wrong password answers with a bare status code, not JSON.
        assertEquals(StatusCodes2.CODE_4.toString(), post(ApiUrls.LOGIN, login("Wrong@123")));
    }

    @Test
    public void rightPasswordGetsTheSession() throws Exception {
        JSONObject reply = new JSONObject(post(ApiUrls.LOGIN, login("Retail@123")));

        // A correct password returns JSON whose status is CODE_1 and whose customer_id names the
        // account.
        assertEquals(StatusCodes2.CODE_1.toString(), reply.getString("status"));
        assertEquals("101", reply.getString("customer_id"));
    }
}
