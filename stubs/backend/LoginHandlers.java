/*
 * Stand-in for the app's backend (the one server behind com.fennotro.data.ApiUrls): the URLs of
 * launch and login (password, OTP, Google e-mail and sign-up), the PIN, forgotten PIN and password,
 * logout, the public-IP lookup, profile, balance, banners, services and their activation,
 * notifications, support and referral. Each reply holds what the app's own parsing code reads
 * (MainActivity, LoginActivity, VerifyLoginEmailOTP, VerifyMobileOTPNormal, EnterPIN, LoginRouter,
 * HomeActivity, the home fragment), computed from the request and BackendState.
 */
package backend;

import com.fennotro.AppConfig;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.StatusCodes;
import com.fennotro.data.StatusCodes2;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public final class LoginHandlers {
    /** The app's own check of a mobile number (AppUtils.isValidMobile). */
    public static final Pattern MOBILE = Pattern.compile("[6-9][0-9]{9}");
    public static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");

    public static void register(BackendServer server) throws Exception {
        // The public-IP lookup (IpAddressFetcher): the caller's address, plain text.
        server.raw(ApiUrls.CHECK_IP_URL, call -> call.remoteAddress + "\n");

        // Login with mobile and password (LoginActivity, MainActivity's saved login).
        Handler login = LoginHandlers::login;
        server.open(ApiUrls.LOGIN_URL, login);
        server.open(ApiUrls.LOGIN, login);
        server.open(ApiUrls.loginUrl, login);

        // Saved Google login (MainActivity): CODE_35 sends the app on to the saved mobile login.
        server.open(ApiUrls.googleLoginUrl, call -> {
            BackendState.Account account = call.state().accountByEmail(call.param("email"));
            if (account == null)
                return StatusCodes2.CODE_35.toString();
            if (!account.active)
                return StatusCodes2.CODE_3.toString();
            return session(account).put("password", account.password).toString();
        });

        // The login OTP by e-mail (VerifyLoginEmailOTP): the OTP itself, or 2 (no e-mail),
        // 1 (not an e-mail), 3 (no account has it).
        server.open(ApiUrls.SEND_LOGIN_EMAIL_OTP_URL, call -> {
            String email = call.param("email").trim();
            if (email.isEmpty())
                return "2";
            if (!EMAIL.matcher(email).matches())
                return "1";
            if (call.state().accountByEmail(email) == null)
                return "3";
            String otp = otp();
            call.state().otps.put(email, otp);
            return otp;
        });

        // The OTP by SMS (VerifyMobileOTPNormal's resend): status 1 and the OTP, or status 0 and a message.
        server.open(ApiUrls.sendOtpUrl, call -> {
            String mobile = call.param("mobile").trim();
            if (!MOBILE.matcher(mobile).matches())
                return new JSONObject().put("status", "0").put("message", "Please enter valid mobile number").toString();
            String otp = otp();
            call.state().otps.put(mobile, otp);
            return new JSONObject().put("status", "1").put("otp", otp).put("message", "OTP sent to " + mobile).toString();
        });

        // The FCM token (LoginRouter): kept, and handed back by the next login.
        server.post(ApiUrls.FIREBASE_TOKEN_URL, call -> {
            call.account().firebaseToken = call.param("firebase_token");
            call.state().tell(call.account());
            return new JSONObject().put("status", "1").toString();
        });
        // The messaging server's delivery (the FirebaseMessaging stand-in asks with its token):
        // the push messages held for the account that registered the token, each once.
        server.raw(ApiUrls.BASE_URL + "fcm/messages", call -> {
            String token = WalletHandlers.form(String.valueOf(call.query())).getOrDefault("token", "");
            JSONArray messages = new JSONArray();
            for (BackendState.Account account : call.state().accounts())
                if (!token.isEmpty() && token.equals(account.firebaseToken) && call.state().pushes.containsKey(account.id))
                    for (JSONObject message : call.state().pushes.remove(account.id))
                        messages.put(message);
            return messages.toString();
        });

        // The PIN (EnterPIN): 2 for a wrong PIN, else status 1 and a new session token.
        server.pin(ApiUrls.verifyPin, call -> {
            BackendState.Account account = call.account();
            if (!account.pin.equals(call.param("pin")))
                return "2";
            account.token = token();
            return new JSONObject().put("status", StatusCodes2.CODE_1.toString()).put("token", account.token).toString();
        });

        // The fingerprint login (EnterPIN): a new session token.
        server.pin(ApiUrls.regenerateToken, call -> {
            BackendState.Account account = call.account();
            if (!call.param("regenerate_token").equals("1"))
                return StatusCodes2.INVALID_REQUEST.toString();
            account.token = token();
            return new JSONObject().put("status", StatusCodes2.CODE_27.toString()).put("token", account.token).toString();
        });

        // The balance: the home fragments, and the screens that show the wallets.
        Handler balance = LoginHandlers::balance;
        for (String url : new String[]{ApiUrls.BALANCE, ApiUrls.balanceUrl, ApiUrls.BALANCE_URL,
                ApiUrls.WALLET_BALANCE, ApiUrls.WALLET_BALANCE_URL, ApiUrls.walletBalanceUrl})
            server.post(url, balance);

        // The home data of every home fragment: profile, notifications, services, Refer & Earn, banners.
        Handler home = LoginHandlers::home;
        for (String url : new String[]{ApiUrls.HOME_DATA, ApiUrls.HOME, ApiUrls.homeUrl, ApiUrls.HOME_DETAILS, ApiUrls.dashboardUrl})
            server.post(url, home);

        // The profile (ApiResponseHandler's PROFILE_DETAILS and BASIC_PROFILE).
        server.post(ApiUrls.PROFILE_DETAILS, call -> profile(call).toString());
        server.post(ApiUrls.BASIC_PROFILE, call -> profile(call).toString());

        // Support numbers (HomeActivity's support button and WhatsApp link).
        server.post(ApiUrls.SUPPORT_INFO, call -> support(call).toString());

        // Which banking services the account may open (ApiRequest mode 2): dmt, aeps, matm as "1"/"0".
        server.post(ApiUrls.SERVICE_ACTIVATION_STATUS, call -> {
            JSONObject data = call.account().data;
            return new JSONObject().put("dmt", data.optString("money_transfer_status", "0"))
                    .put("aeps", data.optString("aeps_status", "0")).put("matm", data.optString("teldevik_matm", "0")).toString();
        });

        // A request to activate a service (ApiRequest mode 1, request_type): SUBMITTED, or CODE_76
        // when that type was requested already.
        server.post(ApiUrls.SERVICE_ACTIVATION_REQUEST, call -> {
            JSONObject data = call.account().data;
            String key = "activation_requested_" + call.param("request_type");
            if (data.has(key))
                return StatusCodes2.CODE_76.toString();
            data.put(key, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            return StatusCodes2.SUBMITTED.toString();
        });

        // Refer & Earn (HomeActivity's share): the account's code and count, the seed's conditions.
        server.post(ApiUrls.REFERRAL_INFO, call -> {
            BackendState.Account account = call.account();
            Object conditions = call.state().seed("refer_conditions");
            return new JSONObject().put("status", "1").put("refer_code", account.data.optString("refer_code", ""))
                    .put("refer_count", account.data.optString("refer_count", "0"))
                    .put("conditions", conditions != null ? conditions : new JSONObject()).toString();
        });

        // The Google sign-up form's registration (LoginActivity): the account as AccountHandlers
        // registers it, then a session; status 0 when it cannot be registered.
        server.open(ApiUrls.REGISTER_CUSTOMER, call -> {
            if (!AccountHandlers.registerAccount(call).equals(StatusCodes2.CODE_36.toString()))
                return new JSONObject().put("status", "0").toString();
            BackendState.Account account = call.state().account(call.param("mobile").trim());
            return session(account).put("password", account.password).toString();
        });

        // Forgot PIN (ForgotPIN): the PIN goes out by SMS (kept in otps as "pin:<mobile>"): CODE_34.
        server.pin(ApiUrls.forgotPin, call -> {
            BackendState.Account account = call.account();
            if (!MOBILE.matcher(account.mobile).matches())
                return StatusCodes2.CODE_35.toString();
            call.state().otps.put("pin:" + account.mobile, account.pin);
            return StatusCodes2.CODE_34.toString();
        });

        // Forgot password (ForgotPassword, after the phone OTP): "1" set, "2" unknown mobile.
        server.open(ApiUrls.setPassword, call -> {
            BackendState.Account account = call.state().account(call.param("mobile_number").trim());
            if (account == null || call.param("new_password").trim().isEmpty())
                return "2";
            account.password = call.param("new_password").trim();
            account.data.put("password", account.password);
            return "1";
        });

        // Logout (LogoutConfirmListener): the session token is dropped.
        server.post(ApiUrls.LOGOUT_URL, call -> {
            call.account().token = "";
            return "1";
        });

        // The WhatsApp number (the home fragment): the support section's.
        server.post(ApiUrls.WHATSAPP_SUPPORT, call -> new JSONObject().put("whatsapp_support", support(call).optString("whatsapp_support")).toString());

        // Social links: an object of links (HomeFragmentNew), and a list of media and link (HomeFragment,
        // HomeFragment2).
        server.post(ApiUrls.socialLinksUrl, call -> {
            Object links = call.state().seed("support_links");
            return (links != null ? links : new JSONObject()).toString();
        });
        server.post(ApiUrls.SOCIAL_MEDIA, call -> {
            JSONArray media = new JSONArray();
            Object links = call.state().seed("support_links");
            if (links instanceof JSONObject)
                for (String name : new String[]{"youtube", "telegram", "instagram", "facebook"})
                    if (((JSONObject) links).has(name + "_link"))
                        media.put(new JSONObject().put("media", name.toUpperCase()).put("link", ((JSONObject) links).getString(name + "_link")));
            return media.toString();
        });

        // The banner images (the home slider loads AppConfig.imageBaseUrl + name, MoneyTransfer
        // AppConfig.SLIDER_URL + name): small plain PNGs, as AccountHandlers serves its images.
        for (String section : new String[]{"banners", "offer_banners"}) {
            JSONArray banners = server.state.seedArray(section);
            for (int i = 0; i < banners.length(); i++) {
                String image = banners.getJSONObject(i).optString("slider_image");
                if (image.isEmpty())
                    continue;
                server.bytes(AppConfig.imageBaseUrl + image, call -> AccountHandlers.plainPng(64, 32));
                server.bytes(AppConfig.SLIDER_URL + image, call -> AccountHandlers.plainPng(64, 32));
            }
        }

        // The PAN and insurance tiles (the home fragment): their outside links.
        server.post(ApiUrls.SERVICE_LINKS, call -> {
            Object links = call.state().seed("service_links");
            return (links != null ? links : new JSONObject()).toString();
        });
    }

    /** LOGIN: 5 unknown mobile, 4 wrong password, 3 deactivated, else status 1 with the session. */
    public static String login(Call call) throws Exception {
        BackendState.Account account = call.state().account(call.param("mobile_number").trim());
        if (account == null)
            return StatusCodes2.CODE_5.toString();
        if (!account.password.equals(call.param("password")))
            return StatusCodes2.CODE_4.toString();
        if (!account.active)
            return StatusCodes2.CODE_3.toString();
        account.data.put("last_ip", call.param("ip"));
        JSONObject reply = session(account);
        reply.put("auth", account.data.optString("auth", "0"));
        reply.put("otp_type", account.data.optString("otp_type", "1"));
        reply.put("email", account.email);
        return reply.toString();
    }

    /** Opens a session: a new token, and the FCM token the account registered last. */
    public static JSONObject session(BackendState.Account account) throws Exception {
        account.token = token();
        return new JSONObject().put("status", StatusCodes2.CODE_1.toString()).put("customer_id", account.id)
                .put("token", account.token).put("firebase_token", account.firebaseToken);
    }

    /**
     * balance (main wallet), dmt_balance and aeps_balance (AEPS wallet), today's sale and commission
     * (the successful transactions, status "SUCCESS" or StatusCodes.CODE_ONE, that are not wallet
     * credits or fund requests), and the banners as
     * "slider" (MoneyTransfer shows them above the DMT balance).
     */
    public static String balance(Call call) throws Exception {
        BackendState.Account account = call.account();
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        BigDecimal sale = BigDecimal.ZERO, commission = BigDecimal.ZERO;
        for (JSONObject transaction : call.state().transactions(account)) {
            String status = transaction.getString("status");
            boolean success = status.equalsIgnoreCase("SUCCESS") || status.equals(StatusCodes.CODE_ONE.toString());
            if (!transaction.getString("date").startsWith(today) || !success || transaction.optBoolean("credit")
                    || transaction.getString("service").equals("Fund Request"))
                continue;
            sale = sale.add(new BigDecimal(transaction.getString("amount")));
            commission = commission.add(new BigDecimal(transaction.optString("commission", "0")));
        }
        return new JSONObject().put("status", "1").put("balance", account.main.toPlainString())
                .put("dmt_balance", account.aeps.toPlainString()).put("aeps_balance", account.aeps.toPlainString())
                .put("sale", sale.toPlainString()).put("commission", commission.toPlainString())
                .put("slider", forType(call.state().seedArray("banners"), account.type)).toString();
    }

    /** The seed fields that are not the profile: secrets, balances, flags of the login. */
    public static final List<String> NOT_PROFILE = Arrays.asList("password", "pin", "main_balance",
            "aeps_balance", "active", "auth", "otp_type", "refer_code", "refer_count", "last_ip");

    /** The account as the app's profile parsers read it: its seed fields but NOT_PROFILE, kept up to date. */
    public static JSONObject profile(Call call) throws Exception {
        BackendState.Account account = call.account();
        JSONObject profile = new JSONObject();
        profile.put("status", "1");
        Iterator<String> keys = account.data.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            if (!NOT_PROFILE.contains(key) && !key.startsWith("activation_requested_"))
                profile.put(key, account.data.get(key));
        }
        profile.put("customer_id", account.id);
        profile.put("customer_display_id", account.displayId);
        profile.put("first_name", account.firstName);
        profile.put("last_name", account.lastName);
        profile.put("mobile", account.mobile);
        profile.put("email", account.email);
        profile.put("customer_type", account.type);
        return profile;
    }

    /** HOME_DATA: customer_details, notifications, services, refer_earn, sliders and offer_sliders. */
    public static String home(Call call) throws Exception {
        BackendState state = call.state();
        String type = call.account().type;
        JSONObject home = new JSONObject();
        home.put("customer_details", profile(call));
        home.put("notifications", forType(state.seedArray("notifications"), type));
        home.put("services", forType(state.seedArray("services"), type));
        Object referEarn = state.seed("refer_earn");
        home.put("refer_earn", referEarn != null ? referEarn : new JSONObject().put("status", "0"));
        home.put("sliders", forType(state.seedArray("banners"), type));
        home.put("offer_sliders", forType(state.seedArray("offer_banners"), type));
        return home.toString();
    }

    /** The entries meant for this account type: those without "customer_type" or naming it. */
    public static JSONArray forType(JSONArray entries, String type) throws Exception {
        JSONArray list = new JSONArray();
        for (int i = 0; i < entries.length(); i++) {
            JSONObject entry = entries.getJSONObject(i);
            if (!entry.has("customer_type") || entry.getString("customer_type").equals(type))
                list.put(entry);
        }
        return list;
    }

    public static JSONObject support(Call call) throws Exception {
        Object support = call.state().seed("support");
        return support instanceof JSONObject ? (JSONObject) support : new JSONObject();
    }

    public static String token() {
        StringBuilder token = new StringBuilder();
        for (int i = 0; i < 32; i++)
            token.append(Integer.toHexString(Protocol.RANDOM.nextInt(16)));
        return token.toString();
    }

    public static String otp() {
        return String.format("%06d", Protocol.RANDOM.nextInt(1000000));
    }
}
