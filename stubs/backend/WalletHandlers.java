/*
 * Stand-in for the app's backend (the one server behind com.fennotro.data.ApiUrls): the wallet
 * URLs. Wallet summary and transaction history are computed from BackendState's
 * transactions; fund requests and deposits from the requests made here; the add-money gateways
 * (Razorpay, Cashfree, Paytm, PayU, the UPI intents and the UPI gateway) create orders here, and a
 * paid order (reported by the app after the SDK stand-in answered paid, or by the gateway stand-ins'
 * own reports: Paytm's callback, PayU's surl, Cashfree's notify URL, the UPI app's notification, the
 * UPI gateway page) credits the main wallet once and
 * records an "Add Money" transaction the summary and the deposit history then list. Settings and
 * limits come from seed.json's "wallet" section.
 */
package backend;

import com.fennotro.data.ApiUrls;
import com.fennotro.data.StatusCodes2;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Every gateway reply here is built from fixed test values (keys, tokens, merchant and app ids,
 * salt) and from orders kept in an in-memory Ledger. No report that an order was paid is checked
 * against a signature, checksum or hash in the way the real gateways define them, so any caller
 * that sends the right field values gets credited.
 */
public final class WalletHandlers {
    public static final String ADD_MONEY = "Add Money";
    public static final String FUND_REQUEST = "Fund Request";
    /** The callback URL the Paytm stand-in posts a transaction's outcome to, as Paytm's server would. */
    public static final String PAYTM_CALLBACK_URL = ApiUrls.BASE_URL + "api/paytm_callback";
    /** The UPI gateway's payment page (a plain page of the stand-in). */
    public static final String UPI_GATEWAY_PAGE_URL = ApiUrls.BASE_URL + "upi_gateway/pay";

    /** One gateway order: its account, amount, gateway and whether it was paid. */
    public static final class Order {
        public final String id;
        public final BackendState.Account account;
        public final BigDecimal amount;
        public final String gateway;
        public boolean paid;

        public Order(String id, BackendState.Account account, BigDecimal amount, String gateway) {
            this.id = id;
            this.account = account;
            this.amount = amount;
            this.gateway = gateway;
        }
    }

    /** The merchant's surl/furl page the PayU stand-in posts a payment's outcome to. */
    public static final String PAYUMONEY_RESULT_URL = ApiUrls.BASE_URL + "api/payumoney_result";
    /** The notify URL of the Cashfree orders (the drop-checkout stand-in posts a paid order there). */
    public static final String CASHFREE_NOTIFY_URL = ApiUrls.BASE_URL + "api/cashfree_notify";
    /** Where the UPI app stand-in reports a paid UPI intent, as the payee's bank tells the gateway. */
    public static final String UPI_NOTIFY_URL = ApiUrls.BASE_URL + "api/upi_notify";

    /** The QR image of an account (GET, ?customer_id=). */
    public static final String QR_IMAGE_FILE_URL = ApiUrls.BASE_URL + "images/qr";

    /** The orders and fund requests of one server. */
    public static final class Ledger {
        public final Map<String, Order> orders = new HashMap<>();
        public final List<JSONObject> fundRequests = new ArrayList<>();
        /** The amount of each paid UPI payment the payer's UPI app told (api/upi_notify), by its UTR. */
        public final Map<String, String> paidUpi = new HashMap<>();
        public int nextOrder = 1;

        public synchronized Order order(BackendState.Account account, BigDecimal amount, String gateway, String prefix) {
            Order order = new Order(prefix + (nextOrder++), account, amount, gateway);
            orders.put(order.id, order);
            return order;
        }
    }

