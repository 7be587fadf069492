/*
 * Stand-in for the app's backend (the one server behind com.fennotro.data.ApiUrls): the recharge
 * and bill URLs of issue 7. Operators come from seed.json's "operators" plus the "recharge"
 * section's own, grouped by the service each service_type code names; the operator and circle of
 * a mobile number come from the "recharge" number series. A recharge debits the main wallet and
 * records a transaction (service "Mobile", "DTH", ...) that the recent recharges and the reports
 * list; a short balance records it as failed and debits nothing.
 */
package backend;

import com.fennotro.data.ApiUrls;
import com.fennotro.data.StatusCodes;
import com.fennotro.data.StatusCodes2;

import java.math.BigDecimal;

import org.json.JSONArray;
import org.json.JSONObject;

public final class RechargeHandlers {
    public static final String MOBILE = "Mobile";
    public static final String DTH = "DTH";

    public static void register(BackendServer server) {
        // Operator lists: [{"operator_id", "operator_name", "icon"}].
        server.post(ApiUrls.PREPAID_OPERATORS_URL, call -> operators(call, MOBILE).toString());
        server.post(ApiUrls.POSTPAID_OPERATORS_URL, call -> operators(call, MOBILE).toString());
        server.post(ApiUrls.DTH_OPERATORS, call -> operators(call, DTH).toString());
        // SelectOperatorNew/New1 send the service id; AdisDTHActivity posts the same path for DTH.
        server.post(ApiUrls.GET_OPERATORS, call -> operators(call,
                call.has("service_id") ? service(call, call.param("service_id")) : DTH).toString());

        // Operator and circle of a mobile number: {"operator_id", "operator_name", "circle_id",
        // "circle_name"}, or CODE_1 ("unable to fetch operator") for a number no series knows.
        server.post(ApiUrls.CIRCLE_INFO_URL, RechargeHandlers::circleInfo);
        server.post(ApiUrls.OPERATOR_LOOKUP_URL, RechargeHandlers::circleInfo);
        // Whether the mobile forms show the circle field and look numbers up.
        server.post(ApiUrls.CIRCLE_SHOW_URL, call -> new JSONObject().put("circle_show", StatusCodes.CODE_ONE.toString())
                .put("operator_check", StatusCodes.CODE_ONE.toString()).toString());

        // Plans of an operator (MobileActivity sends "operator" and reads "records"; AdisMobileActivity
        // sends "operator_id" and reads "status" and "data", on the same path).
        server.post(ApiUrls.RECHARGE_PLANS_URL, RechargeHandlers::plans);

        // Recharges: debit the main wallet and record the transaction.
        server.post(ApiUrls.MOBILE_RECHARGE, call -> recharge(call, MOBILE, call.param("mobile"),
                call.param("mobile_operator"), call.param("circle"), call.param("amount")));
        server.post(ApiUrls.DTH_RECHARGE, call -> recharge(call, DTH, call.param("dth_number"),
                call.param("dth_operator"), call.param("dth_circle"), call.param("dth_amount")));

        // Recent recharges of a service type, newest first.
        server.post(ApiUrls.RECHARGE_HISTORY, RechargeHandlers::history);
    }

    /** The service a service_type / service_id code names ("1" and "2": Mobile, "4": DTH, ...). */
    public static String service(Call call, String code) throws Exception {
        JSONObject types = ((JSONObject) call.state().seed("recharge")).getJSONObject("service_types");
        return types.optString(code, code);
    }

    /** Every seeded operator: the common "operators" section and the recharge section's own. */
    public static JSONArray allOperators(Call call) throws Exception {
        JSONArray all = new JSONArray();
        JSONArray common = call.state().seedArray("operators");
        for (int i = 0; i < common.length(); i++)
            all.put(common.getJSONObject(i));
        JSONArray own = ((JSONObject) call.state().seed("recharge")).getJSONArray("operators");
        for (int i = 0; i < own.length(); i++)
            all.put(own.getJSONObject(i));
        return all;
    }

    public static JSONObject operator(Call call, String operatorId) throws Exception {
        JSONArray all = allOperators(call);
        for (int i = 0; i < all.length(); i++)
            if (all.getJSONObject(i).getString("operator_id").equals(operatorId))
                return all.getJSONObject(i);
        return null;
    }

    public static JSONArray operators(Call call, String service) throws Exception {
        JSONArray list = new JSONArray();
        JSONArray all = allOperators(call);
        for (int i = 0; i < all.length(); i++) {
            JSONObject operator = all.getJSONObject(i);
            if (operator.getString("service").equalsIgnoreCase(service))
                list.put(new JSONObject().put("operator_id", operator.getString("operator_id"))
                        .put("operator_name", operator.getString("operator_name"))
                        .put("icon", operator.getString("operator_image")));
        }
        return list;
    }

