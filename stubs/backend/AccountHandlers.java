/*
 * Stand-in for the app's backend: the URLs of registration, profile and settings: the
 * registration checks, OTPs and the new account (Registration, CustomerRegistration,
 * CustomerVerifyOTP, b2c UserRegistration), the pincode lookups, the profile and e-KYC updates,
 * change PIN and password, refer and earn, upgrade to premium, bank account opening, offers,
 * support, the web pages (terms, privacy), the certificate template and the images these screens load. Each reply holds what the
 * screen's own parsing code reads, computed from the request and BackendState.
 */
package backend;

import com.fennotro.AppConfig;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.ResponseStatus;
import com.fennotro.data.StatusCodes2;
import com.fennotro.data.StatusCodes3;

import java.math.BigDecimal;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public final class AccountHandlers {
    public static final Pattern PINCODE = Pattern.compile("[1-9][0-9]{5}");
    /** Profile fields a profile or e-KYC update may change, as the update requests name them. */
    public static final String[] PROFILE_FIELDS = {"first_name", "last_name", "middle_name", "date_of_birth", "address",
            "village", "pincode", "taluka", "district", "state", "aadhaar_number", "pan_number", "business_name",
            "gst_number", "email", "gender", "marital_status", "occupation", "nominee_name", "nominee_relation", "landmark"};
    /** The uploaded images of a profile or e-KYC update, kept under the names the profile reply uses. */
    public static final String[][] FILES = {{"aadhar_file", "aadhaar_file"}, {"aadhaar_back_file", "aadhaar_back_file"},
            {"pan_file", "pan_file"}, {"photo_file", "photo_file"}, {"bank_document", "bank_document"}};

    public static void register(BackendServer server) {
        // Registration (Registration, with password and PIN when its third tab is shown) and the
        // customer registration after both OTPs (CustomerVerifyOTP): 36 registered, 37 failed,
        // 38 the e-mail is taken.
        server.open(ApiUrls.REGISTER, AccountHandlers::registerAccount);
        server.open(ApiUrls.CUSTOMER_REGISTRATION, AccountHandlers::registerAccount);

        // Is this mobile free? 39 no account has it, 40 an account has it.
        Handler mobileCheck = call -> call.state().account(call.param("mobile").trim()) == null
                ? StatusCodes2.CODE_39.toString() : StatusCodes2.CODE_40.toString();
        server.open(ApiUrls.CHECK_MOBILE, mobileCheck);
        server.open(ApiUrls.VERIFY_MOBILE, mobileCheck);
        server.open(ApiUrls.checkAccountUrl, mobileCheck);
        // Is this e-mail free? The same codes.
        server.open(ApiUrls.VERIFY_EMAIL, call -> call.state().accountByEmail(call.param("email").trim()) == null
                ? StatusCodes2.CODE_39.toString() : StatusCodes2.CODE_40.toString());

        // CustomerEmailVerification's check: 0 no account has this e-mail (then its OTP is sent), 1 taken.
        server.open(ApiUrls.emailCheckUrl, call -> call.state().accountByEmail(call.param("email").trim()) == null
                ? ResponseStatus.NOT_EXISTS.toString() : ResponseStatus.ALREADY_EXISTS.toString());

        // The e-mail OTP of a registration: the OTP itself, or 2 (no e-mail) or 1 (not an e-mail).
        Handler emailOtp = call -> {
            String email = call.param("email").trim();
            if (email.isEmpty())
                return "2";
            if (!LoginHandlers.EMAIL.matcher(email).matches())
                return "1";
            String otp = LoginHandlers.otp();
            call.state().otps.put(email, otp);
            return otp;
        };
        server.open(ApiUrls.SEND_EMAIL_OTP, emailOtp);
        server.open(ApiUrls.RESEND_EMAIL_OTP, emailOtp);
        server.open(ApiUrls.emailOtpUrl, emailOtp);

        // Pincode lookups (registration forms and profile forms): taluka, district and state, or
        // 41 for an unknown pincode.
        Handler pincode = AccountHandlers::pincode;
        for (String url : new String[]{ApiUrls.PINCODE_LOOKUP, ApiUrls.PINCODE_DETAILS, ApiUrls.PINCODE, ApiUrls.PINCODE_URL})
            server.open(url, pincode);

        // Change PIN: 50 wrong old PIN, 32 changed.
        server.post(ApiUrls.CHANGE_PIN_URL, call -> {
            BackendState.Account account = call.account();
            String newPin = call.param("new_pin").trim();
            if (!account.pin.equals(call.param("old_pin").trim()))
                return StatusCodes2.CODE_50.toString();
            if (!newPin.matches("[0-9]{4}"))
                return StatusCodes2.CODE_33.toString();
            account.pin = newPin;
            account.data.put("pin", newPin);
            return StatusCodes2.CODE_32.toString();
        });

        // Change password: 29 wrong old password, 31 not changed, 30 changed (the app logs out).
        server.post(ApiUrls.CHANGE_PASSWORD_URL, call -> {
            BackendState.Account account = call.account();
            String newPassword = call.param("new_password").trim();
            if (!account.password.equals(call.param("old_password").trim()))
                return StatusCodes2.CODE_29.toString();
            if (newPassword.length() < 8)
                return StatusCodes2.CODE_31.toString();
            account.password = newPassword;
            account.data.put("password", newPassword);
            account.token = "";
            return StatusCodes2.CODE_30.toString();
        });

        // Profile updates with one encrypted key per field (Profile, ProfileNew), and with the
        // fields in one encrypted JSON "data" (Profile1, EKYCProfile): status 34 and no errors,
        // or the errors of the fields.
        server.post(ApiUrls.UPDATE_PROFILE, AccountHandlers::updateProfile);
        dataRequest(server, ApiUrls.PROFILE_UPDATE_URL, AccountHandlers::updateProfile);
        dataRequest(server, ApiUrls.UPDATE_EKYC_PROFILE, AccountHandlers::updateProfile);

        // e-KYC: the OTP to the Aadhaar's mobile (a reference and a hash), then its check.
        Handler ekycOtp = call -> {
            BackendState.Account account = call.account();
            String aadhaar = call.param("aadhaar").trim();
            if (!aadhaar.isEmpty() && !aadhaar.matches("[0-9]{12}"))
                return message("0", "Please enter valid Aadhaar number").toString();
            String reference = "EKYC" + account.id + LoginHandlers.otp();
            String otp = LoginHandlers.otp();
            String hash = LoginHandlers.token();
            call.state().otps.put(reference, otp + ":" + hash);
            return message("1", "OTP sent to the mobile linked with Aadhaar")
                    .put("data", new JSONObject().put("otpReferenceID", reference).put("hash", hash)).toString();
        };
        server.post(ApiUrls.EKYC_VERIFY, ekycOtp);
        server.post(ApiUrls.GET_EKYC_OTP, ekycOtp);
        Handler ekycVerify = call -> {
            String expected = call.state().otps.get(call.param("otpReferenceID"));
            if (expected == null || !expected.equals(call.param("otp").trim() + ":" + call.param("hash")))
                return message("0", "Invalid OTP").toString();
            call.state().otps.remove(call.param("otpReferenceID"));
            call.account().data.put("ekyc_status", StatusCodes3.STATUS_TWO.toString());
            return message("1", "e-KYC verified successfully").toString();
        };
        server.post(ApiUrls.EKYC_VERIFY_OTP, ekycVerify);
        server.post(ApiUrls.UPDATE_EKYC, ekycVerify);

        // Upgrade to premium: the conditions and the charge, then the upgrade paid from the main wallet.
        server.post(ApiUrls.PREMIUM_DETAILS_URL, call -> {
            JSONObject premium = (JSONObject) call.state().seed("premium");
            return new JSONObject().put("upgrade", premium.getJSONArray("upgrade"))
                    .put("charges", new JSONObject().put("premium_account", premium.getString("premium_account"))).toString();
        });
        server.post(ApiUrls.UPGRADE_TO_PREMIUM_URL, call -> {
            BackendState.Account account = call.account();
            if (account.data.optString("is_premium", "0").equals("1"))
                return message("0", "Your account is already premium").toString();
            BigDecimal charge = new BigDecimal(((JSONObject) call.state().seed("premium")).getString("premium_account"));
            if (!call.state().debit(account, BackendState.MAIN, charge))
                return message("0", "Insufficient wallet balance").toString();
            call.state().record(account, "Premium", charge, "SUCCESS", new JSONObject().put("remark", "Upgrade to premium"));
            account.data.put("is_premium", "1");
            return message("1", "Your account is upgraded to premium").toString();
        });

        // Bank account opening: the banks with their account opening links.
        server.post(ApiUrls.bankAccountOpeningUrl, call -> call.state().seedArray("bank_account_opening").toString());

        // Refer & Earn (ReferAndEarn, ReferAndEarn1, ReferAndEarn2, OffersActivity): the account's
        // code, how many it referred, the amount held back, and the seed's conditions.
        Handler referEarn = call -> {
            BackendState.Account account = call.account();
            return new JSONObject().put("status", "1").put("refer_code", account.data.optString("refer_code", ""))
                    .put("refer_count", account.data.optString("refer_count", "0"))
                    .put("refer_amount_freeze", account.data.optString("refer_amount_freeze", "0.00"))
                    .put("conditions", call.state().seed("refer_conditions")).toString();
        };
        server.post(ApiUrls.REFER_AND_EARN, referEarn);
        server.post(ApiUrls.referEarnUrl, referEarn);

        // The refer-and-earn agreement (ReferAndEarn1's agree button, SettingsRequest type 10): the
        // referral amount is held back from now on; a bare status in reply.
        server.post(ApiUrls.REFER_AND_EARN_AGREE, call -> {
            call.account().data.put("refer_amount_freeze", "1");
            return StatusCodes2.CODE_1.toString();
        });

        // Promocodes and cashback offers (OffersActivity).
        server.post(ApiUrls.promocodesUrl, call -> call.state().seedArray("promocodes").toString());
        server.post(ApiUrls.offersUrl, call -> call.state().seedArray("cashback_offers").toString());

        // Offers (OffersActivity1): the offer banners of this account type.
        server.post(ApiUrls.OFFERS_URL, call -> LoginHandlers.forType(call.state().seedArray("offers"), call.account().type).toString());

        // The certificate template (ViewCertificate draws the user's name and mobile on it): a
        // plain light PNG.
        server.bytes(AppConfig.CERTIFICATE_URL, call -> plainPng(512, 256));

        // The images this part's screens load by name (the referral image that is shared with the
        // link, the offer banners): small plain PNGs like the certificate template. The home's
        // share (ReferralLinkListener) loads the referral image under the base URL itself.
        JSONArray offers = server.state.seedArray("offers");
        java.util.List<String> images = new java.util.ArrayList<>();
        String referImage = ((JSONObject) server.state.seed("refer_conditions")).optString("refer_image");
        images.add(referImage);
        server.bytes(ApiUrls.BASE_URL + referImage, call -> plainPng(64, 32));
        for (int i = 0; i < offers.length(); i++)
            images.add(offers.optJSONObject(i).optString("banner"));
        for (String image : images)
            if (!image.isEmpty())
                server.bytes(ApiUrls.IMAGE_URL + image, call -> plainPng(64, 32));
        // The uploaded documents (the profile screens load IMAGE_URL + the stored file name).
        String uploads = java.net.URI.create(ApiUrls.IMAGE_URL).getPath();
        server.bytesPrefix(ApiUrls.IMAGE_URL, call -> call.state().uploads.get(call.path().substring(uploads.length())));

        // Support details (Support): the numbers, e-mails, address and links.
        server.post(ApiUrls.supportDetailsUrl, call -> {
            JSONObject support = new JSONObject(LoginHandlers.support(call).toString());
            Object links = call.state().seed("support_links");
            if (links instanceof JSONObject) {
                Iterator<String> keys = ((JSONObject) links).keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    support.put(key, ((JSONObject) links).get(key));
                }
            }
            return support.toString();
        });

        // The web pages WebViewActivity shows (terms, privacy and refund policy from the settings
        // tab and the registration forms; the micro ATM terms): the page of the seed's web_pages
        // named by the path.
        for (String url : new String[]{AppConfig.TERMS_URL, AppConfig.privacyPolicyUrl, AppConfig.refundPolicyUrl,
                AppConfig.TELDEVIK_MATM_TERMS_AND_CONDITIONS})
            server.raw(url, AccountHandlers::webPage);
    }

    /** The seed's page for the call's path as plain HTML: its title and paragraphs. */
    public static String webPage(Call call) throws Exception {
        String name = call.path().substring(call.path().lastIndexOf('/') + 1);
        JSONObject page = ((JSONObject) call.state().seed("web_pages")).getJSONObject(name);
        StringBuilder html = new StringBuilder("<html><head><title>").append(escape(page.getString("title")))
                .append("</title></head><body><h1>").append(escape(page.getString("title"))).append("</h1>");
        JSONArray text = page.getJSONArray("text");
        for (int i = 0; i < text.length(); i++)
            html.append("<p>").append(escape(text.getString(i))).append("</p>");
        return html.append("</body></html>").toString();
    }

    public static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** A new account from a registration form: 38 the e-mail is taken, 37 the mobile is taken or not valid, else 36. */
    public static String registerAccount(Call call) throws Exception {
        BackendState state = call.state();
        String mobile = call.param("mobile").trim();
        String email = call.param("email").trim();
        if (!email.isEmpty() && state.accountByEmail(email) != null)
            return StatusCodes2.CODE_38.toString();
        if (!LoginHandlers.MOBILE.matcher(mobile).matches() || state.account(mobile) != null
                || call.param("first_name").trim().isEmpty())
            return StatusCodes2.CODE_37.toString();
        int next = 301;
        for (BackendState.Account existing : state.accounts())
            next = Math.max(next, Integer.parseInt(existing.id) + 1);
        JSONObject entry = new JSONObject();
        for (String field : PROFILE_FIELDS)
            entry.put(field, call.param(field).trim());
        String type = call.param("customer_type").trim();
        entry.put("customer_id", String.valueOf(next));
        entry.put("customer_display_id", (type.equals("6") ? "CU" : "RT") + next);
        entry.put("mobile", mobile);
        entry.put("email", email);
        // Without the credentials tab the password and PIN are the server's own, sent to the user by
        // SMS: kept in state.otps under "password:<mobile>" and "pin:<mobile>" as the SMS would show them.
        String password = call.param("user_password").trim();
        String pin = call.param("pin").trim();
        if (password.isEmpty()) {
            password = "Sr@" + LoginHandlers.token().substring(0, 8);
            state.otps.put("password:" + mobile, password);
        }
        if (pin.isEmpty()) {
            pin = LoginHandlers.otp().substring(0, 4);
            state.otps.put("pin:" + mobile, pin);
        }
        entry.put("password", password);
        entry.put("pin", pin);
        entry.put("customer_type", type.isEmpty() ? "5" : type);
        entry.put("active", true);
        entry.put("main_balance", "0.00");
        entry.put("aeps_balance", "0.00");
        entry.put("auth", "0");
        entry.put("otp_type", "1");
        entry.put("kyc_status", "0");
        entry.put("ekyc_status", "0");
        for (String[] file : FILES)
            entry.put(file[1], "");
        entry.put("refer_code", call.param("first_name").trim().toUpperCase().replaceAll("[^A-Z]", "") + next);
        entry.put("refer_count", "0");
        BackendState.Account upline = referrer(state, call.param("refer_code").trim());
        entry.put("upline_id", upline != null ? upline.id : "");
        if (upline != null)
            upline.data.put("refer_count", String.valueOf(upline.data.optInt("refer_count", 0) + 1));
        BackendState.Account account = new BackendState.Account();
        account.id = entry.getString("customer_id");
        account.displayId = entry.getString("customer_display_id");
        account.mobile = mobile;
        account.password = entry.getString("password");
        account.pin = entry.getString("pin");
        account.firstName = entry.getString("first_name");
        account.lastName = entry.getString("last_name");
        account.email = email;
        account.type = entry.getString("customer_type");
        account.active = true;
        account.main = BigDecimal.ZERO;
        account.aeps = BigDecimal.ZERO;
        account.data = entry;
        state.accounts.add(account);
        return StatusCodes2.CODE_36.toString();
    }

    public static BackendState.Account referrer(BackendState state, String referCode) {
        if (referCode.isEmpty())
            return null;
        for (BackendState.Account account : state.accounts())
            if (referCode.equalsIgnoreCase(account.data.optString("refer_code", "")))
                return account;
        return null;
    }

    /** The seed's pincode entry as taluka, district and state, or 41. */
    public static String pincode(Call call) throws Exception {
        String code = call.param("pincode").trim();
        JSONArray pincodes = call.state().seedArray("pincodes");
        if (PINCODE.matcher(code).matches())
            for (int i = 0; i < pincodes.length(); i++) {
                JSONObject entry = pincodes.getJSONObject(i);
                if (entry.getString("pincode").equals(code))
                    return new JSONObject().put("status", "1").put("taluka", entry.getString("taluka"))
                            .put("district", entry.getString("district")).put("state", entry.getString("state")).toString();
            }
        return StatusCodes2.CODE_41.toString();
    }

    /** Stores the sent profile fields and images: status 34, or the errors of the fields that fail their rule. */
    public static String updateProfile(Call call) throws Exception {
        BackendState.Account account = call.account();
        JSONArray errors = new JSONArray();
        if (call.has("first_name") && call.param("first_name").trim().isEmpty())
            errors.put(new JSONObject().put("first_name", "The first name is required"));
        if (call.has("pincode") && !call.param("pincode").trim().isEmpty() && !PINCODE.matcher(call.param("pincode").trim()).matches())
            errors.put(new JSONObject().put("pincode", "The pincode must be 6 digits"));
        if (call.has("pan_number") && !call.param("pan_number").trim().isEmpty()
                && !call.param("pan_number").trim().matches("[A-Z]{5}[0-9]{4}[A-Z]"))
            errors.put(new JSONObject().put("pan_number", "The PAN number is not valid"));
        if (errors.length() > 0)
            return new JSONObject().put("status", StatusCodes2.CODE_35.toString()).put("error", errors).toString();
        for (String field : PROFILE_FIELDS)
            if (call.has(field))
                account.data.put(field, call.param(field).trim());
        if (call.has("first_name"))
            account.firstName = call.param("first_name").trim();
        if (call.has("last_name"))
            account.lastName = call.param("last_name").trim();
        if (call.has("email"))
            account.email = call.param("email").trim();
        for (String[] file : FILES)
            if (call.files.containsKey(file[0])) {
                account.data.put(file[1], call.fileNames.getOrDefault(file[0], file[0] + ".jpg"));
                call.state().uploads.put(account.data.getString(file[1]), call.files.get(file[0]));
            }
        return new JSONObject().put("status", StatusCodes2.CODE_34.toString()).put("error", new JSONArray()).toString();
    }

    /**
     * A request that sends its fields as one encrypted JSON "data" next to a "hash" (ProfileUpdateRequest,
     * EKYCMultipartRequest) under plain keys: the JSON's fields become the call's parameters, and the
     * call then takes the session checks of every other URL. A call without "data" is a usual one.
     */
    public static void dataRequest(BackendServer server, String url, Handler handler) {
        BackendServer.Route session = new BackendServer.Route(BackendServer.Kind.SESSION, handler);
        server.raw(url, call -> {
            // A call with one encrypted key per field (UPDATE_PROFILE shares this path) is answered as usual.
            if (!call.params.containsKey("data"))
                return Protocol.encrypt(server.answer(session, call));
            String data = Protocol.decrypt(call.params.get("data"));
            if (data == null || !call.params.containsKey("hash"))
                return Protocol.encrypt(StatusCodes2.INVALID_REQUEST.toString());
            JSONObject fields = new JSONObject(data);
            Map<String, String> params = new LinkedHashMap<>();
            Iterator<String> keys = fields.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                params.put(Protocol.encrypt(key), Protocol.encrypt(fields.get(key).toString()));
            }
            call.params.clear();
            call.params.putAll(params);
            return Protocol.encrypt(server.answer(session, call));
        });
    }

    /** A PNG of width x height in one light colour. */
    public static byte[] plainPng(int width, int height) throws Exception {
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(width, height, java.awt.image.BufferedImage.TYPE_INT_RGB);
        int[] pixels = new int[width * height];
        java.util.Arrays.fill(pixels, 0xE0E0E0);
        image.setRGB(0, 0, width, height, pixels, 0, width);
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        javax.imageio.ImageIO.write(image, "png", png);
        return png.toByteArray();
    }

    public static JSONObject message(String status, String message) throws Exception {
        return new JSONObject().put("status", status).put("message", message);
    }
}