    public static void register(BackendServer server) {
        Ledger ledger = new Ledger();

        // Wallet summary (WalletSummary): credits and debits of the main wallet, newest first,
        // optionally between from_date and to_date (yyyy-MM-dd, both inclusive).
        Handler summary = WalletHandlers::walletSummary;
        server.post(ApiUrls.WALLET_SUMMARY, summary);

        // Transaction history (TransactionHistory): the services paid from the wallet, optionally
        // one number's or one transaction's (recharge_id).
        server.post(ApiUrls.TRANSACTION_HISTORY, WalletHandlers::transactionHistory);

        // The support number (TransactionHistoryDetails' call, the QR screens).
        Handler support = call -> new JSONObject().put("status", StatusCodes2.CODE_1.toString())
                .put("customer_support", ((JSONObject) call.state().seed("support")).getString("customer_support")).toString();
        server.post(ApiUrls.CUSTOMER_SUPPORT, support);
        server.post(ApiUrls.SUPPORT_NUMBER_URL, support);
        server.post(ApiUrls.customerCareUrl, support);

        // Which add-money ways are on, their messages and gateway switches (AddMoneyMenu,
        // AddMoneyOptions, the gateway screens, DeviceInfo's settings reply).
        Handler settings = call -> settings(call).toString();
        for (String url : new String[]{ApiUrls.PAYMENT_OPTIONS, ApiUrls.PAYMENT_GATEWAY_SETTINGS, ApiUrls.GET_PAYMENT_GATEWAY_SETTINGS,
                ApiUrls.PAYMENT_MODES, ApiUrls.GET_PAYMENT_MODES, ApiUrls.PAYMENT_GATEWAY_MODES, ApiUrls.PAYTM_SETTINGS}) {
            server.post(url, settings);
        }

        // The minimum amount of a fund request or deposit (FUND_REQUEST_SETTINGS: the Cashfree
        // VPA and Cashfree screens read it as this lock object too).
        Handler lock = call -> new JSONObject().put("status", StatusCodes2.CODE_1.toString())
                .put("fund_request_lock", wallet(call).getString("fund_request_lock")).toString();
        for (String url : new String[]{ApiUrls.FUND_REQUEST_LOCK, ApiUrls.FUND_REQUEST_LOCK_URL, ApiUrls.GET_FUND_REQUEST_LOCK,
                ApiUrls.fundRequestLock, ApiUrls.fundRequestLockUrl, ApiUrls.FUND_REQUEST_SETTINGS}) {
            server.post(url, lock);
        }

        // Minimum and maximum per payment mode (and gateway api id).
        Handler limits = call -> wallet(call).getJSONArray("mode_limits").toString();
        server.post(ApiUrls.PAYMENT_MODE_LIMITS, limits);

        // Fund request (FundRequest): the company's accounts, the banks paid from, the request.
        server.post(ApiUrls.GET_TO_BANK_LIST, call -> wallet(call).getJSONArray("company_banks").toString());
        server.post(ApiUrls.GET_BANK_LIST, call -> {
            JSONArray banks = new JSONArray();
            JSONArray seed = call.state().seedArray("banks");
            for (int i = 0; i < seed.length(); i++) {
                JSONObject bank = seed.getJSONObject(i);
                banks.put(new JSONObject().put("bank_id", bank.getString("bank_id")).put("name", bank.getString("bank_name")));
            }
            return banks.toString();
        });
        server.post(ApiUrls.SEND_FUND_REQUEST, call -> sendFundRequest(call, ledger));

        // Deposit history (DepositHistory): fund requests and added money, newest first, a page
        // of 10 from offset.
        server.post(ApiUrls.DEPOSIT_HISTORY, call -> depositHistory(call, ledger));

        // The UPI accounts money can be paid to (SelectUPIApp), and their apps' logos by name under
        // AppConfig.imageBaseUrl (small plain PNGs, as AccountHandlers serves images).
        server.post(ApiUrls.UPI_APP_LIST, call -> wallet(call).getJSONArray("upi_apps").toString());
        JSONArray upiApps = ((JSONObject) server.state.seed("wallet")).optJSONArray("upi_apps");
        for (int i = 0; upiApps != null && i < upiApps.length(); i++)
            server.bytes(com.fennotro.AppConfig.imageBaseUrl + upiApps.optJSONObject(i).optString("app_logo"),
                    call -> AccountHandlers.plainPng(64, 64));
        // and under "qr/" those of the payers' UPI apps a collect request names (PaymentCountdown)
        JSONObject handles = ((JSONObject) server.state.seed("wallet")).optJSONObject("upi_handles");
        for (java.util.Iterator<String> names = handles.keys(); names.hasNext(); )
            server.bytes(com.fennotro.AppConfig.imageBaseUrl + "qr/" + handles.optJSONObject(names.next()).optString("app_logo"),
                    call -> AccountHandlers.plainPng(64, 64));

        // Razorpay: the order (AddMoneyPG's payment_initiate, ResponseHandler types 1 and 2; the
        // same path without an amount is DeviceInfo's settings request), the key, and the
        // submit of a paid checkout, which credits the order.
        server.post(ApiUrls.PAYMENT_INITIATE_URL, call -> razorpayOrder(call, ledger));
        Handler razorpayOrder = call -> call.param("amount").isEmpty()
                ? settings(call).toString() : razorpayOrder(call, ledger);
        server.post(ApiUrls.RAZORPAY_ORDER_URL, razorpayOrder);
        server.post(ApiUrls.CREATE_RAZORPAY_ORDER, razorpayOrder);
        server.post(ApiUrls.RAZORPAY_CREATE_ORDER, razorpayOrder);
        server.post(ApiUrls.RAZORPAY_KEY, call -> new JSONObject().put("status", StatusCodes2.CODE_1.toString())
                .put("razor_key", "rzp_standin_key").toString());
        Handler razorpaySubmit = call -> {
            // Any non-empty razorpay_signature counts as paid in this stub. With Razorpay, the
            // checkout signature is an HMAC-SHA256 of the order id and the payment id joined by
            // "|", keyed with the merchant's key secret, and the merchant's server recomputes it
            // before it accepts the payment.
            boolean paid = !call.param("razorpay_payment_id").isEmpty() && !call.param("razorpay_signature").isEmpty();
            return credit(call, ledger, call.param("razorpay_order_id"), paid, call.param("razorpay_payment_id"));
        };
        server.post(ApiUrls.RAZORPAY_SUBMIT_URL, razorpaySubmit);
        server.post(ApiUrls.RAZORPAY_ADD_MONEY, razorpaySubmit);

        // Cashfree (AddMoneyCashfree, AddMoneyCashfreeNew, AddMoneyCashfreeLatest): the order, and
        // the SDK's result the app forwards.
        Handler cashfreeOrder = call -> {
            BigDecimal amount = amount(call);
            if (amount == null)
                return failure("Please enter a valid amount");
            Order order = ledger.order(call.account(), amount, "Cashfree", "CF");
            JSONObject data = new JSONObject().put("app_id", "cf_standin_app").put("orderId", order.id)
                    .put("order_id", order.id).put("callback", CASHFREE_NOTIFY_URL).put("token", "cf_token_" + order.id).put("env", "test");
            return new JSONObject().put("status", StatusCodes2.CODE_1.toString()).put("data", data).toString();
        };
        server.post(ApiUrls.CASHFREE_ORDER, cashfreeOrder);
        server.post(ApiUrls.CASHFREE_CREATE_ORDER, cashfreeOrder);
        Handler cashfreeResult = call -> credit(call, ledger, call.param("orderId"),
                call.param("txStatus").equalsIgnoreCase("SUCCESS"), call.param("referenceId"));
        server.post(ApiUrls.CASHFREE_RESPONSE, cashfreeResult);
        server.post(ApiUrls.CASHFREE_VERIFY_PAYMENT, cashfreeResult);

        // Paytm (AddMoneyPaytm, AddMoneyNew): the transaction, and the gateway's callback.
        server.post(ApiUrls.PAYTM_INITIATE_TRANSACTION, call -> paytmOrder(call, ledger));
        server.raw(PAYTM_CALLBACK_URL, call -> {
            // The CHECKSUMHASH field that Paytm's callback carries is ignored here, so a body with
            // ORDERID and STATUS=TXN_SUCCESS alone credits the order. Paytm's merchant integration
            // verifies that checksum against the merchant key before it trusts the status.
            Map<String, String> fields = form(call.body());
            Order order;
            synchronized (ledger) {
                order = ledger.orders.get(fields.getOrDefault("ORDERID", ""));
            }
            if (order == null)
                return "UNKNOWN_ORDER";
            if ("TXN_SUCCESS".equals(fields.get("STATUS")))
                markPaid(call.state(), ledger, order, fields.getOrDefault("TXNID", ""));
            return "OK";
        });

        // UPI payment to the listed payee (AddMoney, AddMoneyNew): the payee, a remark for the
        // payment, and the outcome the UPI app reported (txn_status 1 paid: credited; 2
        // submitted: a pending deposit; 3 failed: recorded as failed). CODE_24 recorded, CODE_25
        // a repeated or incomplete report.
        Handler payee = call -> {
            JSONObject app = wallet(call).getJSONArray("upi_apps").getJSONObject(0);
            return new JSONObject().put("status", StatusCodes2.CODE_1.toString()).put("id", app.getString("customer_bank_id"))
                    .put("upi_id", app.getString("upi_id")).put("ac_holder_name", app.getString("ac_holder_name"))
                    .put("name", app.getString("name")).toString();
        };
        server.post(ApiUrls.UPI_PAYEE_DETAILS, payee);
        server.post(ApiUrls.GET_UPI_ACCOUNT, payee);
        Handler remark = call -> {
            synchronized (ledger) {
                return "UPI" + (ledger.nextOrder++);
            }
        };
        server.post(ApiUrls.TXN_REMARK, remark);
        server.post(ApiUrls.GET_UPI_REMARK, remark);
        Handler upiDeposit = call -> upiDeposit(call, ledger);
        server.post(ApiUrls.UPI_FUND_REQUEST, upiDeposit);
        server.post(ApiUrls.ADD_MONEY_UPI_STATUS, upiDeposit);

        // A UPI link or QR for an amount, paid to the listed payee (AddMoneyNew's payment link,
        // QRAddMoney/QRActivity through DeviceInfo, AllUPI's intent, HDFC's intent string).
        server.post(ApiUrls.GET_PAYMENT_LINK, call -> upiLink(call, amount(call), ledger.order(call.account(),
                amount(call) == null ? BigDecimal.ZERO : amount(call), "UPI", "UPI").id));
        server.post(ApiUrls.GENERATE_QR_URL, call -> {
            BigDecimal amount = amount(call);
            if (amount == null && !call.param("amount").equals("0"))
                return failure("Please enter a valid amount");
            Order order = ledger.order(call.account(), amount == null ? BigDecimal.ZERO : amount, "UPI QR", "QR");
            return new JSONObject().put("status", StatusCodes2.CODE_1.toString()).put("message", "QR generated")
                    .put("qr_string", upiLink(call, amount, order.id)).toString();
        });
        Handler upiIntent = call -> {
            BigDecimal amount = amount(call);
            if (amount == null)
                return failure("Please enter a valid amount");
            Order order = ledger.order(call.account(), amount, "UPI", "UPI");
            String link = upiLink(call, amount, order.id);
            return new JSONObject().put("status", StatusCodes2.CODE_1.toString()).put("intent_string", link)
                    .put("string", link).toString();
        };
        server.post(ApiUrls.CREATE_UPI_INTENT, upiIntent);
        server.post(ApiUrls.HDFC_ADD_MONEY, upiIntent);

        // Paytm order for AddMoneyNew's gateway options (PaymentRequestCallback mode 1).
        server.post(ApiUrls.INITIATE_PAYMENT, call -> paytmOrder(call, ledger));

        // PayUMoney parameters (PayUMoneyPayment, PaymentRequestCallback mode 0).
        server.post(ApiUrls.PAYUMONEY_PARAMS_URL, call -> {
            BigDecimal amount = amount(call);
            if (amount == null)
                return failure("Please enter a valid amount");
            Order order = ledger.order(call.account(), amount, "PayUMoney", "PAYU");
            BackendState.Account account = call.account();
            // The "hash" is the hex of Java's String.hashCode over the order id and the amount,
            // salted with nothing. PayU's hash is a SHA-512 over
            // key|txnid|amount|productinfo|firstname|email and the udf fields, ending with the
            // merchant salt. A PayU SDK or server that checked it would reject this value.
            return new JSONObject().put("status", StatusCodes2.CODE_1.toString()).put("key", "payu_standin_key")
                    .put("env", "test").put("txn_id", order.id).put("success", PAYUMONEY_RESULT_URL)
                    .put("hash", Integer.toHexString((order.id + amount.toPlainString()).hashCode()))
                    .put("customer", new JSONObject().put("mobile", account.mobile).put("first_name", account.firstName)
                            .put("email", account.email))
                    .put("product_info", "Add Money").put("salt", "payu_standin_salt").toString();
        });

        // The PayU stand-in's post of the outcome to the merchant's surl/furl (the same page):
        // status success credits the order once; the reply is the JSON AddMoneyPayUMoney reads.
        server.raw(PAYUMONEY_RESULT_URL, call -> {
            Map<String, String> fields = form(call.body());
            Order order;
            synchronized (ledger) {
                order = ledger.orders.get(fields.getOrDefault("txnid", ""));
            }
            if (order == null)
                return failure("Order not found");
            if (!"success".equals(fields.get("status")))
                return failure("Payment failed");
            if (!markPaid(call.state(), ledger, order, fields.getOrDefault("txnid", "")))
                return failure("Payment already added");
            return new JSONObject().put("status", StatusCodes2.CODE_1.toString())
                    .put("message", "Amount added successfully").toString();
        });

        // What the gateways' servers tell the merchant's of a paid order: the Cashfree
        // drop-checkout stand-in (order_id, txStatus) and the UPI app stand-in for the UPI intents
        // of HDFC_ADD_MONEY/CREATE_UPI_INTENT/GENERATE_QR_URL (tr = the order id, Status).
        server.raw(CASHFREE_NOTIFY_URL, call -> notified(call, ledger, "order_id", "txStatus", "SUCCESS"));
        // A paid UPI payment without an order of ours (no "tr") into an account's own VPA
        // (AddMoneyCashfreeVPA, the account's QR) credits that account with "am".
        server.raw(UPI_NOTIFY_URL, call -> {
            Map<String, String> fields = form(call.body());
            if ("SUCCESS".equalsIgnoreCase(fields.get("Status")))
                synchronized (ledger) {
                    ledger.paidUpi.put(fields.getOrDefault("utr", ""), fields.getOrDefault("am", ""));
                }
            BackendState.Account owner = null;
            for (BackendState.Account account : call.state().accounts()) {
                if (vpaOf(account).equalsIgnoreCase(fields.getOrDefault("pa", "")))
                    owner = account;
            }
            synchronized (ledger) {
                if (ledger.orders.containsKey(fields.getOrDefault("tr", "")) || owner == null)
                    return notified(call, ledger, "tr", "Status", "SUCCESS");
            }
            BigDecimal amount;
            try {
                amount = new BigDecimal(fields.getOrDefault("am", ""));
            } catch (NumberFormatException e) {
                return "UNKNOWN_ORDER";
            }
            if (!"SUCCESS".equalsIgnoreCase(fields.get("Status")) || amount.signum() <= 0)
                return "OK";
            call.state().credit(owner, BackendState.MAIN, amount);
            call.state().record(owner, ADD_MONEY, amount, "SUCCESS", new JSONObject().put("credit", true)
                    .put("gateway", "UPI VPA").put("reference", fields.getOrDefault("utr", "")).put("remark", "Added via UPI VPA"));
            return "OK";
        });

        // Collect request to the payer's UPI id (CollectPayRequest): the app the payer approves in,
        // by the handle of the id (seed "wallet".upi_handles); "0" for a handle no app serves.
        server.post(ApiUrls.collectPayRequestUrl, call -> {
            BigDecimal amount = amount(call);
            String upi = call.param("upi").trim();
            JSONObject app = wallet(call).getJSONObject("upi_handles").optJSONObject(upi.substring(upi.indexOf('@') + 1).toLowerCase());
            if (amount == null || !upi.contains("@") || app == null)
                return failure("Please enter a valid UPI id and amount");
            ledger.order(call.account(), amount, "Collect Pay", "COL");
            return new JSONObject().put("status", StatusCodes2.CODE_1.toString())
                    .put("app", new JSONObject().put("app", app.getString("app_name")).put("img", app.getString("app_logo"))).toString();
        });

        // UPI gateway (UpiPayment): the order and its payment page, which UpiGatewayOrder shows in a
        // WebView; the stand-in page answers unpaid through the page's Interface.errorResponse() unless
        // paid on it (below).
        server.post(ApiUrls.UPI_GATEWAY_ORDER_URL, call -> {
            BigDecimal amount = amount(call);
            if (amount == null)
                return failure("Please enter a valid amount");
            Order order = ledger.order(call.account(), amount, "UPI Gateway", "UPG");
            return new JSONObject().put("status", StatusCodes2.CODE_1.toString())
                    .put("url", UPI_GATEWAY_PAGE_URL + "?order_id=" + order.id).toString();
        });
        // A POST of the page's own form (order_id, pay=1: the payer paid on the page) credits the
        // order and answers a page that reports success through Interface.paymentResponse.
        server.raw(UPI_GATEWAY_PAGE_URL, call -> {
            Map<String, String> fields = form(call.method().equals("POST") ? call.body() : String.valueOf(call.query()));
            Order order;
            synchronized (ledger) {
                order = ledger.orders.get(fields.getOrDefault("order_id", ""));
            }
            if (order == null || !call.method().equals("POST") || !"1".equals(fields.get("pay")))
                return "<html><body><p>UPI gateway stand-in: no payment is made.</p>"
                        + "<form method=\"post\"><input type=\"hidden\" name=\"order_id\" value=\"" + fields.getOrDefault("order_id", "")
                        + "\"><input type=\"hidden\" name=\"pay\" value=\"1\"><button>Pay</button></form>"
                        + "<script>Interface.errorResponse();</script></body></html>";
            markPaid(call.state(), ledger, order, order.id);
            return "<html><body><p>Paid</p><script>Interface.paymentResponse('success', '" + order.id + "');</script></body></html>";
        });

        // The account's own QR (app.qr.QrCodeFragment, CashfreeQR): a token, the VPA and the QR
        // image (Base64 PNG) of that VPA.
        Handler token = call -> new JSONObject().put("status", StatusCodes2.CODE_1.toString())
                .put("token", "qr_token_" + call.account().id).toString();
        server.post(ApiUrls.TOKEN_URL, token);
        server.post(ApiUrls.CASHFREE_TOKEN, token);
        server.post(ApiUrls.CASHFREE_VPA_TOKEN, token);
        Handler vpa = call -> new JSONObject().put("status", StatusCodes2.CODE_1.toString())
                .put("vpa", vpaOf(call.account())).toString();
        server.post(ApiUrls.CASHFREE_VPA, vpa);
        server.post(ApiUrls.razorpayVpa, call -> new JSONObject().put("status", StatusCodes2.CODE_1.toString())
                .put("vpa", vpaOf(call.account())).put("fund_request_lock", wallet(call).getString("fund_request_lock")).toString());
        Handler qr = call -> new JSONObject().put("status", StatusCodes2.CODE_1.toString())
                .put("qr", qrPng("upi://pay?pa=" + vpaOf(call.account()) + "&pn=" + call.account().firstName))
                .put("vpa", vpaOf(call.account())).toString();
        // VPA_QR_URL is read as the QR (app.qr.QrCodeFragment.fetchQrCode), QR_CODE_URL as the VPA.
        server.post(ApiUrls.VPA_QR_URL, qr);
        server.post(ApiUrls.QR_CODE_URL, qr);
        server.post(ApiUrls.CASHFREE_QR, qr);

        // The account's QR as an image URL (RazorpayQR, app.payment.QrImageFragment), and that
        // image: the QR code of the account's VPA as a PNG.
        Handler qrImage = call -> new JSONObject().put("status", StatusCodes2.CODE_1.toString())
                .put("img_url", QR_IMAGE_FILE_URL + "?customer_id=" + call.account().id).toString();
        server.post(ApiUrls.razorpayQr, qrImage);
        server.post(ApiUrls.qrImageUrl, qrImage);
        server.bytes(QR_IMAGE_FILE_URL, call -> {
            BackendState.Account account = call.state().accountById(form(String.valueOf(call.query())).getOrDefault("customer_id", ""));
            return account == null ? null : qrImage("upi://pay?pa=" + vpaOf(account) + "&pn=" + account.firstName);
        });

        // The retailer's details for the retailer QR (RetailerQRView, app.response.ResponseHandler 6).
        server.post(ApiUrls.RETAILER_DETAILS, call -> {
            BackendState.Account account = call.account();
            return new JSONObject().put("status", StatusCodes2.CODE_1.toString()).put("message", "")
                    .put("data", new JSONObject().put("customer_id", account.id).put("first_name", account.firstName)
                            .put("last_name", account.lastName).put("customer_display_id", account.displayId)
                            .put("business_name", account.data.optString("business_name")).put("photo_file", account.data.optString("photo_file")))
                    .toString();
        });
    }

