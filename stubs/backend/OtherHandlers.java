/* Stand-in for the app's backend: the other services' URLs (members, fund transfer, banks, disputes, commission, rewards; see BackendServer). */
package backend;

import com.fennotro.data.ApiUrls;
import com.fennotro.data.StatusCodes2;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public final class OtherHandlers {
    public static final String FUND_TRANSFER = "Fund Transfer";

    public static void register(BackendServer server) {
        // FundTransferRequest and WalletTopup: status "1" moves the amount from the caller's main
        // wallet to the member's, "0" takes it back. 42 done, 43 the giver's balance is short,
        // 44 not the caller's member or no valid amount. Both accounts record the transfer.
        server.post(ApiUrls.FUND_TRANSFER, call -> {
            BackendState state = call.state();
            BackendState.Account member = state.accountById(call.param("downline_id"));
            BigDecimal amount = amount(call.param("amount"));
            boolean give = call.param("status").equals("1");
            if (member == null || amount == null || !call.account().id.equals(member.data.optString("upline_id")))
                return StatusCodes2.CODE_44.toString();
            BackendState.Account from = give ? call.account() : member;
            BackendState.Account to = give ? member : call.account();
            if (!state.debit(from, BackendState.MAIN, amount))
                return StatusCodes2.CODE_43.toString();
            state.credit(to, BackendState.MAIN, amount);
            JSONObject details = new JSONObject().put("transferer_id", call.account().id).put("downline_id", member.id)
                    .put("transferer", call.account().firstName + " " + call.account().lastName)
                    .put("downline_customer", member.firstName + " " + member.lastName)
                    .put("transfer_status", call.param("status")).put("narration", call.param("remark"))
                    .put("is_advance", call.param("is_advance"));
            state.record(from, FUND_TRANSFER, amount, "SUCCESS", new JSONObject(details.toString()));
            state.record(to, FUND_TRANSFER, amount, "SUCCESS", details.put("credit", true));
            return StatusCodes2.CODE_42.toString();
        });

        // RTToRTTransferPayment: the caller pays another retailer (retailer_id) from the main wallet.
        server.post(ApiUrls.IFT_TRANSFER_URL, call -> {
            BackendState state = call.state();
            BackendState.Account retailer = state.accountById(call.param("retailer_id"));
            BigDecimal amount = amount(call.param("amount"));
            if (retailer == null || retailer == call.account() || amount == null)
                return reply("2", "Invalid transfer");
            if (!state.debit(call.account(), BackendState.MAIN, amount))
                return reply("2", "Insufficient wallet balance");
            state.credit(retailer, BackendState.MAIN, amount);
            JSONObject details = new JSONObject().put("transferer_id", call.account().id).put("downline_id", retailer.id)
                    .put("transferer", call.account().firstName + " " + call.account().lastName)
                    .put("downline_customer", retailer.firstName + " " + retailer.lastName)
                    .put("transfer_status", "1").put("narration", call.param("remark"));
            state.record(call.account(), FUND_TRANSFER, amount, "SUCCESS", new JSONObject(details.toString()));
            state.record(retailer, FUND_TRANSFER, amount, "SUCCESS", details.put("credit", true));
            return reply("1", "Amount transferred successfully");
        });

        // MemberRegistrationNew: a member under the caller (AccountHandlers' registration), "4"
        // when the mobile number has an account.
        server.post(ApiUrls.registerMemberUrl, call -> registerMember(call, call.account().id));
        // MemberRegistration posts the same path as the sign-up (open): with upline_id it is a
        // member registration, else the sign-up's answer.
        server.open(ApiUrls.registerUrl, call -> call.param("upline_id").isEmpty()
                ? AccountHandlers.registerAccount(call) : registerMember(call, call.param("upline_id")));

        // The caller's bank accounts (CustomerBanks, BankDetails) and AddBank (id: edit): 27 saved, 35 not.
        server.post(ApiUrls.CUSTOMER_BANKS, call -> banks(call.account()).toString());
        server.post(ApiUrls.BANK_DETAILS, call -> banks(call.account()).toString());
        server.post(ApiUrls.ADD_BANK, call -> {
            JSONObject bank = bankById(call.state(), call.param("bank_id"));
            if (bank == null || call.param("account_number").isEmpty() || call.param("ac_holder_name").isEmpty()
                    || call.param("ifsc").isEmpty())
                return StatusCodes2.CODE_35.toString();
            JSONArray banks = banks(call.account());
            JSONObject entry = null;
            for (int i = 0; i < banks.length(); i++)
                if (banks.getJSONObject(i).getString("id").equals(call.param("id")))
                    entry = banks.getJSONObject(i);
            if (entry == null && !call.param("id").isEmpty())
                return StatusCodes2.CODE_35.toString();
            if (entry == null) {
                entry = new JSONObject().put("id", String.valueOf(banks.length() + 1));
                banks.put(entry);
            }
            entry.put("bank_id", bank.getString("bank_id")).put("name", bank.getString("bank_name"))
                    .put("ac_holder_name", call.param("ac_holder_name")).put("account_number", call.param("account_number"))
                    .put("ac_type", call.param("ac_type")).put("ifsc", call.param("ifsc"))
                    .put("branch", call.param("branch")).put("mobile_number", call.param("mobile_number"));
            return StatusCodes2.CODE_27.toString();
        });

        // Dispute: 22 the transaction is the caller's, 23 not; raise: 19 raised, 21 raised before,
        // 20 unknown transaction. DisputeSummary lists them.
        server.post(ApiUrls.VERIFY_DISPUTE_TRANSACTION, call -> (transaction(call) != null
                ? StatusCodes2.CODE_22 : StatusCodes2.CODE_23).toString());
        server.post(ApiUrls.RAISE_DISPUTE, call -> {
            JSONObject txn = transaction(call);
            if (txn == null)
                return StatusCodes2.CODE_20.toString();
            JSONArray disputes = list(call.account(), "disputes");
            for (int i = 0; i < disputes.length(); i++)
                if (disputes.getJSONObject(i).getString("txn_id").equals(txn.getString("txn_id")))
                    return StatusCodes2.CODE_21.toString();
            JSONObject dispute = new JSONObject().put("dispute_id", String.valueOf(disputes.length() + 1))
                    .put("txn_id", txn.getString("txn_id")).put("dispute_message", call.param("msg"))
                    .put("status", "0").put("admin_remark", "")
                    .put("dispute_type", call.param("dispute_type").isEmpty() ? "1" : call.param("dispute_type"))
                    .put("dispute_date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            if (txn.has("number"))
                dispute.put("number", txn.getString("number"));
            disputes.put(dispute);
            return StatusCodes2.CODE_19.toString();
        });
        server.post(ApiUrls.DISPUTE_LIST, call -> {
            String type = call.param("dispute_type").isEmpty() ? "1" : call.param("dispute_type");
            JSONArray rows = new JSONArray();
            JSONArray disputes = list(call.account(), "disputes");
            for (int i = disputes.length() - 1; i >= 0; i--)
                if (disputes.getJSONObject(i).getString("dispute_type").equals(type))
                    rows.put(disputes.getJSONObject(i));
            return rows.toString();
        });

        // DTHCustomerCare: the DTH operators with their care numbers (seed "other_services".dth_care).
        server.post(ApiUrls.DTH_CUSTOMER_CARE, call -> {
            JSONObject care = other(call).getJSONObject("dth_care");
            JSONArray rows = new JSONArray();
            JSONArray operators = call.state().seedArray("operators");
            for (int i = 0; i < operators.length(); i++) {
                JSONObject operator = operators.getJSONObject(i);
                if (operator.getString("service").equals("DTH"))
                    rows.put(new JSONObject().put("operator_id", operator.getString("operator_id"))
                            .put("operator_name", operator.getString("operator_name"))
                            .put("care_number", care.optString(operator.getString("operator_id")))
                            .put("icon", operator.getString("operator_image")));
            }
            return rows.toString();
        });

        // MyCommission: the commission of each operator for the caller's account type.
        server.post(ApiUrls.COMMISSION_LIST_URL, call -> {
            JSONArray commissions = other(call).getJSONArray("commissions");
            JSONArray rows = new JSONArray();
            for (int i = 0; i < commissions.length(); i++) {
                JSONObject commission = commissions.getJSONObject(i);
                if (commission.getString("customer_type").equals(call.account().type))
                    rows.put(commission);
            }
            return rows.toString();
        });

        // Rewards: the caller's cashbacks (seed "other_services".cashbacks) and their total.
        server.post(ApiUrls.rewards, call -> {
            JSONArray cashbacks = new JSONArray();
            BigDecimal total = BigDecimal.ZERO;
            JSONArray all = other(call).getJSONArray("cashbacks");
            for (int i = 0; i < all.length(); i++) {
                JSONObject cashback = all.getJSONObject(i);
                if (cashback.getString("customer_id").equals(call.account().id)) {
                    cashbacks.put(cashback);
                    total = total.add(new BigDecimal(cashback.getString("cashback")));
                }
            }
            return new JSONObject().put("cashbacks", cashbacks)
                    .put("total", new JSONObject().put("total_cashback", total.toPlainString())).toString();
        });
    }

    /** The amount sent, null when not a number above zero. */
    public static BigDecimal amount(String text) {
        try {
            BigDecimal amount = new BigDecimal(text.trim());
            return amount.signum() > 0 ? amount : null;
        } catch (Exception e) {
            return null;
        }
    }

    public static String reply(String status, String message) throws Exception {
        return new JSONObject().put("status", status).put("message", message).toString();
    }

    public static JSONObject other(Call call) {
        return (JSONObject) call.state().seed("other_services");
    }

    /** A list kept in the account's own entry (reset with the state). */
    public static JSONArray list(BackendState.Account account, String name) throws Exception {
        if (!account.data.has(name))
            account.data.put(name, new JSONArray());
        return account.data.getJSONArray(name);
    }

    public static JSONArray banks(BackendState.Account account) throws Exception {
        return list(account, "customer_banks");
    }

    public static JSONObject bankById(BackendState state, String bankId) throws Exception {
        JSONArray banks = state.seedArray("banks");
        for (int i = 0; i < banks.length(); i++)
            if (banks.getJSONObject(i).getString("bank_id").equals(bankId))
                return banks.getJSONObject(i);
        return null;
    }

    /** The caller's recorded transaction txn_id, else null. */
    public static JSONObject transaction(Call call) {
        for (JSONObject txn : call.state().transactions(call.account()))
            if (txn.optString("txn_id").equalsIgnoreCase(call.param("txn_id").trim()))
                return txn;
        return null;
    }

    /** A registration under the upline: "4" when the mobile has an account, else AccountHandlers' answer. */
    public static String registerMember(Call call, String uplineId) throws Exception {
        if (call.state().account(call.param("mobile").trim()) != null)
            return "4";
        String reply = AccountHandlers.registerAccount(call);
        BackendState.Account member = call.state().account(call.param("mobile").trim());
        if (member != null && reply.equals(StatusCodes2.CODE_36.toString())) {
            member.data.put("upline_id", uplineId);
            member.data.put("package_id", call.param("package_id"));
            member.data.put("created_at", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        }
        return reply;
    }
}
