/*
 * Stand-in for the app's backend (the one server behind com.fennotro.data.ApiUrls): the home
 * screens' URLs that the login part does not answer: the add-money options as the home fragments
 * ask for them, the QR switches, today's recharge summary, the Teldevik partner credentials and
 * the service and offer images.
 * Each reply holds what the app's parsing code reads (ui/HomeFragment*, app.payment.ResponseHandler,
 * app.response.ResponseHandler type 24), computed from the request and BackendState.
 */
package backend;

import com.fennotro.data.ApiUrls;

import java.math.BigDecimal;
import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public final class HomeHandlers {

    public static void register(BackendServer server) throws Exception {
        // The home fragments ask for the add-money options under their own names: the wallet's
        // payment options answer them (looked up per call, the wallet part registers later).
        Handler addMoneyOptions = call -> {
            BackendServer.Route route = call.server.routes.get(URI.create(ApiUrls.PAYMENT_OPTIONS).getPath());
            if (route == null)
                throw new IllegalStateException("no payment options");
            return route.handler.handle(call);
        };
        server.post(ApiUrls.ADD_MONEY_OPTIONS, addMoneyOptions);
        server.post(ApiUrls.addMoneyUrl, addMoneyOptions);

        // HomeFragment2's QR tiles: the two QR switches of the wallet's payment options.
        server.post(ApiUrls.QR_STATUS, call -> {
            JSONObject options = call.state().seed.getJSONObject("wallet").getJSONObject("payment_options");
            return new JSONObject().put("qr", options.optString("qr", "0"))
                    .put("razor_qr", options.optString("razor_qr", "0")).toString();
        });

        // HomeFragment1's summary: today's recharges of the account by status, and the commission.
        server.post(ApiUrls.RECHARGE_SUMMARY, HomeHandlers::rechargeSummary);

        // Teldevik onboarding (HomeFragment2/3): the partner id, a fresh token and the member id.
        Handler partner = call -> {
            BackendState.Account account = call.account();
            String jwt = LoginHandlers.token();
            account.data.put("partner_jwt", jwt);
            return new JSONObject().put("partnerId", call.state().seed.getJSONObject("teldevik_partner").getString("partner_id"))
                    .put("jwt", jwt).put("customer_display_id", account.displayId).toString();
        };
        server.post(ApiUrls.TELDEVIK_CREDENTIALS, partner);
        server.post(ApiUrls.locationRequestUrl, partner);

        // The service tiles' and the offers' images (the home fragments load ApiUrls.SERVICE_IMAGES
        // + image and OFFER_IMAGES + thumbnail_img): small plain PNGs, as the banners are served.
        JSONArray services = server.state.seedArray("services");
        for (int i = 0; i < services.length(); i++) {
            String image = services.getJSONObject(i).optString("image");
            if (!image.isEmpty())
                server.bytes(ApiUrls.SERVICE_IMAGES + image, call -> AccountHandlers.plainPng(48, 48));
        }
        JSONArray offers = server.state.seedArray("offers");
        for (int i = 0; i < offers.length(); i++) {
            String image = offers.getJSONObject(i).optString("thumbnail_img");
            if (!image.isEmpty())
                server.bytes(ApiUrls.OFFER_IMAGES + image, call -> AccountHandlers.plainPng(64, 32));
        }
    }

    /** success_recharge, failed_recharge, pending_recharge {count, total} and commission {total}. */
    public static String rechargeSummary(Call call) throws Exception {
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        int success = 0, failed = 0, pending = 0;
        BigDecimal successTotal = BigDecimal.ZERO, failedTotal = BigDecimal.ZERO, pendingTotal = BigDecimal.ZERO,
                commission = BigDecimal.ZERO;
        for (JSONObject transaction : call.state().transactions(call.account())) {
            String service = transaction.getString("service");
            if (!transaction.getString("date").startsWith(today) || service.equals("Add Money") || service.equals("Fund Request"))
                continue;
            BigDecimal amount = new BigDecimal(transaction.getString("amount"));
            String status = transaction.getString("status").toUpperCase();
            if (status.equals("SUCCESS")) {
                success++;
                successTotal = successTotal.add(amount);
                commission = commission.add(new BigDecimal(transaction.optString("commission", "0")));
            } else if (status.equals("FAILED") || status.equals("FAILURE")) {
                failed++;
                failedTotal = failedTotal.add(amount);
            } else {
                pending++;
                pendingTotal = pendingTotal.add(amount);
            }
        }
        return new JSONObject()
                .put("success_recharge", new JSONObject().put("count", String.valueOf(success)).put("total", successTotal.toPlainString()))
                .put("failed_recharge", new JSONObject().put("count", String.valueOf(failed)).put("total", failedTotal.toPlainString()))
                .put("pending_recharge", new JSONObject().put("count", String.valueOf(pending)).put("total", pendingTotal.toPlainString()))
                .put("commission", new JSONObject().put("total", commission.toPlainString()))
                .toString();
    }
}