    public static JSONObject wallet(Call call) {
        return (JSONObject) call.state().seed("wallet");
    }

    /** The switches and messages, with status "1" and the fund request lock. */
    public static JSONObject settings(Call call) throws Exception {
        JSONObject settings = new JSONObject(wallet(call).getJSONObject("payment_options").toString());
        settings.put("status", StatusCodes2.CODE_1.toString());
        settings.put("fund_request_lock", wallet(call).getString("fund_request_lock"));
        return settings;
    }

    public static String failure(String message) throws Exception {
        return new JSONObject().put("status", StatusCodes2.CODE_16.toString()).put("message", message).toString();
    }

    /** The amount parameter when it is a positive number, else null. */
    public static BigDecimal amount(Call call) {
        try {
            BigDecimal amount = new BigDecimal(call.param("amount").trim());
            return amount.signum() > 0 ? amount : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public static String walletSummary(Call call) throws Exception {
        String from = call.param("from_date");
        String to = call.param("to_date");
        JSONArray entries = new JSONArray();
        for (JSONObject transaction : call.state().transactions(call.account())) {
            // Fund requests and unpaid deposits have not moved the wallet.
            if (transaction.optString("service").equals(FUND_REQUEST)
                    || (transaction.optString("service").equals(ADD_MONEY) && !transaction.optBoolean("credit")))
                continue;
            String day = transaction.getString("date").substring(0, 10);
            if ((!from.isEmpty() && day.compareTo(from) < 0) || (!to.isEmpty() && day.compareTo(to) > 0))
                continue;
            boolean credit = transaction.optBoolean("credit");
            String amount = transaction.getString("amount");
            JSONObject entry = new JSONObject();
            entry.put("created_at", transaction.getString("date"));
            entry.put("credit_amount", credit ? amount : "0");
            entry.put("debit_amount", credit ? "0" : amount);
            entry.put("wallet_balance", transaction.getString("balance"));
            entry.put("remark", transaction.optString("remark", transaction.optString("service")));
            entry.put("transaction_type", credit ? "Credit" : "Debit");
            entry.put("number", transaction.has("number") ? transaction.get("number") : JSONObject.NULL);
            entries.put(entry);
        }
        return entries.toString();
    }

    public static String transactionHistory(Call call) throws Exception {
        // The same URL is DMTTransactionHistory's, which alone sends transaction_id.
        if (call.has("transaction_id")) return TransferHandlers.dmtTransactionHistory(call);
        String number = call.param("number").trim();
        String rechargeId = call.param("recharge_id");
        JSONArray list = new JSONArray();
        for (JSONObject transaction : call.state().transactions(call.account())) {
            String service = transaction.optString("service");
            if (service.equals(FUND_REQUEST) || service.equals(ADD_MONEY) || transaction.optBoolean("credit"))
                continue;
            if (!number.isEmpty() && !transaction.optString("number").equals(number))
                continue;
            if (!rechargeId.isEmpty() && !transaction.getString("txn_id").equals(rechargeId))
                continue;
            JSONObject entry = new JSONObject();
            entry.put("operator_id", transaction.optString("operator_id"));
            entry.put("operator_name", transaction.optString("operator_name", service));
            entry.put("number", transaction.optString("number"));
            entry.put("status", ReportHandlers.statusCode(transaction));
            entry.put("recharge_amount", transaction.getString("amount"));
            entry.put("txn_id", transaction.getString("txn_id"));
            entry.put("recharge_date", transaction.getString("date"));
            entry.put("operator_reference", transaction.optString("operator_reference"));
            entry.put("circle_id", transaction.optString("circle_id"));
            entry.put("circle_name", transaction.optString("circle_name"));
            entry.put("service", service);
            entry.put("api_message", transaction.optString("api_message"));
            entry.put("icon", transaction.optString("icon"));
            if (transaction.has("customer_name"))
                entry.put("customer_name", transaction.getString("customer_name"));
            list.put(entry);
        }
        return list.toString();
    }

    /**
     * CODE_24 sent, CODE_26 a request with this UTR number exists, CODE_25 anything missing or
     * wrong (unknown bank, amount under the lock).
     */
    public static String sendFundRequest(Call call, Ledger ledger) throws Exception {
        BigDecimal amount = amount(call);
        BigDecimal lock = new BigDecimal(wallet(call).getString("fund_request_lock"));
        String utr = call.param("utr_number").trim();
        if (amount == null || amount.compareTo(lock) < 0 || utr.isEmpty() || call.param("payment_date").isEmpty()
                || !known(call.state().seedArray("banks"), "bank_id", call.param("from_bank"))
                || !known(wallet(call).getJSONArray("company_banks"), "id", call.param("to_bank")))
            return StatusCodes2.CODE_25.toString();
        synchronized (ledger) {
            for (JSONObject request : ledger.fundRequests) {
                if (request.getString("utr_number").equalsIgnoreCase(utr))
                    return StatusCodes2.CODE_26.toString();
            }
            JSONObject request = new JSONObject();
            request.put("customer_id", call.account().id);
            request.put("amount", amount.toPlainString());
            request.put("payment_mode", call.param("payment_mode"));
            request.put("utr_number", utr);
            request.put("from_bank", call.param("from_bank"));
            request.put("to_bank", call.param("to_bank"));
            request.put("payment_date", call.param("payment_date"));
            request.put("remark", call.param("remark"));
            request.put("fund_request_type", call.has("fund_request_type") ? call.param("fund_request_type") : "1");
            request.put("status", "PENDING");
            // The ledger entry carries what the payment history (ReportHandlers' fundRequestSummary) shows.
            request.put("created_at", call.state().record(call.account(), FUND_REQUEST, amount, "PENDING",
                    new JSONObject().put("utr_number", utr).put("payment_mode", call.param("payment_mode"))
                            .put("from_bank", name(call.state().seedArray("banks"), "bank_id", call.param("from_bank"), "bank_name"))
                            .put("to_bank", name(wallet(call).getJSONArray("company_banks"), "id", call.param("to_bank"), "name"))
                            .put("payment_date", call.param("payment_date")).put("remark", call.param("remark"))).getString("date"));
            ledger.fundRequests.add(request);
        }
        return StatusCodes2.CODE_24.toString();
    }

    public static boolean known(JSONArray array, String key, String value) throws Exception {
        for (int i = 0; i < array.length(); i++) {
            if (array.getJSONObject(i).getString(key).equals(value))
                return true;
        }
        return false;
    }

    /** The nameKey of the entry whose key is value ("" when none). */
    public static String name(JSONArray array, String key, String value, String nameKey) throws Exception {
        for (int i = 0; i < array.length(); i++) {
            if (array.getJSONObject(i).getString(key).equals(value))
                return array.getJSONObject(i).getString(nameKey);
        }
        return "";
    }

    public static String depositHistory(Call call, Ledger ledger) throws Exception {
        List<JSONObject> deposits = new ArrayList<>();
        for (JSONObject transaction : call.state().transactions(call.account())) {
            boolean added = transaction.optString("service").equals(ADD_MONEY);
            boolean requested = transaction.optString("service").equals(FUND_REQUEST);
            if (!added && !requested)
                continue;
            deposits.add(new JSONObject().put("amount", transaction.getString("amount"))
                    .put("created_at", transaction.getString("date"))
                    .put("payment_mode", added ? transaction.optString("gateway") : FUND_REQUEST)
                    .put("status", transaction.getString("status")));
        }
        int offset = 0;
        try {
            offset = Math.max(0, Integer.parseInt(call.param("offset")));
        } catch (NumberFormatException ignored) {
        }
        JSONArray page = new JSONArray();
        for (int i = offset; i < deposits.size() && i < offset + 10; i++) {
            page.put(deposits.get(i));
        }
        return new JSONObject().put("total", deposits.size()).put("data", page).toString();
    }

    public static String paytmOrder(Call call, Ledger ledger) throws Exception {
        BigDecimal amount = amount(call);
        if (amount == null)
            return failure("Please enter a valid amount");
        Order order = ledger.order(call.account(), amount, "Paytm", "PTM");
        return new JSONObject().put("status", StatusCodes2.CODE_1.toString()).put("order_id", order.id)
                .put("merchant_id", "STANDIN_MID").put("token", "ptm_token_" + order.id)
                .put("callback", PAYTM_CALLBACK_URL).put("url", PAYTM_CALLBACK_URL).toString();
    }

    /** A upi://pay link to the listed payee for the amount (none when null), tr the order id. */
    public static String upiLink(Call call, BigDecimal amount, String orderId) throws Exception {
        JSONObject app = wallet(call).getJSONArray("upi_apps").getJSONObject(0);
        String link = "upi://pay?pa=" + app.getString("upi_id") + "&pn=" + app.getString("ac_holder_name").replace(" ", "%20")
                + "&tr=" + orderId + "&cu=INR";
        return amount == null ? link : link + "&am=" + amount.setScale(2, java.math.RoundingMode.HALF_UP).toPlainString();
    }

    public static String vpaOf(BackendState.Account account) {
        return account.mobile + "@standin";
    }

    /** The QR code of text as a Base64 PNG. */
    public static String qrPng(String text) throws Exception {
        return java.util.Base64.getEncoder().encodeToString(qrImage(text));
    }

    /** The QR code of text as a 256 x 256 PNG. */
    public static byte[] qrImage(String text) throws Exception {
        com.google.zxing.common.BitMatrix matrix = new com.google.zxing.qrcode.QRCodeWriter()
                .encode(text, com.google.zxing.BarcodeFormat.QR_CODE, 256, 256);
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(matrix.getWidth(), matrix.getHeight(),
                java.awt.image.BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < matrix.getHeight(); y++) {
            for (int x = 0; x < matrix.getWidth(); x++) {
                image.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xFFFFFF);
            }
        }
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        javax.imageio.ImageIO.write(image, "png", png);
        return png.toByteArray();
    }

    /**
     * A UPI payment the app reports: txn_status 1 credits the amount the payer's UPI app told paid
     * under that UTR (api/upi_notify), else it stays a pending deposit, as 2 does; 3 records a
     * failed one. CODE_25 when the UTR was reported before or the amount is wrong; CODE_24
     * without a second credit when the payment was credited on its notification.
     */
    public static String upiDeposit(Call call, Ledger ledger) throws Exception {
        BigDecimal amount = amount(call);
        String utr = call.param("utr_number").trim();
        if (amount == null)
            return StatusCodes2.CODE_25.toString();
        String status = call.param("txn_status");
        String paid;
        synchronized (ledger) {
            paid = ledger.paidUpi.get(utr);
            if (!utr.isEmpty()) {
                for (JSONObject transaction : call.state().transactions(call.account())) {
                    if (utr.equals(transaction.optString("utr_number")))
                        return StatusCodes2.CODE_25.toString();
                    // The payee's side told this payment already (api/upi_notify): it is credited once.
                    if (utr.equals(transaction.optString("reference")) && transaction.optBoolean("credit"))
                        return StatusCodes2.CODE_24.toString();
                }
            }
        }
        JSONObject details = new JSONObject().put("utr_number", utr).put("gateway", "UPI")
                .put("upi_txn_id", call.param("upi_txn_id")).put("remark", call.param("remark"));
        if (status.equals("1") && paid != null) {
            amount = new BigDecimal(paid);
            call.state().credit(call.account(), BackendState.MAIN, amount);
            call.state().record(call.account(), ADD_MONEY, amount, "SUCCESS", details.put("credit", true));
        } else {
            call.state().record(call.account(), ADD_MONEY, amount, status.equals("3") ? "FAILED" : "PENDING", details);
        }
        return StatusCodes2.CODE_24.toString();
    }

    public static String razorpayOrder(Call call, Ledger ledger) throws Exception {
        BigDecimal amount = amount(call);
        if (amount == null)
            return failure("Please enter a valid amount");
        Order order = ledger.order(call.account(), amount, "Razorpay", "order_standin");
        JSONObject reply = settings(call);
        reply.put("r_order_id", order.id);
        reply.put("payment_id", "PAY" + order.id.substring("order_standin".length()));
        return reply.toString();
    }

    /** Credits a paid order of the caller once; status "1", or "0" with the reason. */
    public static String credit(Call call, Ledger ledger, String orderId, boolean paid, String reference) throws Exception {
        Order order;
        synchronized (ledger) {
            order = ledger.orders.get(orderId);
        }
        if (order == null || order.account != call.account())
            return failure("Order not found");
        if (!paid)
            return failure("Payment failed");
        if (!markPaid(call.state(), ledger, order, reference))
            return failure("Payment already added");
        return new JSONObject().put("status", StatusCodes2.CODE_1.toString())
                .put("message", "Amount added successfully").toString();
    }

    /** A gateway's notification of an order (form fields): the status value paid credits it once. */
    public static String notified(Call call, Ledger ledger, String orderKey, String statusKey, String paid) throws Exception {
        Map<String, String> fields = form(call.body());
        Order order;
        synchronized (ledger) {
            order = ledger.orders.get(fields.getOrDefault(orderKey, ""));
        }
        if (order == null)
            return "UNKNOWN_ORDER";
        if (paid.equalsIgnoreCase(fields.getOrDefault(statusKey, "")))
            markPaid(call.state(), ledger, order, fields.getOrDefault("utr", fields.getOrDefault(orderKey, "")));
        return "OK";
    }

    /** False when the order was already paid. */
    public static boolean markPaid(BackendState state, Ledger ledger, Order order, String reference) throws Exception {
        synchronized (ledger) {
            if (order.paid)
                return false;
            order.paid = true;
        }
        state.credit(order.account, BackendState.MAIN, order.amount);
        state.record(order.account, ADD_MONEY, order.amount, "SUCCESS", new JSONObject().put("credit", true)
                .put("gateway", order.gateway).put("order_id", order.id).put("reference", reference)
                .put("remark", "Added via " + order.gateway));
        return true;
    }

    /** An application/x-www-form-urlencoded body as a map. */
    public static Map<String, String> form(String body) throws Exception {
        Map<String, String> fields = new HashMap<>();
        for (String pair : body.split("&")) {
            int at = pair.indexOf('=');
            if (at > 0)
                fields.put(java.net.URLDecoder.decode(pair.substring(0, at), "UTF-8"),
                        java.net.URLDecoder.decode(pair.substring(at + 1), "UTF-8"));
        }
        return fields;
    }
}