    public static JSONObject circle(Call call, String circleId) throws Exception {
        JSONArray circles = call.state().seedArray("circles");
        for (int i = 0; i < circles.length(); i++)
            if (circles.getJSONObject(i).getString("circle_id").equals(circleId))
                return circles.getJSONObject(i);
        return null;
    }

    public static String circleInfo(Call call) throws Exception {
        String number = call.param("number").trim();
        JSONArray series = ((JSONObject) call.state().seed("recharge")).getJSONArray("number_series");
        for (int i = 0; i < series.length(); i++) {
            JSONObject entry = series.getJSONObject(i);
            if (number.length() == 10 && number.startsWith(entry.getString("prefix"))) {
                JSONObject operator = operator(call, entry.getString("operator_id"));
                JSONObject circle = circle(call, entry.getString("circle_id"));
                return new JSONObject().put("operator_id", operator.getString("operator_id"))
                        .put("operator_name", operator.getString("operator_name"))
                        .put("circle_id", circle.getString("circle_id"))
                        .put("circle_name", circle.getString("circle_name")).toString();
            }
        }
        return StatusCodes2.CODE_1.toString();
    }

    public static String plans(Call call) throws Exception {
        String operatorId = call.has("operator") ? call.param("operator") : call.param("operator_id");
        JSONArray records = new JSONArray();
        JSONArray data = new JSONArray();
        JSONArray plans = call.state().seedArray("plans");
        for (int i = 0; i < plans.length(); i++) {
            JSONObject plan = plans.getJSONObject(i);
            if (plan.getString("operator_id").equals(operatorId)) {
                String description = plan.getString("plan_details") + " (" + plan.getString("validity") + ")";
                records.put(new JSONObject().put("rs", plan.getString("amount")).put("desc", description));
                data.put(new JSONObject().put("amount", plan.getString("amount")).put("benefit", description));
            }
        }
        return new JSONObject().put("status", StatusCodes.CODE_ONE.toString()).put("records", records)
                .put("data", data).toString();
    }

    /**
     * The recharge itself: a known operator and an amount above zero, else SOMETHING_WENT_WRONG. A
     * paid recharge is recorded with status CODE_ONE (success), an unpaid one (short balance) with
     * CODE_TWO (failed). The reply names the transaction; ServerRequestSender reads only codes.
     */
    public static String recharge(Call call, String service, String number, String operatorId, String circleId, String amountText) throws Exception {
        JSONObject operator = operator(call, operatorId);
        BigDecimal amount;
        try {
            amount = new BigDecimal(amountText.trim());
        } catch (Exception e) {
            amount = BigDecimal.ZERO;
        }
        if (operator == null || amount.signum() <= 0 || number.trim().isEmpty())
            return StatusCodes2.SOMETHING_WENT_WRONG.toString();
        boolean paid = call.state().debit(call.account(), BackendState.MAIN, amount);
        JSONObject circle = circle(call, circleId);
        JSONObject details = new JSONObject().put("number", number.trim())
                .put("operator_id", operator.getString("operator_id"))
                .put("operator_name", operator.getString("operator_name"))
                .put("icon", operator.getString("operator_image"))
                .put("circle_id", circleId)
                .put("circle_name", circle != null ? circle.getString("circle_name") : "")
                .put("operator_reference", paid ? "OP" + System.nanoTime() % 1000000000L : "")
                .put("api_message", paid ? "Recharge successful" : "Insufficient wallet balance");
        JSONObject transaction = call.state().record(call.account(), service, amount,
                (paid ? StatusCodes.CODE_ONE : StatusCodes.CODE_TWO).toString(), details);
        return new JSONObject().put("status", (paid ? StatusCodes.CODE_ONE : StatusCodes.CODE_TWO).toString())
                .put("txn_id", transaction.getString("txn_id")).toString();
    }

    /** [{"operator_id", "operator_name", "number", "recharge_amount", "recharge_date", "status", "recharge_id", "icon"}]. */
    public static String history(Call call) throws Exception {
        String service = service(call, call.param("service_type"));
        JSONArray list = new JSONArray();
        for (JSONObject transaction : call.state().transactions(call.account(), service)) {
            list.put(new JSONObject().put("operator_id", transaction.optString("operator_id"))
                    .put("operator_name", transaction.optString("operator_name"))
                    .put("number", transaction.optString("number"))
                    .put("recharge_amount", transaction.getString("amount"))
                    .put("recharge_date", transaction.getString("date"))
                    .put("status", transaction.getString("status"))
                    .put("recharge_id", transaction.getString("txn_id"))
                    .put("icon", transaction.optString("icon")));
        }
        return list.toString();
    }
}
