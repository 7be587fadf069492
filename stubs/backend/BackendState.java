/*
 * Stand-in for the app's backend (the one server behind com.fennotro.data.ApiUrls): its state, in
 * memory, seeded from stubs/backend/seed.json. Accounts with their wallets, the transactions that
 * debits and credits leave for the reports, the push messages for each account's device, and the
 * seed's other sections (operators, circles,
 * plans, banks, beneficiaries, notifications, banners, services, ...) as each part reads them.
 */
package backend;

import java.io.File;
import java.io.InputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class BackendState {
    public static final String MAIN = "main";
    public static final String AEPS = "aeps";

    /** One account of seed.json's "accounts". */
    public static final class Account {
        public String id, displayId, mobile, password, pin, firstName, lastName, email, type;
        public boolean active;
        /** The session token (the login reply's "token", sent back as comman_token). */
        public String token = "";
        public String firebaseToken = "";
        public BigDecimal main, aeps;
        /** The whole seed entry, for the fields a part reads beyond those above. */
        public JSONObject data;
    }

    public final JSONObject seed;
    public final List<Account> accounts = new ArrayList<>();
    public final List<JSONObject> transactions = new ArrayList<>();
    /** Push messages (FCM data: title, body, ...) not yet delivered to each account's device, by customer_id. */
    public final Map<String, List<JSONObject>> pushes = new HashMap<>();
    /** OTPs sent, by mobile number or e-mail. */
    public final Map<String, String> otps = new HashMap<>();
    /** Uploaded files (profile and e-KYC documents) by the name the replies give them. */
    public final Map<String, byte[]> uploads = new HashMap<>();
    public int nextTransaction = 1001;

    public BackendState(JSONObject seed) throws JSONException {
        this.seed = seed;
        JSONArray list = seed.getJSONArray("accounts");
        for (int i = 0; i < list.length(); i++) {
            JSONObject entry = list.getJSONObject(i);
            Account account = new Account();
            account.id = entry.getString("customer_id");
            account.displayId = entry.getString("customer_display_id");
            account.mobile = entry.getString("mobile");
            account.password = entry.getString("password");
            account.pin = entry.getString("pin");
            account.firstName = entry.getString("first_name");
            account.lastName = entry.getString("last_name");
            account.email = entry.optString("email", "");
            account.type = entry.getString("customer_type");
            account.active = entry.optBoolean("active", true);
            account.main = new BigDecimal(entry.getString("main_balance"));
            account.aeps = new BigDecimal(entry.getString("aeps_balance"));
            account.data = entry;
            accounts.add(account);
            // The seed's notifications for the account's type are waiting for its device.
            JSONArray notifications = seed.optJSONArray("notifications");
            for (int j = 0; notifications != null && j < notifications.length(); j++) {
                JSONObject notification = notifications.getJSONObject(j);
                if (notification.optString("customer_type", account.type).equals(account.type))
                    push(account, new JSONObject().put("title", notification.optString("title"))
                            .put("body", notification.optString("html_code")));
            }
        }
    }

    /** The device of the app in this JVM (the messaging stand-in sets it), told when messages wait for it. */
    public static volatile Runnable devices;

    /** Holds a push message for the account's device until the device fetches it. */
    public synchronized void push(Account account, JSONObject data) {
        pushes.computeIfAbsent(account.id, id -> new ArrayList<>()).add(data);
        tell(account);
    }

    /** Tells the device of the account's registered token, if any, that messages wait for it. */
    public void tell(Account account) {
        if (devices != null && !account.firebaseToken.isEmpty() && pushes.containsKey(account.id))
            devices.run();
    }

    /**
     * Reads the seed file: the path of the system property backend.seed, else
     * stubs/backend/seed.json under the working folder, else backend/seed.json on the class path.
     */
    public static BackendState load() throws Exception {
        String path = System.getProperty("backend.seed", "stubs/backend/seed.json");
        String text;
        File file = new File(path);
        if (file.isFile()) {
            text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } else {
            InputStream in = BackendState.class.getResourceAsStream("/backend/seed.json");
            if (in == null)
                throw new IllegalStateException("seed file not found: " + file.getAbsolutePath());
            text = Protocol.readAll(in);
        }
        return new BackendState(new JSONObject(text));
    }

    public synchronized Account account(String mobile) {
        for (Account account : accounts)
            if (account.mobile.equals(mobile))
                return account;
        return null;
    }

    public synchronized Account accountById(String customerId) {
        for (Account account : accounts)
            if (account.id.equals(customerId))
                return account;
        return null;
    }

    public synchronized Account accountByEmail(String email) {
        for (Account account : accounts)
            if (!account.email.isEmpty() && account.email.equalsIgnoreCase(email))
                return account;
        return null;
    }

    public synchronized List<Account> accounts() {
        return new ArrayList<>(accounts);
    }

    public synchronized BigDecimal balance(Account account, String wallet) {
        return AEPS.equals(wallet) ? account.aeps : account.main;
    }

    /** Takes amount from the wallet; false, and nothing changes, when the balance is short. */
    public synchronized boolean debit(Account account, String wallet, BigDecimal amount) {
        BigDecimal balance = balance(account, wallet);
        if (amount.signum() < 0 || balance.compareTo(amount) < 0)
            return false;
        set(account, wallet, balance.subtract(amount));
        return true;
    }

    public synchronized void credit(Account account, String wallet, BigDecimal amount) {
        set(account, wallet, balance(account, wallet).add(amount));
    }

    private void set(Account account, String wallet, BigDecimal balance) {
        if (AEPS.equals(wallet))
            account.aeps = balance;
        else
            account.main = balance;
    }

    /**
     * Records a transaction for the reports: txn_id, customer_id, service, amount, status, date
     * ("yyyy-MM-dd HH:mm:ss"), balance (main wallet after it), then the keys of details.
     */
    public synchronized JSONObject record(Account account, String service, BigDecimal amount, String status, JSONObject details) throws JSONException {
        JSONObject transaction = new JSONObject();
        transaction.put("txn_id", "TXN" + (nextTransaction++));
        transaction.put("customer_id", account.id);
        transaction.put("service", service);
        transaction.put("amount", amount.toPlainString());
        transaction.put("status", status);
        transaction.put("date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        transaction.put("balance", account.main.toPlainString());
        if (details != null) {
            Iterator<String> keys = details.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                transaction.put(key, details.get(key));
            }
        }
        transactions.add(transaction);
        return transaction;
    }

    /** The account's transactions, newest first. */
    public synchronized List<JSONObject> transactions(Account account) {
        return transactions(account, null);
    }

    /** The account's transactions of one service (all when service is null), newest first. */
    public synchronized List<JSONObject> transactions(Account account, String service) {
        List<JSONObject> list = new ArrayList<>();
        for (int i = transactions.size() - 1; i >= 0; i--) {
            JSONObject transaction = transactions.get(i);
            if (transaction.optString("customer_id").equals(account.id)
                    && (service == null || transaction.optString("service").equals(service)))
                list.add(transaction);
        }
        return list;
    }

    /** A section of seed.json: a JSONArray or JSONObject, null when absent. */
    public synchronized Object seed(String section) {
        return seed.opt(section);
    }

    public synchronized JSONArray seedArray(String section) {
        JSONArray array = seed.optJSONArray(section);
        return array != null ? array : new JSONArray();
    }
}
