/* Stand-in for the app's backend: the report and member URLs (see BackendServer). */
package backend;

import com.fennotro.data.ApiUrls;
import com.fennotro.data.ApprovalStatus;
import com.fennotro.data.CodeConstants;
import com.fennotro.data.StatusCodes;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ReportHandlers {

    public static void register(BackendServer server) {
        // The wallet ledger: each transaction the other URLs recorded, newest first, filtered by
        // transaction id, number and date range (yyyy-MM-dd, both ends included).
        server.post(ApiUrls.transactionReportUrl, call -> {
            JSONArray rows = new JSONArray();
            for (JSONObject txn : call.state().transactions(call.account())) {
                if (!matches(txn, call.param("recharge_id"), call.param("number"), call.param("from_date"), call.param("to_date")))
                    continue;
                boolean credit = txn.optBoolean("credit");
                rows.put(new JSONObject()
                        .put("wallet_id", txn.getString("txn_id"))
                        .put("credit_amount", credit ? txn.getString("amount") : "0")
                        .put("debit_amount", credit ? "0" : txn.getString("amount"))
                        .put("wallet_balance", txn.getString("balance"))
                        .put("transaction_type", transactionType(txn).toString())
                        .put("fund_request_id", "").put("fund_transfer_id", "")
                        .put("recharge_id", txn.getString("txn_id"))
                        .put("commission", txn.optString("commission", "0"))
                        .put("surcharge", txn.optString("surcharge", "0"))
                        .put("operator_id", txn.optString("operator_id"))
                        .put("number", txn.optString("number"))
                        .put("recharge_amount", txn.getString("amount"))
                        .put("recharge_date", txn.getString("date"))
                        .put("operator_name", txn.optString("operator_name", txn.getString("service")))
                        .put("recharge_status", statusCode(txn))
                        .put("api_message", txn.optString("api_message"))
                        .put("operator_reference", txn.optString("operator_reference"))
                        .put("request_date", txn.getString("date"))
                        .put("request_amount", txn.getString("amount"))
                        .put("utr_number", txn.optString("utr_number"))
                        .put("request_status", approvalCode(txn))
                        .put("transfer_date", txn.getString("date"))
                        .put("transfer_amount", txn.getString("amount"))
                        .put("transfer_status", txn.optString("transfer_status", txn.getString("status")))
                        .put("downline_id", txn.optString("downline_id"))
                        .put("member_name", txn.optString("member_name"))
                        .put("icon", txn.optString("icon"))
                        .put("created_at", txn.getString("date")));
            }
            return rows.toString();
        });

        // Earnings: the recharges and bill payments of the account with their commission.
        server.post(ApiUrls.MY_EARNING, call -> earning(call, call.account()).toString());
        // A member's earnings (MemberProfitReport): the same rows for the member "id" of the caller's downline.
        server.post(ApiUrls.memberProfitReport, call -> {
            BackendState.Account member = member(call, call.param("id"));
            return member == null ? new JSONArray().toString() : earning(call, member).toString();
        });

        // RechargeReport (ApiResponseHandler type 10) and HomeFragment1 read this one URL: the home
        // summary's keys plus the recharge totals of today, yesterday, this and last month. Both read
        // "commission" as an object with "total". Today's success/failed/pending and commission are
        // counted over the recharges and bill payments with the reports' status codes (statusCode), so
        // the recharges' "1" count as success.
        server.post(ApiUrls.RECHARGE_SUMMARY, call -> {
            JSONObject summary = new JSONObject(HomeHandlers.rechargeSummary(call));
            Calendar day = Calendar.getInstance();
            String today = new SimpleDateFormat("yyyy-MM-dd").format(day.getTime());
            String month = today.substring(0, 7);
            day.add(Calendar.DATE, -1);
            String yesterday = new SimpleDateFormat("yyyy-MM-dd").format(day.getTime());
            day = Calendar.getInstance();
            day.set(Calendar.DATE, 1);
            day.add(Calendar.MONTH, -1);
            String lastMonth = new SimpleDateFormat("yyyy-MM").format(day.getTime());
            int[] counts = new int[3];
            BigDecimal[] totals = {BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO};
            BigDecimal commission = BigDecimal.ZERO;
            for (JSONObject txn : call.state().transactions(call.account())) {
                if (!txn.getString("date").startsWith(today) || !recharge(txn))
                    continue;
                String code = statusCode(txn);
                int kind = code.equals(StatusCodes.SUCCESS.toString()) ? 0 : code.equals(StatusCodes.FAILED.toString()) ? 1 : 2;
                counts[kind]++;
                totals[kind] = totals[kind].add(new BigDecimal(txn.getString("amount")));
                if (kind == 0)
                    commission = commission.add(new BigDecimal(txn.optString("commission", "0")));
            }
            String[] keys = {"success_recharge", "failed_recharge", "pending_recharge"};
            for (int i = 0; i < 3; i++)
                summary.put(keys[i], new JSONObject().put("count", String.valueOf(counts[i])).put("total", totals[i].toPlainString()));
            summary.put("commission", new JSONObject().put("total", commission.toPlainString()));
            return summary.put("todays_recharge", rechargeTotal(call, today))
                    .put("yesterdays_recharge", rechargeTotal(call, yesterday))
                    .put("current_month_recharge", rechargeTotal(call, month))
                    .put("last_month_recharge", rechargeTotal(call, lastMonth)).toString();
        });

        // TodaysSalesReport: the main wallet over the days from_date..to_date (today when empty).
        server.post(ApiUrls.TODAYS_SALES_REPORT, call -> {
            String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
            String from = call.param("from_date").isEmpty() ? today : call.param("from_date");
            String to = call.param("to_date").isEmpty() ? today : call.param("to_date");
            BackendState.Account account = call.account();
            List<JSONObject> oldestFirst = new ArrayList<>(call.state().transactions(account));
            Collections.reverse(oldestFirst);
            String opening = account.data.getString("main_balance");
            String closing = null;
            BigDecimal recharge = BigDecimal.ZERO, added = BigDecimal.ZERO, transferred = BigDecimal.ZERO,
                    refund = BigDecimal.ZERO, commission = BigDecimal.ZERO, surcharge = BigDecimal.ZERO;
            for (JSONObject txn : oldestFirst) {
                String day = txn.getString("date").substring(0, 10);
                if (day.compareTo(from) < 0) {
                    opening = txn.getString("balance");
                    continue;
                }
                if (day.compareTo(to) > 0)
                    break;
                closing = txn.getString("balance");
                BigDecimal amount = new BigDecimal(txn.getString("amount"));
                if (txn.optBoolean("credit"))
                    added = added.add(amount);
                else if (txn.getString("service").equals("Fund Transfer"))
                    transferred = transferred.add(amount);
                else if (recharge(txn) && success(txn))
                    recharge = recharge.add(amount);
                if (txn.optBoolean("refund"))
                    refund = refund.add(amount);
                commission = commission.add(new BigDecimal(txn.optString("commission", "0")));
                surcharge = surcharge.add(new BigDecimal(txn.optString("surcharge", "0")));
            }
            if (closing == null)
                closing = to.compareTo(today) >= 0 ? account.main.toPlainString() : opening;
            return new JSONObject().put("opening_balance", opening).put("closing_balance", closing)
                    .put("total_recharge", recharge.toPlainString()).put("add_balance", added.toPlainString())
                    .put("transfer_amt", transferred.toPlainString()).put("refund_amt", refund.toPlainString())
                    .put("commission", commission.toPlainString()).put("surcharge", surcharge.toPlainString()).toString();
        });

        // TotalTeamMembers: the caller's direct members counted by the month they joined.
        server.post(ApiUrls.TOTAL_TEAM_MEMBERS, call -> {
            Map<String, Integer> months = new LinkedHashMap<>();
            for (BackendState.Account member : call.state().accounts()) {
                if (!call.account().id.equals(member.data.optString("upline_id")))
                    continue;
                String month = new SimpleDateFormat("MMM yyyy").format(
                        new SimpleDateFormat("yyyy-MM-dd").parse(joined(call.state(), member)));
                months.merge(month, 1, Integer::sum);
            }
            JSONArray rows = new JSONArray();
            for (Map.Entry<String, Integer> month : months.entrySet())
                rows.put(new JSONObject().put("month_year", month.getKey()).put("customer_count", month.getValue().toString()));
            return rows.toString();
        });

        // MemberReport: the caller's direct members with their balances.
        server.post(ApiUrls.MEMBER_REPORT, call -> members(call.state(), call.account().id, "").toString());

        // MemberDetails: one member of the caller's downline (downline_customer), else "2".
        // EditMember posts this path (MEMBER_DETAILS_URL) without a member first and reads the
        // caller's packages [{package_id, package_name}] (seed "other_services".packages).
        server.post(ApiUrls.MEMBER_DETAILS, call -> {
            if (!call.has("downline_customer")) {
                JSONArray packages = new JSONArray();
                JSONArray all = OtherHandlers.other(call).getJSONArray("packages");
                for (int i = 0; i < all.length(); i++)
                    if (all.getJSONObject(i).optString("created_by").equals(call.account().id))
                        packages.put(all.getJSONObject(i));
                return packages.toString();
            }
            BackendState.Account member = member(call, call.param("downline_customer"));
            if (member == null)
                return "2";
            JSONObject data = member.data;
            BackendState.Account upline = call.state().accountById(data.optString("upline_id"));
            JSONObject details = new JSONObject();
            for (String key : new String[]{"photo_file", "middle_name", "business_name", "kyc_status", "date_of_birth",
                    "gender", "marital_status", "occupation", "nominee_name", "nominee_relation", "address", "landmark",
                    "village", "taluka", "district", "state", "pincode", "aadhaar_number", "pan_number"})
                details.put(key, data.optString(key));
            // the seed writes the gender in words, the screen compares 1 male, 2 female, 3 other
            String gender = data.optString("gender");
            details.put("gender", gender.equals("Male") ? "1" : gender.equals("Female") ? "2" : gender.isEmpty() ? "" : "3");
            return details.put("first_name", member.firstName).put("last_name", member.lastName)
                    .put("customer_display_id", member.displayId).put("mobile", member.mobile).put("email", member.email)
                    .put("upline", upline == null ? "" : upline.firstName + " " + upline.lastName)
                    .put("wallet_balance", member.main.setScale(2, RoundingMode.HALF_UP).toPlainString()).toString();
        });

        // MemberCreditDebit: the fund transfers the caller received (self) or made to members.
        server.post(ApiUrls.SELF_CREDIT_DEBIT_REPORT, call -> transfers(call, false).toString());
        server.post(ApiUrls.MEMBER_CREDIT_DEBIT_REPORT, call -> transfers(call, true).toString());

        // InternalPaymentTransferReport: every fund transfer of the caller, given or received.
        server.post(ApiUrls.internalPaymentTransferReport, call -> {
            JSONArray rows = new JSONArray();
            for (JSONObject txn : call.state().transactions(call.account(), "Fund Transfer")) {
                if (!matches(txn, "", "", call.param("from_date"), call.param("to_date")))
                    continue;
                rows.put(new JSONObject().put("transfer_date", txn.getString("date"))
                        .put("transferer_id", txn.getString("transferer_id")).put("txn_id", txn.getString("txn_id"))
                        .put("amount", txn.getString("amount")).put("status", txn.getString("transfer_status"))
                        .put("transferer", txn.getString("transferer")).put("downline_id", txn.getString("downline_id"))
                        .put("receiver", txn.getString("downline_customer")));
            }
            return rows.toString();
        });

        // MemberTransactionHistoryDetails: the recharges of the member "id" of the caller's downline.
        server.post(ApiUrls.MEMBER_TRANSACTION_HISTORY, call -> {
            JSONArray rows = new JSONArray();
            BackendState.Account member = member(call, call.param("id"));
            if (member == null)
                return rows.toString();
            for (JSONObject txn : call.state().transactions(member)) {
                if (!recharge(txn) || !matches(txn, "", "", call.param("from_date"), call.param("to_date")))
                    continue;
                rows.put(new JSONObject().put("operator_id", txn.getString("operator_id"))
                        .put("operator_name", txn.optString("operator_name")).put("number", txn.optString("number"))
                        .put("status", statusCode(txn)).put("recharge_amount", txn.getString("amount"))
                        .put("txn_id", txn.getString("txn_id")).put("recharge_date", txn.getString("date"))
                        .put("operator_reference", txn.optString("operator_reference"))
                        .put("circle_id", txn.optString("circle_id")).put("circle_name", txn.optString("circle_name"))
                        .put("service", txn.getString("service")).put("api_message", txn.optString("api_message"))
                        .put("icon", txn.optString("icon")));
            }
            return rows.toString();
        });

        // FundRequestSummary: the caller's fund requests (WalletHandlers records them), filtered by
        // date range and UTR (txn_id).
        server.post(ApiUrls.fundRequestSummary, call -> {
            JSONArray rows = new JSONArray();
            for (JSONObject txn : call.state().transactions(call.account(), WalletHandlers.FUND_REQUEST)) {
                if (!matches(txn, "", "", call.param("from_date"), call.param("to_date"))
                        || !call.param("txn_id").isEmpty() && !call.param("txn_id").equalsIgnoreCase(txn.optString("utr_number")))
                    continue;
                rows.put(new JSONObject().put("utr_number", txn.optString("utr_number")).put("amount", txn.getString("amount"))
                        .put("from_bank", txn.optString("from_bank", "null")).put("to_bank", txn.optString("to_bank", "null"))
                        .put("status", approvalCode(txn)).put("request_date", txn.getString("date"))
                        .put("payment_mode", txn.optString("payment_mode", "0")).put("process_date", "null")
                        .put("remark", txn.optString("remark")).put("payment_date", txn.optString("payment_date", txn.getString("date"))));
            }
            return rows.toString();
        });

        // QRCollectionReport: the payments into the caller's QR code (seed "qr_collections"): the
        // count, pages of 10 from "offset", and the amount per day for the chart.
        server.post(ApiUrls.QR_COLLECTION_COUNT, call -> new JSONObject().put("count", String.valueOf(qrCollections(call).size())).toString());
        server.post(ApiUrls.QR_COLLECTION_LIST, call -> {
            List<JSONObject> collections = qrCollections(call);
            int offset = call.param("offset").isEmpty() ? 0 : Integer.parseInt(call.param("offset"));
            JSONArray rows = new JSONArray();
            for (int i = offset; i < collections.size() && i < offset + 10; i++)
                rows.put(new JSONObject(collections.get(i).toString())
                        .put("business_name", call.account().data.optString("business_name"))
                        .put("customer_display_id", call.account().displayId));
            return rows.toString();
        });
        server.post(ApiUrls.QR_COLLECTION_CHART, call -> {
            Map<String, BigDecimal> days = new LinkedHashMap<>();
            for (JSONObject collection : qrCollections(call))
                days.merge(collection.getString("created_at").substring(0, 10), new BigDecimal(collection.getString("amount")), BigDecimal::add);
            JSONObject chart = new JSONObject();
            for (Map.Entry<String, BigDecimal> day : days.entrySet())
                chart.put(day.getKey(), day.getValue().toPlainString());
            return chart.toString();
        });

        // The members directly under an upline (MyDownline's tree, one level per request).
        server.post(ApiUrls.MEMBERS_BY_UPLINE, call -> members(call.state(), call.param("upline_id"), "").toString());
        // Members of the caller's downline whose name or display id holds the text.
        server.post(ApiUrls.memberSearch, call -> members(call.state(), call.account().id, call.param("string")).toString());
        // The caller's members with their wallet balances (member transaction history, profit
        // report and wallet top-up lists).
        server.post(ApiUrls.MEMBER_LIST, call -> members(call.state(), call.account().id, "").toString());
    }

    /** The recharges, bill payments and DMT transfers of the account with their commission (number, from_date, to_date filters). */
    private static JSONArray earning(Call call, BackendState.Account account) throws Exception {
        JSONArray rows = new JSONArray();
        for (JSONObject txn : call.state().transactions(account)) {
            // A DMT transfer has no operator_id; it is paid from the DMT (AEPS) wallet, whose balance it records.
            boolean dmt = txn.optString("service").equals(TransferHandlers.DMT);
            if (!(recharge(txn) || dmt)
                    || !matches(txn, "", call.param("number"), call.param("from_date"), call.param("to_date")))
                continue;
            rows.put(new JSONObject()
                    .put("number", txn.optString("number"))
                    .put("recharge_amount", txn.getString("amount"))
                    .put("operator_id", txn.optString("operator_id"))
                    .put("operator_name", txn.optString("operator_name"))
                    .put("service", txn.getString("service"))
                    .put("credit_amount", txn.optString("commission", "0"))
                    .put("debit_amount", txn.getString("amount"))
                    .put("wallet_balance", dmt ? txn.getString("wallet_balance") : txn.getString("balance"))
                    .put("transaction_type", CodeConstants.COMMISSION.toString())
                    .put("txn_id", txn.getString("txn_id"))
                    .put("remark", txn.optString("api_message"))
                    .put("recharge_date", txn.getString("date"))
                    .put("name", account.firstName + " " + account.lastName)
                    .put("icon", txn.optString("icon")));
        }
        return rows;
    }

    /** A member of the caller's downline by customer id, else null. */
    private static BackendState.Account member(Call call, String customerId) {
        BackendState.Account member = call.state().accountById(customerId);
        return member != null && call.account().id.equals(member.data.optString("upline_id")) ? member : null;
    }

    /**
     * The StatusCodes number the reports compare a transaction's status with (1 success, 2 pending,
     * 3 failed, 4 refund). The parts record words ("SUCCESS", "PENDING", "FAILED") or the code of
     * their own reply: a recharge's "2" is its failure (RechargeHandlers).
     */
    public static String statusCode(JSONObject txn) {
        String status = txn.optString("status").toUpperCase();
        switch (status) {
            case "SUCCESS":
                return StatusCodes.SUCCESS.toString();
            case "PENDING":
            case "PROCESSING":
                return StatusCodes.PENDING.toString();
            case "FAILED":
            case "FAILURE":
                return StatusCodes.FAILED.toString();
            case "REFUND":
                return StatusCodes.REFUND.toString();
            case "2":
                return txn.has("operator_id") ? StatusCodes.FAILED.toString() : status;
            default:
                return status;
        }
    }

    /** The ApprovalStatus number of a fund request's status (1 approved, 2 rejected, 3 processing, 4 failed). */
    public static String approvalCode(JSONObject txn) {
        String status = txn.optString("status").toUpperCase();
        switch (status) {
            case "APPROVED":
            case "SUCCESS":
                return ApprovalStatus.APPROVED.toString();
            case "REJECTED":
                return ApprovalStatus.REJECTED.toString();
            case "PENDING":
            case "PROCESSING":
                return ApprovalStatus.PROCESSING.toString();
            case "FAILED":
            case "FAILURE":
                return ApprovalStatus.FAILED.toString();
            default:
                return status;
        }
    }

    /** A recharge or bill payment: a transaction with an operator, save an AEPS one (whose operator_id is its bank reference). */
    public static boolean recharge(JSONObject txn) {
        return txn.has("operator_id") && !txn.optString("service").startsWith("AEPS");
    }

    public static boolean success(JSONObject txn) {
        String status = txn.optString("status");
        return status.equals("1") || status.equalsIgnoreCase("SUCCESS");
    }

    /** {amount, r_count}: the successful recharges of the caller on the days starting with prefix. */
    private static JSONObject rechargeTotal(Call call, String prefix) throws Exception {
        BigDecimal amount = BigDecimal.ZERO;
        int count = 0;
        for (JSONObject txn : call.state().transactions(call.account())) {
            if (recharge(txn) && success(txn) && txn.getString("date").startsWith(prefix)) {
                amount = amount.add(new BigDecimal(txn.getString("amount")));
                count++;
            }
        }
        return new JSONObject().put("amount", amount.toPlainString()).put("r_count", String.valueOf(count));
    }

    /** The day (yyyy-MM-dd) a member joined: a registration's created_at, else the seed's "reports".joined. */
    private static String joined(BackendState state, BackendState.Account member) throws Exception {
        if (member.data.has("created_at"))
            return member.data.getString("created_at").substring(0, 10);
        JSONObject reports = (JSONObject) state.seed("reports");
        return reports.getJSONObject("joined").getString(member.id);
    }

    /** The caller's fund transfers: received (the upline's name) or, for members, given (the member's name). */
    private static JSONArray transfers(Call call, boolean given) throws Exception {
        JSONArray rows = new JSONArray();
        for (JSONObject txn : call.state().transactions(call.account(), "Fund Transfer")) {
            boolean gave = txn.getString("transferer_id").equals(call.account().id);
            if (gave != given || !matches(txn, "", "", call.param("from_date"), call.param("to_date")))
                continue;
            JSONObject row = new JSONObject().put("transfer_date", txn.getString("date")).put("amount", txn.getString("amount"))
                    .put("status", txn.getString("transfer_status")).put("narration", txn.optString("narration"));
            BackendState.Account other = call.state().accountById(txn.getString(given ? "downline_id" : "transferer_id"));
            if (given)
                row.put("downline_customer", txn.getString("downline_customer"));
            else
                row.put("transferer_name", txn.getString("transferer"));
            rows.put(row.put("customer_display_id", other == null ? "" : other.displayId));
        }
        return rows;
    }

    /** The seed's QR payments into the caller's code, newest first. */
    private static List<JSONObject> qrCollections(Call call) throws Exception {
        List<JSONObject> list = new ArrayList<>();
        JSONArray all = call.state().seedArray("qr_collections");
        for (int i = all.length() - 1; i >= 0; i--)
            if (all.getJSONObject(i).getString("customer_id").equals(call.account().id))
                list.add(all.getJSONObject(i));
        return list;
    }

    private static boolean matches(JSONObject txn, String id, String number, String fromDate, String toDate) {
        String day = txn.optString("date").length() >= 10 ? txn.optString("date").substring(0, 10) : "";
        return (id.isEmpty() || id.equals(txn.optString("txn_id")))
                && (number.isEmpty() || number.equals(txn.optString("number")))
                && (fromDate.isEmpty() || day.compareTo(fromDate) >= 0)
                && (toDate.isEmpty() || day.compareTo(toDate) <= 0);
    }

    /** The ledger type of a recorded transaction (CodeConstants). */
    private static Integer transactionType(JSONObject txn) {
        String service = txn.optString("service");
        if (service.equals(WalletHandlers.ADD_MONEY)) return CodeConstants.ONLINE_PAYMENT;
        if (service.equals(WalletHandlers.FUND_REQUEST)) return CodeConstants.FUND_REQUEST;
        if (service.equals("Internal Transfer")) return CodeConstants.IFT;
        if (service.equals("Fund Transfer")) return CodeConstants.FUND_TRANSFER;
        if (service.startsWith("AEPS")) return CodeConstants.AEPS_CREDIT;
        if (txn.has("operator_id")) return CodeConstants.RECHARGE;
        return CodeConstants.MANUAL;
    }

    private static JSONArray members(BackendState state, String uplineId, String text) throws Exception {
        JSONArray rows = new JSONArray();
        String query = text.toLowerCase();
        List<BackendState.Account> accounts = state.accounts();
        for (BackendState.Account member : accounts) {
            if (!uplineId.equals(member.data.optString("upline_id")))
                continue;
            String name = (member.firstName + " " + member.lastName).toLowerCase();
            if (!query.isEmpty() && !name.contains(query) && !member.displayId.toLowerCase().contains(query))
                continue;
            rows.put(new JSONObject()
                    .put("customer_id", member.id)
                    .put("customer_display_id", member.displayId)
                    .put("first_name", member.firstName)
                    .put("last_name", member.lastName)
                    .put("mobile", member.mobile)
                    .put("business_name", member.data.optString("business_name"))
                    .put("package_name", member.data.optString("package_name"))
                    .put("wallet_balance", member.main.setScale(2, RoundingMode.HALF_UP).toPlainString()));
        }
        return rows;
    }
}
