/*
 * Stand-in for the app's backend (the one server behind com.fennotro.data.ApiUrls): the AEPS and
 * micro-ATM URLs (InstantPay and Teldevik AEPS, the AEPS wallet's transaction history
 * and receipts, the micro-ATM partner request) and the SOAP service of the prisavan AEPS module.
 * The customers' bank accounts behind Aadhaar numbers come from seed.json's "aeps_customers"; a
 * cash withdrawal debits that bank account, credits the retailer's AEPS wallet with the amount
 * and records an "AEPS" transaction that the history, the receipt and the wallet summary list.
 * InstantPay transactions need the day's AEPS login (AEPS_LOGIN), Teldevik cash withdrawals the
 * auth key of the day's merchant authentication (TELDEVIK_AEPS_MERCHANT_AUTH).
 */
package backend;

import com.fennotro.data.ApiUrls;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public final class AepsHandlers {
    public static final String AEPS = "AEPS";
    public static final String MATM = "MATM";
    /** The SOAP service of the prisavan module: com.prisavan.Util.SOAP_URL_AEPS. */
    public static final String SOAP_PATH = "AepsService.asmx";

    /** A customer's bank account reached through an Aadhaar number. */
    public static final class Customer {
        public final String aadhaar, accountNumber, bankName;
        public BigDecimal balance;
        public final JSONArray statement = new JSONArray();

        public Customer(String aadhaar, String accountNumber, String bankName, BigDecimal balance) {
            this.aadhaar = aadhaar;
            this.accountNumber = accountNumber;
            this.bankName = bankName;
            this.balance = balance;
        }
    }

    /** The AEPS state of one server: customers, the day's logins and auth keys, SOAP sessions. */
    public static final class Book {
        public final Map<String, Customer> customers = new HashMap<>();
        /** account id -> the day (yyyy-MM-dd) of its InstantPay AEPS login */
        public final Map<String, String> logins = new HashMap<>();
        /** account id -> Teldevik auth key of the day */
        public final Map<String, String> authKeys = new HashMap<>();
        /** SOAP session token -> account */
        public final Map<String, BackendState.Account> sessions = new HashMap<>();
        public int nextReference = 1;
        /** account id -> its AEPS wallet beneficiaries (AEPSBeneficiaries), as the list answers them */
        public final Map<String, List<JSONObject>> walletBeneficiaries = new HashMap<>();
        /** account id -> its Teldevik settlement beneficiaries */
        public final Map<String, List<JSONObject>> teldevikBeneficiaries = new HashMap<>();
        /** account id -> the settlement OTP sent last (InstantPay AEPSSettlement) */
        public final Map<String, String> settlementOtps = new HashMap<>();
        /** account id -> its Eko offline bank transfer requests */
        public final Map<String, List<JSONObject>> offlineTransfers = new HashMap<>();
        public int nextBeneficiary = 7001;
        /** accounts registered for AEPS settlement (MoneyTransferAEPS' settlement menu) */
        public final java.util.Set<String> settlementRegistered = new java.util.HashSet<>();

        public Book(BackendState state) throws Exception {
            JSONArray seeded = state.seedArray("aeps_customers");
            for (int i = 0; i < seeded.length(); i++) {
                JSONObject c = seeded.getJSONObject(i);
                customers.put(c.getString("aadhaar"), new Customer(c.getString("aadhaar"), c.getString("account_number"),
                        c.getString("bank_name"), new BigDecimal(c.getString("balance"))));
            }
            // A seed account with "aeps_login" has done the day's InstantPay AEPS login.
            for (BackendState.Account account : state.accounts())
                if (account.data.optString("aeps_login").equals("1"))
                    logins.put(account.id, today());
        }
    }

    /** One Book per state: a reset of the server (a new BackendState) starts a fresh Book. */
    public static final class Books {
        public final Map<BackendState, Book> books = new java.util.IdentityHashMap<>();

        public synchronized Book of(Call call) throws Exception {
            Book book = books.get(call.state());
            if (book == null) {
                book = new Book(call.state());
                books.put(call.state(), book);
            }
            return book;
        }
    }

    /** Records a transaction with the AEPS wallet's balance after it, for the AEPS wallet summary. */
    public static JSONObject record(BackendState state, BackendState.Account account, String service, BigDecimal amount,
                                    String status, JSONObject details) throws Exception {
        details.put("aeps_balance", state.balance(account, BackendState.AEPS).toPlainString());
        return state.record(account, service, amount, status, details);
    }

    public static String today() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    public static JSONObject reply(String status, String message) throws Exception {
        return new JSONObject().put("status", status).put("message", message);
    }

    /** The "1" (success) reply of a bank list: both the InstantPay/wallet shape and the Teldevik one. */
    public static JSONObject bankList(BackendState state) throws Exception {
        JSONArray banks = state.seedArray("banks");
        JSONArray data = new JSONArray();
        JSONArray banklist = new JSONArray();
        for (int i = 0; i < banks.length(); i++) {
            JSONObject bank = banks.getJSONObject(i);
            data.put(new JSONObject().put("bank_name", bank.getString("bank_name")).put("bank_iin", bank.getString("bank_iin"))
                    .put("branch_ifsc", bank.getString("ifsc")).put("bank_id", bank.getString("bank_id")));
            banklist.put(new JSONObject().put("id", bank.getString("bank_id")).put("bankName", bank.getString("bank_name"))
                    .put("iinno", bank.getString("bank_iin")).put("activeFlag", "1"));
        }
        return new JSONObject().put("status", "1").put("data", data).put("banklist", banklist);
    }

    public static String bankName(BackendState state, String iin) throws Exception {
        JSONArray banks = state.seedArray("banks");
        for (int i = 0; i < banks.length(); i++) {
            if (banks.getJSONObject(i).getString("bank_iin").equals(iin))
                return banks.getJSONObject(i).getString("bank_name");
        }
        return null;
    }

    /**
     * One AEPS transaction on a customer's account. service "1" balance enquiry, "2" cash
     * withdrawal, "3" mini statement, "4" Aadhaar pay (a payment from the account, same as a
     * withdrawal for the wallets). The reply carries the InstantPay and the Teldevik key names.
     */
    public static JSONObject transact(Book book, Call call, String service, String aadhaar, String iin, String pid,
                                      String amountText, String mobile) throws Exception {
        BackendState state = call.state();
        BackendState.Account account = call.account();
        Customer customer = book.customers.get(aadhaar);
        String bank = bankName(state, iin);
        if (bank == null)
            return reply("2", "Please select a valid bank");
        if (pid.isEmpty() || !(pid.contains("errCode=\"0\"") || call.param("errCode").equals("0")))
            return reply("2", "Fingerprint not captured, please capture again");
        if (customer == null || !customer.bankName.equalsIgnoreCase(bank))
            return reply("2", "Aadhaar number is not linked with " + bank);
        JSONObject data = new JSONObject();
        data.put("accountNumber", customer.accountNumber).put("account_no", customer.accountNumber);
        boolean debit = service.equals("2") || service.equals("4");
        BigDecimal amount = BigDecimal.ZERO;
        if (debit) {
            try {
                amount = new BigDecimal(amountText);
            } catch (Exception e) {
                return reply("2", "Please enter a valid amount");
            }
            if (amount.compareTo(BigDecimal.ZERO) <= 0)
                return reply("2", "Please enter a valid amount");
            if (amount.compareTo(customer.balance) > 0) {
                JSONObject failed = reply("2", "Insufficient balance in customer account");
                data.put("amount", amount.setScale(2, RoundingMode.HALF_UP).toPlainString());
                data.put("bankAccountBalance", customer.balance.toPlainString()).put("balanceamount", customer.balance.toPlainString());
                return failed.put("data", data);
            }
            customer.balance = customer.balance.subtract(amount);
            customer.statement.put(new JSONObject().put("date", new SimpleDateFormat("dd/MM").format(new Date()))
                    .put("txnType", "Dr").put("amount", amount.toPlainString()).put("narration", "AEPS CASH WITHDRAWAL"));
            state.credit(account, BackendState.AEPS, amount);
        }
        String rrn = String.format("%012d", book.nextReference++);
        String balance = customer.balance.setScale(2, RoundingMode.HALF_UP).toPlainString();
        data.put("bankAccountBalance", balance).put("balance", balance).put("balanceamount", balance);
        data.put("miniStatement", customer.statement).put("ministatement", customer.statement);
        JSONObject result = reply("1", debit ? "Transaction Successful" : "Request Successful");
        if (debit) {
            String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
            JSONObject details = new JSONObject()
                    .put("rrn", rrn).put("operator_id", rrn).put("bank_name", bank).put("created_at", now)
                    .put("surcharge", "0.00").put("commission", "0.00")
                    .put("description", service.equals("4") ? "Aadhaar Pay" : "Cash Withdrawal")
                    .put("operator_name", service.equals("4") ? "Aadhaar Pay" : "AEPS Cash Withdrawal")
                    .put("aadhaar_uid", aadhaar).put("account_balance", balance).put("mobile", mobile);
            JSONObject txn = record(state, account, AEPS, amount, "1", details);
            txn.put("id", txn.getString("txn_id")).put("api_txn_id", txn.getString("txn_id"));
            data.put("amount", amount.setScale(2, RoundingMode.HALF_UP).toPlainString());
            data.put("operatorId", rrn).put("opr_id", rrn).put("bankrrn", rrn);
            data.put("txn_id", txn.getString("txn_id")).put("clientrefno", txn.getString("txn_id"));
        }
        return result.put("data", data);
    }

    public static void register(BackendServer server) throws Exception {
        Books books = new Books();

        // AEPSLogin
        server.post(ApiUrls.AEPS_INSTRUCTIONS, call -> new JSONObject().put("instruction",
                "Complete the AEPS login once a day with your own fingerprint before AEPS transactions.").toString());
        // AEPSLogin: the day's InstantPay login with the retailer's own Aadhaar and fingerprint.
        server.post(ApiUrls.AEPS_LOGIN, call -> {
            if (call.param("aadhaar_uid").length() != 12)
                return reply("2", "Please enter a valid Aadhaar number").toString();
            if (!call.param("errCode").equals("0") || call.param("pidData").isEmpty())
                return reply("2", "Fingerprint not captured, please capture again").toString();
            books.of(call).logins.put(call.account().id, today());
            return reply("1", "AEPS login successful").toString();
        });
        // AEPSLogin, Teldevik path: registration and login with the raw PID XML.
        Handler teldevikLogin = call -> {
            if (!call.param("piddata").contains("errCode=\"0\""))
                return reply("2", "Fingerprint not captured, please capture again").toString();
            books.of(call).logins.put(call.account().id, today());
            return reply("1", "Merchant authenticated successfully").toString();
        };
        server.post(ApiUrls.TELDEVIK_AEPS_LOGIN, teldevikLogin);
        server.post(ApiUrls.TELDEVIK_AEPS_REGISTER, teldevikLogin);
        // AEPSLogin2FA: the day's merchant authentication; its auth_key opens TeldevikAEPSActivity.
        server.post(ApiUrls.TELDEVIK_AEPS_MERCHANT_AUTH, call -> {
            if (!call.param("piddata").contains("errCode=\"0\""))
                return reply("2", "Fingerprint not captured, please capture again").toString();
            String key = UUID.randomUUID().toString().replace("-", "");
            books.of(call).authKeys.put(call.account().id, today() + ":" + key);
            return reply("1", "Authentication successful").put("auth_key", key).toString();
        });

        // AEPSActivity (InstantPay banks) and TeldevikAEPSActivity (BANK_LIST_URL: "banklist").
        server.post(ApiUrls.AEPS_BANK_LIST, call -> bankList(call.state()).toString());
        server.post(ApiUrls.BANK_LIST_URL, call -> bankList(call.state()).toString());
        // BANK_LIST: an array, read by AEPSAddBeneficiary and AddBank (ResponseHandler mode 2: id,
        // name) and by EkoAddRecipient (mode 22: BankID, BANK_NAME, ShortCode and the flags).
        server.post(ApiUrls.BANK_LIST, call -> {
            JSONArray banks = call.state().seedArray("banks");
            JSONArray list = new JSONArray();
            for (int i = 0; i < banks.length(); i++) {
                JSONObject bank = banks.getJSONObject(i);
                list.put(new JSONObject().put("id", bank.getString("bank_id")).put("name", bank.getString("bank_name"))
                        .put("BankID", bank.getString("bank_id")).put("BANK_NAME", bank.getString("bank_name"))
                        .put("ShortCode", bank.getString("ifsc").substring(0, 4)).put("IMPS_Status", "1").put("NEFT_Status", "1")
                        .put("IsVerficationAvailable", "1"));
            }
            return list.toString();
        });

        // AEPSActivity (InstantPay: aadhaar_uid, bankiin, pidData fields) and TeldevikAEPSActivity
        // (aadhaar_number, bank, piddata XML, auth_key) share the path.
        server.post(ApiUrls.AEPS_TRANSACTION, call -> {
            String id = call.account().id;
            if (call.has("auth_key")) {
                // Teldevik asks for the day's merchant authentication (AEPSLogin2FA) before a cash
                // withdrawal only; the other services open without it.
                if (call.param("service").equals("2") && !(today() + ":" + call.param("auth_key")).equals(books.of(call).authKeys.get(id)))
                    return reply("2", "Please complete the daily authentication").put("login_status", "2").toString();
                return transact(books.of(call), call, call.param("service"), call.param("aadhaar_number"), call.param("bank"),
                        call.param("piddata"), call.param("amount"), call.param("customer_mobile")).toString();
            }
            if (!today().equals(books.of(call).logins.get(id)))
                return reply("2", "Please complete the AEPS login first").put("login_status", "2").toString();
            return transact(books.of(call), call, call.param("service"), call.param("aadhaar_uid"), call.param("bankiin"),
                    call.param("pidData"), call.param("amount"), call.param("mobile")).toString();
        });
        // TeldevikAEPSActivity: Aadhaar pay (no "service" field).
        server.post(ApiUrls.AADHAAR_PAY_URL, call -> {
            return transact(books.of(call), call, "4", call.param("aadhaar_number"), call.param("bank"), call.param("piddata"),
                    call.param("amount"), call.param("customer_mobile")).toString();
        });

        // Receipt of one AEPS transaction (PrintReceiptClickListener, ReceiptPrintListener): an array.
        server.post(ApiUrls.AEPS_RECEIPT, call -> {
            JSONArray array = new JSONArray();
            for (JSONObject txn : call.state().transactions(call.account(), AEPS)) {
                if (txn.getString("txn_id").equals(call.param("txn_id")))
                    array.put(txn);
            }
            return array.toString();
        });
        // AEPSTransactionHistory: the AEPS transactions, newest first, between from_date and to_date
        // (yyyy-MM-dd, empty for no bound), optionally the one of transaction_id.
        server.post(ApiUrls.AEPS_TRANSACTION_HISTORY, call -> {
            String from = reformat(call.param("from_date")), to = reformat(call.param("to_date"));
            JSONArray array = new JSONArray();
            for (JSONObject txn : call.state().transactions(call.account(), AEPS)) {
                String day = txn.getString("date").substring(0, 10);
                if (!call.param("transaction_id").isEmpty() && !txn.getString("txn_id").equals(call.param("transaction_id")))
                    continue;
                if ((from != null && day.compareTo(from) < 0) || (to != null && day.compareTo(to) > 0))
                    continue;
                array.put(txn);
            }
            return array.toString();
        });
        // AEPSTransactionHistory's status check of one transaction.
        server.post(ApiUrls.AEPS_TRANSACTION_STATUS, call -> {
            for (JSONObject txn : call.state().transactions(call.account(), AEPS)) {
                if (txn.getString("txn_id").equals(call.param("txn_id")) || txn.getString("txn_id").equals(call.param("id")))
                    return reply(txn.getString("status"), "Transaction " + (txn.getString("status").equals("1") ? "successful" : "pending")).toString();
            }
            return reply("2", "Transaction not found").toString();
        });

        // AEPSWalletSummary: the AEPS wallet's credits (withdrawals) and debits (payouts, settlements,
        // offline transfers) between from_date and to_date, newest first.
        server.post(ApiUrls.walletSummaryUrl, call -> {
            String from = reformat(call.param("from_date")), to = reformat(call.param("to_date"));
            JSONArray entries = new JSONArray();
            for (JSONObject txn : call.state().transactions(call.account())) {
                if (!txn.has("aeps_balance"))
                    continue;
                String day = txn.getString("date").substring(0, 10);
                if ((from != null && day.compareTo(from) < 0) || (to != null && day.compareTo(to) > 0))
                    continue;
                boolean credit = txn.getString("service").equals(AEPS);
                entries.put(new JSONObject().put("created_at", txn.getString("date"))
                        .put("credit_amount", credit ? txn.getString("amount") : "0")
                        .put("debit_amount", credit ? "0" : txn.getString("amount"))
                        .put("balance", txn.getString("aeps_balance"))
                        .put("transaction_type", txn.getString("service")));
            }
            return entries.toString();
        });

        // MATMActivity: the partner credentials the micro-ATM SDK (HostActivity) is started with.
        server.post(ApiUrls.MATM_REQUEST, call -> new JSONObject().put("partnerId", "PARTNER" + call.account().id)
                .put("jwt", UUID.randomUUID().toString()).put("customer_display_id", call.account().displayId).toString());
        // What the micro-ATM provider tells of each transaction at the card reader (the device
        // stand-in HostActivity): recorded as "MATM" for the merchant (its display id), a paid
        // withdrawal credited to its AEPS wallet.
        server.raw(ApiUrls.BASE_URL + "api/matm_notify", call -> {
            Map<String, String> fields = WalletHandlers.form(call.body());
            BackendState.Account account = null;
            for (BackendState.Account each : call.state().accounts())
                if (each.displayId.equals(fields.get("merchantCode")))
                    account = each;
            if (account == null)
                return "UNKNOWN_MERCHANT";
            boolean paid = "SUCCESS".equals(fields.get("status"));
            BigDecimal amount = new BigDecimal(fields.getOrDefault("amount", "0"));
            if (paid && "CW".equals(fields.get("transactionType")))
                call.state().credit(account, BackendState.AEPS, amount);
            record(call.state(), account, MATM, amount, paid ? "1" : "2", new JSONObject().put("bank_name", fields.get("bankName"))
                    .put("rrn", fields.get("bankRrn")).put("card_number", fields.get("cardNumber")).put("card_type", fields.get("cardType"))
                    .put("api_txn_type", "MATM " + fields.get("transactionType")).put("api_txn_id", fields.get("referenceNumber"))
                    .put("description", paid ? "Transaction Successful" : "Transaction Failed").put("operator_name", "Micro ATM"));
            return "OK";
        });
        // ApiUrls.ERROR_URL is the upload URL itself (TeldevikUploadErrorListener names it in its log).
        // MATMTransactionHistory: the micro-ATM transactions (recorded as "MATM" with the card's
        // bank_name, rrn, card_number, card_type, api_txn_type, description, operator_name), each
        // with its date as created_at.
        server.post(ApiUrls.MATM_TRANSACTION_HISTORY, call -> {
            JSONArray array = new JSONArray();
            for (JSONObject txn : call.state().transactions(call.account(), MATM))
                array.put(new JSONObject(txn.toString()).put("created_at", txn.optString("created_at", txn.getString("date"))));
            return array.toString();
        });

        // AEPSBeneficiaries, AEPSAddBeneficiary: the AEPS wallet's bank accounts for fund transfer.
        server.post(ApiUrls.AEPS_BENEFICIARIES, call -> {
            JSONArray list = new JSONArray();
            for (JSONObject b : books.of(call).walletBeneficiaries.getOrDefault(call.account().id, new ArrayList<>()))
                list.put(b);
            return reply("1", list.length() + " beneficiaries").put("message", list).toString();
        });
        Handler saveBeneficiary = call -> {
            String account = call.param("account_number"), name = call.param("bene_name");
            if (account.isEmpty() || name.isEmpty())
                return "2";
            List<JSONObject> list = books.of(call).walletBeneficiaries.computeIfAbsent(call.account().id, k -> new ArrayList<>());
            JSONObject beneficiary = null;
            for (JSONObject b : list) {
                if (b.getString("BeneficiaryCode").equals(call.param("id")))
                    beneficiary = b;
            }
            if (beneficiary == null) {
                if (call.has("id"))
                    return reply("2", "Beneficiary not found").toString();
                beneficiary = new JSONObject().put("BeneficiaryCode", String.valueOf(books.of(call).nextBeneficiary++));
                list.add(beneficiary);
            }
            beneficiary.put("BeneficiaryName", name).put("AccountNumber", account).put("IFSC", call.param("ifsc"))
                    .put("Bankname", call.param("bank_name"));
            return "1";
        };
        server.post(ApiUrls.ADD_AEPS_BENEFICIARY, saveBeneficiary);
        server.post(ApiUrls.UPDATE_AEPS_BENEFICIARY, saveBeneficiary);
        server.post(ApiUrls.AEPS_DELETE_BENEFICIARY, call -> {
            List<JSONObject> list = books.of(call).walletBeneficiaries.getOrDefault(call.account().id, new ArrayList<>());
            for (JSONObject b : list) {
                if (b.getString("BeneficiaryCode").equals(call.param("id"))) {
                    list.remove(b);
                    return reply("1", "Beneficiary deleted").toString();
                }
            }
            return reply("2", "Beneficiary not found").toString();
        });
        // AEPSAddBeneficiary: account verification gives the holder's name (of a seed beneficiary's
        // account, else of the customer account behind it), for a fee of 3.00 from the AEPS wallet.
        server.post(ApiUrls.VERIFY_ACCOUNT, call -> {
            String account = call.param("account_number");
            if (account.length() < 9)
                return reply("2", "Please enter a valid account number").toString();
            if (!call.state().debit(call.account(), BackendState.AEPS, new BigDecimal("3.00")))
                return reply("2", "Insufficient balance for account verification").toString();
            String holder = call.account().firstName + " " + call.account().lastName;
            JSONArray seeded = call.state().seedArray("beneficiaries");
            for (int i = 0; i < seeded.length(); i++) {
                JSONObject b = seeded.getJSONObject(i);
                if (account.equals(b.optString("account_number")) || account.equals(b.optString("account")))
                    holder = b.optString("name", b.optString("bene_name", holder));
            }
            return reply("1", "Account verified").put("data", new JSONObject().put("bene_name", holder)
                    .put("account_number", account).put("ifsc", call.param("ifsc_code"))).toString();
        });
        // AEPSFundTransfer: the AEPS wallet pays out to a saved beneficiary's bank account.
        server.post(ApiUrls.AEPS_FUND_TRANSFER, call -> {
            BigDecimal amount;
            try {
                amount = new BigDecimal(call.param("amount"));
            } catch (Exception e) {
                return reply("2", "Please enter a valid amount").toString();
            }
            if (amount.compareTo(BigDecimal.ZERO) <= 0)
                return reply("2", "Please enter a valid amount").toString();
            if (!call.state().debit(call.account(), BackendState.AEPS, amount))
                return reply("2", "Insufficient AEPS wallet balance").toString();
            record(call.state(), call.account(), "AEPS Payout", amount, "1", new JSONObject()
                    .put("bene_name", call.param("bene_name")).put("account_number", call.param("account_number"))
                    .put("ifsc", call.param("ifsc")).put("bank_name", call.param("bank_name")).put("mode", call.param("mode")));
            return reply("1", "Fund transfer successful").toString();
        });
        // SettlementTransfer: AEPS wallet to the recharge (main) wallet, transfer_type 1; type 2 is
        // the DMT wallet, which is the AEPS wallet itself here, so only the balance is checked.
        server.post(ApiUrls.settlementTransferUrl, call -> {
            BigDecimal amount;
            try {
                amount = new BigDecimal(call.param("amount"));
            } catch (Exception e) {
                return reply("2", "Please enter a valid amount").toString();
            }
            BackendState.Account account = call.account();
            if (amount.compareTo(BigDecimal.ZERO) <= 0 || call.state().balance(account, BackendState.AEPS).compareTo(amount) < 0)
                return reply("2", "Insufficient AEPS wallet balance").toString();
            JSONObject details = new JSONObject().put("transfer_type", call.param("transfer_type"));
            if (call.param("transfer_type").equals("1")) {
                call.state().debit(account, BackendState.AEPS, amount);
                call.state().credit(account, BackendState.MAIN, amount);
                // A debit of the AEPS wallet: listed by the AEPS wallet summary.
                record(call.state(), account, "AEPS Settlement", amount, "1", details);
            } else
                call.state().record(account, "AEPS Settlement", amount, "1", details);
            return reply("1", "Amount transferred successfully").toString();
        });

        // AEPSSettlement (InstantPay): whether an OTP is needed, the OTP, and the settlement itself.
        server.post(ApiUrls.aepsOtpAuth, call -> new JSONObject().put("aeps_otp_auth", "1").toString());
        server.post(ApiUrls.aepsSettlementOtp, call -> {
            String otp = String.format("%06d", new java.security.SecureRandom().nextInt(1000000));
            books.of(call).settlementOtps.put(call.account().id, otp);
            call.state().otps.put("aeps:" + call.account().mobile, otp);
            return reply("1", "OTP sent to your registered mobile number").toString();
        });
        server.post(ApiUrls.aepsSettlement, call -> {
            if (!call.param("otp").equals(books.of(call).settlementOtps.get(call.account().id)))
                return reply("2", "Invalid OTP").toString();
            BigDecimal amount;
            try {
                amount = new BigDecimal(call.param("amount"));
            } catch (Exception e) {
                return reply("2", "Please enter a valid amount").toString();
            }
            if (amount.compareTo(BigDecimal.ZERO) <= 0 || !call.state().debit(call.account(), BackendState.AEPS, amount))
                return reply("2", "Insufficient AEPS wallet balance").toString();
            books.of(call).settlementOtps.remove(call.account().id);
            record(call.state(), call.account(), "AEPS Settlement", amount, "1", new JSONObject()
                    .put("account_number", call.param("credit_account")).put("ifsc", call.param("ifsc_code"))
                    .put("bene_name", call.param("bene_name")).put("txn_mode", call.param("txn_mode")));
            return reply("1", "Settlement successful").toString();
        });

        // Teldevik settlement beneficiaries, their banks, documents and the settlement.
        server.post(ApiUrls.TELDEVIK_AEPS_BENEFICIARIES, call -> {
            JSONArray list = new JSONArray();
            for (JSONObject b : books.of(call).teldevikBeneficiaries.getOrDefault(call.account().id, new ArrayList<>()))
                list.put(b);
            return reply("1", list.length() + " beneficiaries").put("data", list).toString();
        });
        server.post(ApiUrls.TELDEVIK_AEPS_BANK_LIST, call -> {
            JSONArray banks = call.state().seedArray("banks");
            JSONArray list = new JSONArray();
            for (int i = 0; i < banks.length(); i++)
                list.put(new JSONObject().put("BANKID", banks.getJSONObject(i).getString("bank_id"))
                        .put("BANKNAME", banks.getJSONObject(i).getString("bank_name")));
            return list.toString();
        });
        server.post(ApiUrls.TELDEVIK_AEPS_ADD_BENEFICIARY, call -> {
            String bank = null;
            JSONArray banks = call.state().seedArray("banks");
            for (int i = 0; i < banks.length(); i++) {
                if (banks.getJSONObject(i).getString("bank_id").equals(call.param("bank_id")))
                    bank = banks.getJSONObject(i).getString("bank_name");
            }
            if (bank == null)
                return reply("2", "Please select a valid bank").toString();
            if (call.param("account_number").length() < 9 || call.param("ifsc").length() != 11 || call.param("bene_name").isEmpty())
                return reply("2", "Please enter valid account details").toString();
            // Status "0": documents are still to be uploaded before the beneficiary can be used.
            books.of(call).teldevikBeneficiaries.computeIfAbsent(call.account().id, k -> new ArrayList<>()).add(new JSONObject()
                    .put("beneid", String.valueOf(books.of(call).nextBeneficiary++)).put("bankname", bank)
                    .put("account", call.param("account_number")).put("ifsc", call.param("ifsc"))
                    .put("name", call.param("bene_name")).put("account_type", "PRIMARY").put("verified", "0")
                    .put("status", "0").put("merchantcode", call.account().displayId));
            return reply("1", "Beneficiary added successfully").toString();
        });
        // TeldevikAEPSUploadDocuments: multipart "data" (encrypted JSON with bene_id) and the files.
        server.raw(ApiUrls.TELDEVIK_AEPS_UPLOAD_DOCUMENTS_URL, call -> {
            JSONObject data = new JSONObject(Protocol.decrypt(call.param("data")));
            BackendState.Account account = call.state().accountById(data.optString("customer_id"));
            if (account == null || !account.password.equals(data.optString("password")))
                return Protocol.encrypt(String.valueOf(com.fennotro.data.StatusCodes2.INVALID_PASSWORD));
            if (!call.files.containsKey("passbook_file") || !(call.files.containsKey("pan_file")
                    || (call.files.containsKey("front_image") && call.files.containsKey("back_image"))))
                return Protocol.encrypt(reply("2", "Please upload all documents").toString());
            for (JSONObject b : books.of(call).teldevikBeneficiaries.getOrDefault(account.id, new ArrayList<>())) {
                if (b.getString("beneid").equals(data.optString("bene_id"))) {
                    b.put("status", "1").put("verified", "1");
                    return Protocol.encrypt(reply("1", "Documents uploaded successfully").toString());
                }
            }
            return Protocol.encrypt(reply("2", "Beneficiary not found").toString());
        });
        server.post(ApiUrls.TELDEVIK_AEPS_SETTLEMENT, call -> {
            JSONObject beneficiary = null;
            for (JSONObject b : books.of(call).teldevikBeneficiaries.getOrDefault(call.account().id, new ArrayList<>())) {
                if (b.getString("beneid").equals(call.param("beneid")))
                    beneficiary = b;
            }
            if (beneficiary == null || !beneficiary.getString("status").equals("1"))
                return reply("2", "Beneficiary is not approved").toString();
            BigDecimal amount;
            try {
                amount = new BigDecimal(call.param("amount"));
            } catch (Exception e) {
                return reply("2", "Please enter a valid amount").toString();
            }
            if (amount.compareTo(BigDecimal.ZERO) <= 0 || !call.state().debit(call.account(), BackendState.AEPS, amount))
                return reply("2", "Insufficient AEPS wallet balance").toString();
            record(call.state(), call.account(), "AEPS Settlement", amount, "1", new JSONObject()
                    .put("account_number", beneficiary.getString("account")).put("ifsc", beneficiary.getString("ifsc"))
                    .put("bene_name", beneficiary.getString("name")));
            return reply("1", "Settlement successful").toString();
        });

        // EkoAEPSAddBeneficiary: Eko's bank list (mode 22 of ResponseHandler).
        server.post(ApiUrls.EKO_BANK_LIST, call -> {
            JSONArray banks = call.state().seedArray("banks");
            JSONArray list = new JSONArray();
            for (int i = 0; i < banks.length(); i++) {
                JSONObject bank = banks.getJSONObject(i);
                list.put(new JSONObject().put("BankID", bank.getString("bank_id")).put("BANK_NAME", bank.getString("bank_name"))
                        .put("ShortCode", bank.getString("ifsc").substring(0, 4)).put("IMPS_Status", "1").put("NEFT_Status", "1")
                        .put("IsVerficationAvailable", "1"));
            }
            return list.toString();
        });

        // EkoAEPSAddBeneficiary posts to the DMT screens' ADD_BENEFICIARY path with "BankID": such a
        // call adds an AEPS wallet beneficiary (listed by AEPSBeneficiaries); other calls go on to
        // the handler registered for the path by the DMT part.
        BackendServer.Route earlier = server.routes.get(java.net.URI.create(ApiUrls.ADD_BENEFICIARY).getPath());
        Handler ekoAdd = call -> {
            if (!call.has("BankID"))
                return earlier == null ? reply("2", "Beneficiary could not be added").toString() : earlier.handler.handle(call);
            JSONObject bank = null;
            JSONArray banks = call.state().seedArray("banks");
            for (int i = 0; i < banks.length(); i++) {
                if (banks.getJSONObject(i).getString("bank_id").equals(call.param("BankID")))
                    bank = banks.getJSONObject(i);
            }
            if (bank == null || call.param("account_number").length() < 9 || call.param("ifsc").length() != 11)
                return reply("2", "Please enter valid account details").toString();
            books.of(call).walletBeneficiaries.computeIfAbsent(call.account().id, k -> new ArrayList<>()).add(new JSONObject()
                    .put("BeneficiaryCode", String.valueOf(books.of(call).nextBeneficiary++))
                    .put("BeneficiaryName", call.account().firstName + " " + call.account().lastName)
                    .put("AccountNumber", call.param("account_number")).put("IFSC", call.param("ifsc"))
                    .put("Bankname", bank.getString("bank_name")));
            return reply("1", "Beneficiary added successfully").toString();
        };
        server.route(ApiUrls.ADD_BENEFICIARY, earlier == null ? BackendServer.Kind.SESSION : earlier.kind, ekoAdd);

        // Eko: the offline transfer banks are the caller's own bank accounts, saved through AddBank
        // (ADD_BANK, OtherHandlers' "customer_banks"); a transfer request (debits the AEPS wallet,
        // PROCESSING until the company approves it) and the report of the requests between two dates.
        server.post(ApiUrls.OFFLINE_BANK_LIST, call -> {
            JSONArray banks = OtherHandlers.banks(call.account());
            JSONArray list = new JSONArray();
            for (int i = 0; i < banks.length(); i++)
                list.put(new JSONObject().put("id", banks.getJSONObject(i).getString("id"))
                        .put("name", banks.getJSONObject(i).getString("name")));
            return list.toString();
        });
        server.post(ApiUrls.OFFLINE_BANK_TRANSFER, call -> {
            JSONObject bank = null;
            JSONArray banks = OtherHandlers.banks(call.account());
            for (int i = 0; i < banks.length(); i++) {
                if (banks.getJSONObject(i).getString("id").equals(call.param("bank_id")))
                    bank = banks.getJSONObject(i);
            }
            if (bank == null)
                return reply("2", "Please select a valid bank").toString();
            BigDecimal amount;
            try {
                amount = new BigDecimal(call.param("amount"));
            } catch (Exception e) {
                return reply("2", "Please enter a valid amount").toString();
            }
            if (amount.compareTo(BigDecimal.ZERO) <= 0 || !call.state().debit(call.account(), BackendState.AEPS, amount))
                return reply("2", "Insufficient AEPS wallet balance").toString();
            JSONObject txn = record(call.state(), call.account(), "Offline Bank Transfer", amount,
                    com.fennotro.data.ApprovalStatus.PROCESSING.toString(), new JSONObject()
                    .put("name", bank.getString("name")).put("ifsc", bank.getString("ifsc"))
                    .put("account_number", bank.getString("account_number")).put("ac_holder_name", bank.getString("ac_holder_name")));
            txn.put("created_at", txn.getString("date"));
            books.of(call).offlineTransfers.computeIfAbsent(call.account().id, k -> new ArrayList<>()).add(0, txn);
            return reply("1", "Transfer request submitted").toString();
        });
        server.post(ApiUrls.OFFLINE_BANK_TRANSFER_REPORT, call -> {
            String from = reformat(call.param("from_date")), to = reformat(call.param("to_date"));
            JSONArray list = new JSONArray();
            for (JSONObject txn : books.of(call).offlineTransfers.getOrDefault(call.account().id, new ArrayList<>())) {
                String day = txn.getString("created_at").substring(0, 10);
                if ((from == null || day.compareTo(from) >= 0) && (to == null || day.compareTo(to) <= 0))
                    list.put(txn);
            }
            return list.toString();
        });

        // The MoneyTransferAEPS* menus: sliders, wallet balances and whether today's AEPS login is done.
        Handler dashboard = call -> {
            BackendState.Account account = call.account();
            JSONArray slider = new JSONArray();
            JSONArray banners = call.state().seedArray("banners");
            for (int i = 0; i < banners.length(); i++)
                slider.put(new JSONObject().put("slider_image", banners.getJSONObject(i).getString("slider_image")));
            return new JSONObject().put("slider", slider)
                    .put("main_balance", account.main.toPlainString()).put("dmt_balance", account.aeps.toPlainString())
                    .put("aeps_balance", account.aeps.toPlainString())
                    .put("aeps_login_status", today().equals(books.of(call).logins.get(account.id)) ? "1" : "0")
                    .put("aeps_registration", books.of(call).settlementRegistered.contains(account.id) ? "1" : "0").toString();
        };
        server.post(ApiUrls.MONEY_TRANSFER_DASHBOARD, dashboard);
        server.post(ApiUrls.BANKING_DETAILS, dashboard);
        // MoneyTransferAEPS' settlement: "1" for a registered account (the settlement menu opens),
        // else "0" (the registration dialog), and the registration itself.
        server.post(ApiUrls.MATM_2FA_MOBILE_REQUEST, call -> books.of(call).settlementRegistered.contains(call.account().id) ? "1" : "0");
        server.post(ApiUrls.AEPS_REGISTER_URL, call -> {
            if (!call.param("mobile_number").equals(call.account().mobile))
                return reply("2", "Mobile number does not match the account").toString();
            books.of(call).settlementRegistered.add(call.account().id);
            return reply("1", "Registered for settlement").toString();
        });
        // The AEPS SDK launches: the prisavan module (merchant and its Authcode/Mpin, "1" when the
        // merchant is not active for AEPS), the Eko SDK (mode 3) and the Teldevik onboarding
        // partner credentials (AEPS_NEW_URL, LOCATION_URL: mode 24, as MATM_REQUEST).
        server.post(ApiUrls.AEPS_URL, call -> {
            BackendState.Account account = call.account();
            if (!account.data.optString("aeps_status", "0").equals("1"))
                return "1";
            return new JSONObject().put("merchant", new JSONObject().put("mobile", account.mobile)
                    .put("customer_display_id", account.displayId))
                    .put("config", new JSONObject().put("Authcode", "AUTH" + account.id).put("Mpin", account.pin)).toString();
        });
        server.post(ApiUrls.AEPS2_URL, call -> {
            BackendState.Account account = call.account();
            return new JSONObject().put("merchant", new JSONObject().put("usercode", account.displayId))
                    .put("secret_keys", new JSONObject().put("secret_key", UUID.randomUUID().toString())
                            .put("timestamp", String.valueOf(System.currentTimeMillis())))
                    .put("config", new JSONObject().put("developer_key", "DEV" + account.id).put("initiator_id", account.mobile)
                            .put("callback", ApiUrls.BASE_URL + "api/eko_callback").put("Logo", "")).toString();
        });
        Handler partner = call -> new JSONObject().put("partnerId", "PARTNER" + call.account().id)
                .put("jwt", UUID.randomUUID().toString()).put("customer_display_id", call.account().displayId).toString();
        server.post(ApiUrls.AEPS_NEW_URL, partner);
        server.post(ApiUrls.LOCATION_URL, partner);

        // The prisavan module's SOAP service (CallWebService): GenerateSdkSessionID, AepsBankMaster,
        // DoAepsTxn. Each answers <Method>Result holding JSON text.
        server.raw(ApiUrls.BASE_URL + SOAP_PATH, call -> {
            String body = call.body();
            Matcher first = Pattern.compile("<(?:\\w+:)?Body[^>]*>\\s*<(?:\\w+:)?(\\w+)").matcher(body);
            String name = first.find() ? first.group(1) : "";
            String result;
            if (name.equals("GenerateSdkSessionID")) {
                BackendState.Account account = call.state().account(element(body, "Merchantid", ""));
                if (account == null || !account.active)
                    result = soapReply(0, "Invalid merchant", null);
                else {
                    String token = UUID.randomUUID().toString().replace("-", "");
                    books.of(call).sessions.put(token, account);
                    result = new JSONArray().put(new JSONObject().put("Status", 1).put("errormessage", "").put("Token", token)).toString();
                }
            } else if (name.equals("AepsBankMaster")) {
                if (!books.of(call).sessions.containsKey(element(body, "_Token", "")))
                    result = soapReply(0, "Session expired", null);
                else {
                    JSONArray banks = call.state().seedArray("banks");
                    JSONArray details = new JSONArray();
                    for (int i = 0; i < banks.length(); i++)
                        details.put(new JSONObject().put("bankName", banks.getJSONObject(i).getString("bank_name"))
                                .put("bankCode", banks.getJSONObject(i).getString("bank_iin"))
                                .put("balance", "False").put("mini", "False").put("cash", "False"));
                    result = soapReply(1, "", details);
                }
            } else if (name.equals("DoAepsTxn")) {
                BackendState.Account account = books.of(call).sessions.get(element(body, "_Token", ""));
                if (account == null)
                    return envelope(name, new JSONObject().put("Status", 0).put("errormessage", "Session expired")
                            .put("ExtraDetails", new JSONArray()).toString());
                return envelope(name, doAepsTxn(books.of(call), call.state(), account, body).toString());
            } else {
                result = soapReply(0, "Unknown method", null);
            }
            return envelope(name, result);
        });
    }

    /** DoAepsTxn: a cash withdrawal by Aadhaar number, bank code (IIN) and the captured PID. */
    public static JSONObject doAepsTxn(Book book, BackendState state, BackendState.Account account, String body) throws Exception {
        String aadhaar = element(body, "_Aadharno", "");
        String bankCode = element(body, "_bankid", "");
        String pid = new String(java.util.Base64.getDecoder().decode(element(body, "_piddata", "")), "UTF-8");
        Customer customer = book.customers.get(aadhaar);
        String bank = bankName(state, bankCode);
        JSONObject extra = new JSONObject().put("RequestId", element(body, "_requestid", "")).put("Mobile", element(body, "_mobileno", ""))
                .put("Userid", account.displayId).put("Amount", element(body, "_amount", "0"));
        JSONObject reply = new JSONObject();
        BigDecimal amount;
        try {
            amount = new BigDecimal(element(body, "_amount", ""));
        } catch (Exception e) {
            amount = BigDecimal.ZERO;
        }
        if (!pid.contains("errCode=\"0\"") || bank == null || customer == null || !customer.bankName.equalsIgnoreCase(bank)
                || amount.compareTo(BigDecimal.ZERO) <= 0 || amount.compareTo(customer.balance) > 0) {
            String message = !pid.contains("errCode=\"0\"") ? "Biometric data invalid"
                    : customer == null || bank == null || !customer.bankName.equalsIgnoreCase(bank) ? "Aadhaar number is not linked with the bank"
                    : "Insufficient balance in customer account";
            extra.put("OprefID", "").put("Balance", customer == null ? "0.00" : customer.balance.toPlainString());
            return reply.put("Status", 2).put("errormessage", message).put("ExtraDetails", new JSONArray().put(extra));
        }
        customer.balance = customer.balance.subtract(amount);
        state.credit(account, BackendState.AEPS, amount);
        String rrn = String.format("%012d", book.nextReference++);
        JSONObject txn = record(state, account, AEPS, amount, "1", new JSONObject().put("rrn", rrn).put("operator_id", rrn)
                .put("bank_name", bank).put("aadhaar_uid", aadhaar).put("description", "Cash Withdrawal")
                .put("operator_name", "AEPS Cash Withdrawal").put("surcharge", "0.00").put("commission", "0.00")
                .put("created_at", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()))
                .put("account_balance", customer.balance.setScale(2, RoundingMode.HALF_UP).toPlainString())
                .put("mobile", element(body, "_mobileno", "")));
        txn.put("id", txn.getString("txn_id")).put("api_txn_id", txn.getString("txn_id"));
        extra.put("OprefID", rrn).put("Balance", customer.balance.setScale(2, RoundingMode.HALF_UP).toPlainString());
        return reply.put("Status", 1).put("errormessage", "Transaction Successful " + txn.getString("txn_id"))
                .put("ExtraDetails", new JSONArray().put(extra));
    }

    /** A report date as the screens send it (dd/MM/yyyy or yyyy-MM-dd) as yyyy-MM-dd, null if empty. */
    public static String reformat(String date) {
        if (date.isEmpty())
            return null;
        try {
            return new SimpleDateFormat("yyyy-MM-dd").format(new SimpleDateFormat(date.contains("/") ? "dd/MM/yyyy" : "yyyy-MM-dd").parse(date));
        } catch (Exception e) {
            return null;
        }
    }

    public static String soapReply(int status, String message, JSONArray details) throws Exception {
        JSONObject object = new JSONObject().put("Status", status).put("errormessage", message);
        if (details != null)
            object.put("BankDetails", details);
        return new JSONArray().put(object).toString();
    }

    /** The text of the first element of that name (any namespace prefix), or the fallback. */
    public static String element(String xml, String name, String fallback) {
        Matcher m = Pattern.compile("<(?:\\w+:)?" + Pattern.quote(name.replaceAll(".*:", "")) + "(?:\\s[^>]*)?>(.*?)</(?:\\w+:)?"
                + Pattern.quote(name.replaceAll(".*:", "")) + ">", Pattern.DOTALL).matcher(xml);
        if (!m.find())
            return fallback;
        return m.group(1).replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&amp;", "&");
    }

    public static String envelope(String method, String result) {
        String text = result.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body><"
                + method + "Response xmlns=\"http://tempuri.org/\"><" + method + "Result>" + text + "</" + method + "Result></" + method
                + "Response></soap:Body></soap:Envelope>";
    }
}
