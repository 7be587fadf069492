/*
 * Stand-in for the app's backend (the one server behind com.fennotro.data.ApiUrls): the recharge
 * and bill URLs. Operators come from seed.json's "operators" plus the "recharge"
 * section's own, grouped by the service each service_type code names; the operator and circle of
 * a mobile number come from the "recharge" number series. A recharge debits the main wallet and
 * records a transaction (service "Prepaid-Mobile", "DTH", ...) that the recent recharges and the reports
 * list; a short balance records it as failed and debits nothing.
 */
package backend;

import com.fennotro.data.ApiUrls;
import com.fennotro.data.StatusCodes;
import com.fennotro.data.StatusCodes2;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class RechargeHandlers {
    public static final String MOBILE = "Mobile";
    public static final String DTH = "DTH";

    public static final int PAGE = 10;

    public static void register(BackendServer server) {
        // Wrong DTH recharge reports of this server, newest last.
        List<JSONObject> reports = new ArrayList<>();
        // Operator lists: [{"operator_id", "operator_name", "icon"}].
        server.post(ApiUrls.PREPAID_OPERATORS_URL, call -> operators(call, MOBILE).toString());
        server.post(ApiUrls.POSTPAID_OPERATORS_URL, call -> operators(call, MOBILE).toString());
        server.post(ApiUrls.DTH_OPERATORS, call -> operators(call, DTH).toString());
        // SelectOperatorNew/New1 send the service id; UtilitiesPayments (operatorListUrl), Fastag,
        // Loan and AdisDTHActivity (OPERATOR_LIST_URL), HeavyRefresh and MobileToDTHID post the
        // same path with no parameters and get the operators of the service whose operators the
        // session last listed (every operator before any).
        server.post(ApiUrls.GET_OPERATORS, call -> (call.has("service_id")
                ? operators(call, service(call, call.param("service_id")))
                : operators(call, call.account().data.optString("operators_service", null))).toString());

        // Operator and circle of a mobile number: {"operator_id", "operator_name", "circle_id",
        // "circle_name"}, or CODE_1 ("unable to fetch operator") for a number no series knows.
        server.post(ApiUrls.CIRCLE_INFO_URL, RechargeHandlers::circleInfo);
        server.post(ApiUrls.OPERATOR_LOOKUP_URL, RechargeHandlers::circleInfo);
        // Whether the mobile forms show the circle field and look numbers up.
        server.post(ApiUrls.CIRCLE_SHOW_URL, call -> new JSONObject().put("circle_show", StatusCodes.CODE_ONE.toString())
                .put("operator_check", StatusCodes.CODE_ONE.toString()).toString());

        // The circles (SettingsRequest type 11): [{"circle_id", "circle_name"}].
        server.post(ApiUrls.CIRCLE_LIST, call -> call.state().seedArray("circles").toString());

        // Plans of an operator (MobileActivity sends "operator" and reads "records"; AdisMobileActivity
        // sends "operator_id" and reads "status" and "data", on the same path).
        server.post(ApiUrls.RECHARGE_PLANS_URL, RechargeHandlers::plans);

        // Recharges: debit the main wallet and record the transaction.
        server.post(ApiUrls.MOBILE_RECHARGE, call -> recharge(call, service(call, call.param("mobile_service_type")), call.param("mobile"),
                call.param("mobile_operator"), call.param("circle"), call.param("amount")));
        server.post(ApiUrls.DTH_RECHARGE, call -> recharge(call, DTH, call.param("dth_number"),
                call.param("dth_operator"), call.param("dth_circle"), call.param("dth_amount")));

        // A DTH customer's plan (DTHActivity): the seeded customer of that operator and number,
        // CODE_16 "record not found" otherwise; without a number the operator's plan list.
        server.post(ApiUrls.DTH_PLAN, call -> call.has("number") ? dthCustomer(call) : call.has("zone") ? dthPackages(call) : dthPlans(call));
        // DTH_PLANS (DTHPlansActivity) and dthPlansUrl (AdisDTHPlansActivity, which sends a zone and
        // reads packages) share their own path.
        server.post(ApiUrls.DTH_PLANS, call -> call.has("zone") ? dthPackages(call) : dthPlans(call));
        // The channels of one package (DthPlansFragment).
        server.post(ApiUrls.dthChannelsUrl, RechargeHandlers::dthChannels);

        // Electricity: the providers with the extra field each asks for, the billing units, the
        // bill of a consumer number ("status" CODE_27 and "bill", or CODE_16 with no bill on
        // record) and the payment.
        server.post(ApiUrls.PROVIDERS_URL, RechargeHandlers::providers);
        server.post(ApiUrls.BILLING_UNITS_URL, call -> ((JSONObject) call.state().seed("recharge")).getJSONArray("billing_units").toString());
        server.post(ApiUrls.BILL_URL, RechargeHandlers::electricityBill);
        server.post(ApiUrls.ELECTRICITY_PAYMENT_URL, call -> recharge(call, "Electricity", call.param("electricity_number"),
                call.param("electricity_operator"), "", call.param("electricity_amount")));

        // ElectricityEuronet / ElectricityAllERecharge: the electricity operators and the extra
        // parameters an operator asks for ({"status", "message", "param_details": [{"paramName"}]}).
        server.post(ApiUrls.ELECTRICITY_OPERATORS, call -> operators(call, "Electricity").toString());
        server.post(ApiUrls.OPERATOR_PARAMETERS, RechargeHandlers::operatorParameters);

        // Gas: its operators, the bill of a number (shared with the postpaid mobile bill, FASTag and
        // the Euronet / AllE electricity forms: "status" "1" with "message", "bill" and "data",
        // the shapes each reads) and the payment.
        server.post(ApiUrls.GET_OPERATORS_URL, call -> operators(call, "GAS").toString());
        server.post(ApiUrls.FETCH_BILL_URL, RechargeHandlers::fetchBill);
        server.post(ApiUrls.GAS_PAYMENT_URL, call -> recharge(call, "GAS", call.param("gas_number"),
                call.param("gas_operator"), "", call.param("gas_amount")));

        // The other bill services: each has its operator list and its payment.
        server.post(ApiUrls.BROADBAND_OPERATORS, call -> operators(call, "Broadband").toString());
        server.post(ApiUrls.GIFT_VOUCHER_OPERATORS, call -> operators(call, "Gift Vouchers").toString());
        server.post(ApiUrls.GOOGLE_PLAY_OPERATORS, call -> operators(call, "Google Play").toString());
        server.post(ApiUrls.METRO_OPERATOR_LIST, call -> operators(call, "Metro").toString());
        server.post(ApiUrls.WATER_OPERATORS, call -> operators(call, "Water").toString());
        server.post(ApiUrls.LANDLINE_RECHARGE, call -> recharge(call, "Landline", call.param("landline_std_code") + call.param("landline_number"),
                call.param("landline_operator"), "", call.param("landline_amount")));
        server.post(ApiUrls.INSURANCE_SUBMIT, call -> recharge(call, "Insurance", call.param("insurance_number"),
                call.param("insurance_operator"), "", call.param("insurance_amount")));
        server.post(ApiUrls.BROADBAND_RECHARGE_URL, call -> payment(call, "BroadBand"));
        server.post(ApiUrls.FASTAG_RECHARGE_URL, call -> payment(call, "FasTag"));
        server.post(ApiUrls.GIFT_VOUCHER_RECHARGE, call -> payment(call, "Gift Vouchers"));
        server.post(ApiUrls.GOOGLE_PLAY_RECHARGE, call -> payment(call, "Google Play"));
        server.post(ApiUrls.METRO_RECHARGE, call -> payment(call, "Metro"));
        server.post(ApiUrls.WATER_BILL_PAYMENT, call -> payment(call, "Water"));
        server.post(ApiUrls.LOAN_PAYMENT_URL, call -> recharge(call, "Loan Emi", call.param("loan_number"),
                call.param("operator_id"), "", call.param("amount")));

        // ApiUrls.RECHARGE (= rechargeUrl = RECHARGE_URL): the confirm screens' UPI option asks for a
        // UPI payment link (ApiResponseHandler opens a UPI app with it; nothing is paid here), while
        // UtilitiesPaymentsConfirm's wallet payment posts the same path with a checkToken.
        server.post(ApiUrls.RECHARGE, call -> call.has("checkToken") ? payment(call, "Utilities Payments") : upiLink(call));
        // The same UPI option of ElectricityBill and ServiceConfirm (LandlineBillConfirm posts W2, the
        // RECHARGE path).
        server.post(ApiUrls.ELECTRICITY_BILL_PAYMENT, RechargeHandlers::upiLink);
        server.post(ApiUrls.SERVICE_URL, RechargeHandlers::upiLink);

        // Broadband's bill ({"status", "message", "data": {CustomerName, BillNumber, ...}}) and the
        // insurance policy check before its confirm screen (the reply is not read).
        server.post(ApiUrls.BROADBAND_BILL_INFO, RechargeHandlers::broadbandBill);
        server.post(ApiUrls.VIEW_INSURANCE_INFO, call -> new JSONObject().put("status", StatusCodes.CODE_ONE.toString())
                .put("message", "").toString());

        // The generic service screens (Service, Service1, ServiceConfirm): an operator's settings and
        // input fields, then the payment of the filled fields (the bill fetch is FETCH_BILL_URL's path).
        server.post(ApiUrls.OPERATOR_DETAILS, RechargeHandlers::operatorDetails);
        server.post(ApiUrls.SUBMIT_SERVICE, call -> recharge(call, service(call, call.param("service_type")), call.param("number"),
                call.param("operator_id"), "", call.param("amount")));

        // Service1 lists the operators of its service id.
        server.post(ApiUrls.SERVICE_OPERATORS, call -> operators(call, service(call, call.param("service_id"))).toString());

        // The commission a recharge earns: {"status", "message" = the amount}, from the operator's
        // rate for the account's type, as the recharge records it.
        server.post(ApiUrls.CASHBACK_URL, RechargeHandlers::commission);
        server.post(ApiUrls.CHECK_COMMISSION, RechargeHandlers::commission);

        // Promo codes: the seeded list, and whether one applies (CODE_52) or not (CODE_53) to an
        // operator and amount for this account.
        server.post(ApiUrls.PROMOCODE_LIST, call -> call.state().seedArray("promocodes").toString());
        server.post(ApiUrls.APPLY_PROMOCODE, RechargeHandlers::applyPromocode);

        // Wrong DTH recharges: a report needs a DTH recharge of this account to the incorrect
        // number with that operator (CODE_27 submitted, CODE_THREE "no such recharge"); the list
        // pages by offset, newest first, after its count.
        server.post(ApiUrls.DTH_WRONG_RECHARGE_SUBMIT, call -> wrongRecharge(call, reports));
        server.post(ApiUrls.DTH_WRONG_RECHARGE_COUNT, call -> new JSONObject()
                .put("count", String.valueOf(reportsOf(call, reports).size())).toString());
        server.post(ApiUrls.DTH_WRONG_RECHARGE_LIST, call -> {
            List<JSONObject> mine = reportsOf(call, reports);
            int offset;
            try {
                offset = Integer.parseInt(call.param("offset").trim());
            } catch (Exception e) {
                offset = 0;
            }
            JSONArray page = new JSONArray();
            for (int i = offset; i < mine.size() && i < offset + PAGE; i++)
                page.put(mine.get(i));
            return page.toString();
        });

        // Heavy refresh of a DTH connection (HeavyRefresh's check, AdisDTHActivity's option): sent
        // for a seeded customer of that operator and number.
        server.post(ApiUrls.VALIDATE_CUSTOMER_URL, RechargeHandlers::heavyRefresh);
        server.post(ApiUrls.HEAVY_REFRESH_URL, RechargeHandlers::heavyRefresh);
        // CUSTOMER_INFO_URL (= customerInfo): AdisDTHActivity sends a DTH number with service_type
        // and gets the customer's details; MobileToDTHID sends a mobile number and gets the DTH ids
        // registered to it.
        server.post(ApiUrls.CUSTOMER_INFO_URL, call -> call.has("service_type") ? dthDetails(call) : dthIds(call));

        // DTHCustomerInfo and InsuranceConfirm read the payment options (as PAYMENT_OPTIONS answers
        // them, WalletHandlers) from their own URLs.
        server.post(ApiUrls.DTH_CUSTOMER_INFO, call -> paymentOptions(server, call));
        server.post(ApiUrls.INSURANCE_WALLET_BALANCE, call -> paymentOptions(server, call));
        // Landline's operator list.
        server.post(ApiUrls.RECENT_RECHARGES, call -> operators(call, "Landline").toString());
        // AdisDTHActivity shows its check-operator button when this is "1".
        server.post(ApiUrls.CHECK_VISIBILITY_URL, call -> new JSONObject()
                .put("dth_operator_checking", StatusCodes.CODE_ONE.toString()).toString());

        // The generic service pickers: VIP numbers, OTT plans ({"status", "data"}) and set-top boxes.
        server.post(ApiUrls.VIP_NUMBERS, call -> ((JSONObject) call.state().seed("recharge")).getJSONArray("vip_numbers").toString());
        server.post(ApiUrls.GET_OTT_PLANS, call -> new JSONObject().put("status", StatusCodes.CODE_ONE.toString())
                .put("data", ((JSONObject) call.state().seed("recharge")).getJSONArray("ott_plans")).toString());
        server.post(ApiUrls.GET_SET_TOP_BOXES, call -> ((JSONObject) call.state().seed("recharge")).getJSONArray("set_top_boxes").toString());

        // The packages of a set-top box (Service1's BOX_PACKAGES, Service's dthPackagesUrl):
        // [{"package_name", "amount", "description", "package_key"}] from seed "box_packages".
        server.post(ApiUrls.BOX_PACKAGES, RechargeHandlers::boxPackages);
        server.post(ApiUrls.dthPackagesUrl, RechargeHandlers::boxPackages);
        // AllServices1's onboarding: the partner id, a fresh token and the member id (as
        // HomeHandlers answers the home screen's Teldevik onboarding).
        server.post(ApiUrls.onboardingUrl, call -> new JSONObject()
                .put("partnerId", call.state().seed.getJSONObject("teldevik_partner").getString("partner_id"))
                .put("jwt", LoginHandlers.token()).put("customer_display_id", call.account().displayId).toString());
        // DTHPlanImage: the path of the operator's plan image under the image URL, "" for none.
        server.post(ApiUrls.DTH_PLAN_IMAGE, call -> ((JSONObject) call.state().seed("recharge"))
                .getJSONObject("dth_plan_images").optString(call.param("operator_id"), ""));

        // The operators' icons (the forms load them from IMAGE_BASE_URL, OPERATOR_IMAGE_URL and the
        // banner URL): small plain PNGs, as AccountHandlers serves its images.
        JSONArray common = server.state.seedArray("operators");
        JSONArray own = ((JSONObject) server.state.seed("recharge")).optJSONArray("operators");
        List<String> icons = new ArrayList<>();
        for (int i = 0; i < common.length(); i++)
            icons.add(common.optJSONObject(i).optString("operator_image"));
        for (int i = 0; i < own.length(); i++)
            icons.add(own.optJSONObject(i).optString("operator_image"));
        for (String icon : icons)
            for (String base : new String[]{ApiUrls.IMAGE_BASE_URL, ApiUrls.OPERATOR_IMAGE_URL, ApiUrls.bannerBaseUrl})
                server.bytes(base + icon, call -> AccountHandlers.plainPng(48, 48));
        // The DTH plan images DTH_PLAN_IMAGE names (under the image URL).
        JSONObject planImages = ((JSONObject) server.state.seed("recharge")).optJSONObject("dth_plan_images");
        java.util.Iterator<String> operatorIds = planImages.keys();
        while (operatorIds.hasNext())
            server.bytes(ApiUrls.IMAGE_BASE_URL + planImages.optString(operatorIds.next()), call -> AccountHandlers.plainPng(96, 64));

        // Recent recharges of a service type, newest first.
        server.post(ApiUrls.RECHARGE_HISTORY, RechargeHandlers::history);
    }

    /** The service a service_type / service_id code names ("1": Prepaid-Mobile, "2": Postpaid-Mobile, "4": DTH, ...). */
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

    /** The operators of one service (all of them when service is null), the session's service from now on. */
    public static JSONArray operators(Call call, String service) throws Exception {
        if (service != null && call.account() != null)
            call.account().data.put("operators_service", service);
        JSONArray list = new JSONArray();
        JSONArray all = allOperators(call);
        for (int i = 0; i < all.length(); i++) {
            JSONObject operator = all.getJSONObject(i);
            if (service == null || operator.getString("service").equalsIgnoreCase(operatorService(service)))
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
        // MobilePlansActivity and AdisMobilePlansActivity send a circle, and read "records" as
        // {plan name: [{"rs", "desc", "validity"}]} of that circle's plans.
        if (call.has("circle"))
            return circlePlans(call, operatorId, call.param("circle"));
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

    public static String circlePlans(Call call, String operatorId, String circleId) throws Exception {
        JSONObject records = new JSONObject();
        JSONArray plans = call.state().seedArray("plans");
        for (int i = 0; i < plans.length(); i++) {
            JSONObject plan = plans.getJSONObject(i);
            if (plan.getString("operator_id").equals(operatorId) && plan.optString("circle_id").equals(circleId)) {
                if (!records.has(plan.getString("plan_name")))
                    records.put(plan.getString("plan_name"), new JSONArray());
                records.getJSONArray(plan.getString("plan_name")).put(new JSONObject().put("rs", plan.getString("amount"))
                        .put("desc", plan.getString("plan_details")).put("validity", plan.getString("validity")));
            }
        }
        return new JSONObject().put("status", StatusCodes.CODE_ONE.toString()).put("records", records).toString();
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
        // A surcharge is paid on top of the amount, an applying promocode's cashback comes off it
        // (cashback_type "1" a percent of the amount, "2" rupees, as TypeConstants reads them).
        JSONObject earned = new JSONObject().put("commission", "0.00").put("surcharge", "0.00");
        earning(call, operator.getString("operator_id"), amount, earned);
        JSONObject promocode = promocode(call, operator.getString("operator_id"), amount);
        BigDecimal cashback = promocode == null ? BigDecimal.ZERO : promocode.getString("cashback_type").equals("1")
                ? amount.multiply(new BigDecimal(promocode.getString("cashback"))).movePointLeft(2) : new BigDecimal(promocode.getString("cashback"));
        boolean paid = call.state().debit(call.account(), BackendState.MAIN,
                amount.add(new BigDecimal(earned.getString("surcharge"))).subtract(cashback));
        JSONObject circle = circle(call, circleId);
        JSONObject details = new JSONObject().put("number", number.trim())
                .put("operator_id", operator.getString("operator_id"))
                .put("operator_name", operator.getString("operator_name"))
                .put("icon", operator.getString("operator_image"))
                .put("circle_id", circleId)
                .put("circle_name", circle != null ? circle.getString("circle_name") : "")
                .put("operator_reference", paid ? "OP" + System.nanoTime() % 1000000000L : "")
                .put("api_message", paid ? "Recharge successful" : "Insufficient wallet balance")
                .put("commission", paid ? earned.getString("commission") : "0.00")
                .put("surcharge", paid ? earned.getString("surcharge") : "0.00");
        if (paid && promocode != null)
            details.put("promocode_id", promocode.getString("promocode_id")).put("cashback", cashback.setScale(2, java.math.RoundingMode.HALF_UP).toPlainString());
        JSONObject transaction = call.state().record(call.account(), service, amount,
                (paid ? StatusCodes.CODE_ONE : StatusCodes.CODE_TWO).toString(), details);
        // The status push the account's device gets (MyFirebaseMessagingService's recharge message).
        call.state().push(call.account(), new JSONObject().put("title", paid ? "RECHARGE SUCCESS" : "RECHARGE FAILED")
                .put("operator", operator.getString("operator_name")).put("number", number.trim()).put("amount", amount.toPlainString()));
        return new JSONObject().put("status", (paid ? StatusCodes.CODE_ONE : StatusCodes.CODE_TWO).toString())
                .put("txn_id", transaction.getString("txn_id")).toString();
    }

    /**
     * Puts the commission or surcharge of a recharge into details: the rate of seed
     * "other_services".commissions for the account's type and the operator, type "1" a commission
     * and "2" a surcharge (CommissionType), is_flat_percent "1" a percent of the amount and "2"
     * rupees (as MyCommission shows them).
     */
    public static void earning(Call call, String operatorId, BigDecimal amount, JSONObject details) throws Exception {
        JSONArray rates = ((JSONObject) call.state().seed("other_services")).getJSONArray("commissions");
        for (int i = 0; i < rates.length(); i++) {
            JSONObject rate = rates.getJSONObject(i);
            if (!rate.getString("operator_id").equals(operatorId) || !rate.getString("customer_type").equals(call.account().type))
                continue;
            BigDecimal value = new BigDecimal(rate.getString("commission_surcharge"));
            if (rate.getString("is_flat_percent").equals("1"))
                value = amount.multiply(value).movePointLeft(2);
            details.put(rate.getString("type").equals("2") ? "surcharge" : "commission", value.setScale(2, java.math.RoundingMode.HALF_UP).toPlainString());
        }
    }

    public static JSONObject bill(Call call, String operatorId, String number) throws Exception {
        JSONArray bills = ((JSONObject) call.state().seed("recharge")).getJSONArray("bills");
        for (int i = 0; i < bills.length(); i++) {
            JSONObject bill = bills.getJSONObject(i);
            if (bill.getString("operator_id").equals(operatorId) && bill.getString("consumer_number").equals(number.trim()))
                return bill;
        }
        return null;
    }

    /** [{"operator_id", "operator_name", "icon", "validator2", "data"}]: the electricity operators. */
    public static String providers(Call call) throws Exception {
        JSONObject fields = ((JSONObject) call.state().seed("recharge")).getJSONObject("electricity");
        JSONArray list = operators(call, "Electricity");
        for (int i = 0; i < list.length(); i++) {
            JSONObject provider = list.getJSONObject(i);
            JSONObject field = fields.optJSONObject(provider.getString("operator_id"));
            provider.put("validator2", field != null ? field.getString("validator2") : "0");
            provider.put("data", field != null ? field.getString("data") : "");
        }
        return list.toString();
    }

    public static String electricityBill(Call call) throws Exception {
        JSONObject bill = bill(call, call.param("operator_id"), call.param("consumer_number"));
        if (bill == null)
            return new JSONObject().put("status", StatusCodes2.CODE_16.toString()).toString();
        return new JSONObject().put("status", StatusCodes2.CODE_27.toString())
                .put("bill", new JSONObject().put("consumer_number", bill.getString("consumer_number"))
                        .put("billing_unit", bill.getString("billing_unit"))
                        .put("due_date", bill.getString("due_date"))
                        .put("amount", bill.getString("amount"))
                        .put("name", bill.getString("name"))
                        .put("validator3", "")).toString();
    }

    public static String broadbandBill(Call call) throws Exception {
        JSONObject bill = bill(call, call.param("operator_id"), call.param("number"));
        if (bill == null)
            return new JSONObject().put("status", StatusCodes.CODE_TWO.toString()).put("message", "No bill found").toString();
        return new JSONObject().put("status", StatusCodes.CODE_ONE.toString()).put("message", "Bill fetched")
                .put("data", new JSONObject().put("CustomerName", bill.getString("name"))
                        .put("BillNumber", "BN" + bill.getString("consumer_number"))
                        .put("BillPeriod", "Monthly")
                        .put("BillDate", bill.getString("due_date"))
                        .put("BillDueDate", bill.getString("due_date"))
                        .put("BillAmount", bill.getString("amount"))).toString();
    }

    /**
     * The bill of a number: Gas and MobileActivity send "mobile_number", Fastag "number", the
     * Euronet / AllE electricity forms "parameteres" (a JSON array, the consumer number first).
     * "bill" is what Gas and MobileActivity read; "data" carries what Fastag and AllE read and,
     * under "BillDetail", Euronet's bill (its "Amount" in paise).
     */
    public static String fetchBill(Call call) throws Exception {
        String number = call.has("mobile_number") ? call.param("mobile_number") : call.param("number");
        JSONArray parameters = call.has("parameteres") ? new JSONArray(call.param("parameteres")) : null;
        if (parameters != null)
            number = parameters.optString(0, "");
        JSONObject bill = bill(call, call.param("operator_id"), number);
        if (bill == null)
            return new JSONObject().put("status", StatusCodes.CODE_TWO.toString()).put("message", "No bill found").toString();
        String reference = "BF" + System.nanoTime() % 1000000000L;
        String billNumber = "BN" + bill.getString("consumer_number");
        String billDate = bill.optString("bill_date", bill.getString("due_date"));
        return new JSONObject().put("status", StatusCodes.CODE_ONE.toString()).put("message", "Bill fetched")
                .put("bill", new JSONObject().put("consumer_number", bill.getString("consumer_number"))
                        .put("due_date", bill.getString("due_date"))
                        .put("amount", bill.getString("amount"))
                        .put("name", bill.getString("name")))
                .put("data", new JSONObject().put("CustomerName", bill.getString("name"))
                        .put("BillNumber", billNumber)
                        .put("BillPeriod", "Monthly")
                        .put("BillDate", billDate)
                        .put("BillDueDate", bill.getString("due_date"))
                        .put("DueDate", bill.getString("due_date"))
                        .put("BillAmount", bill.getString("amount"))
                        .put("max_recharge_amount", bill.optString("max_recharge_amount", bill.getString("amount")))
                        .put("tag_status", bill.optString("tag_status", ""))
                        .put("vehical_model", bill.optString("vehicle_model", ""))
                        .put("TransactionId", reference)
                        .put("parameteres", (parameters != null ? parameters : new JSONArray().put(number)).toString())
                        .put("PaymentRefNo", reference)
                        .put("BillPaymentToken", "BT" + reference)
                        .put("Pay2newRefNo", "P2N" + reference)
                        .put("SubscriptionDetails", new JSONArray())
                        .put("BillDetail", new JSONObject().put("CustomerName", bill.getString("name"))
                                .put("Amount", new BigDecimal(bill.getString("amount")).movePointRight(2).setScale(0, java.math.RoundingMode.HALF_UP).toPlainString())
                                .put("DueDate", bill.getString("due_date"))
                                .put("CustConvFee", "0")
                                .put("CustConvDesc", "")
                                .put("BillDate", billDate)
                                .put("BillNumber", billNumber)
                                .put("BillPeriod", "Monthly")
                                .put("AdditionalAmount", new JSONArray()))).toString();
    }

    /**
     * {"status", "message", "param_details": [{"paramName"}]}: the consumer number, then "BU" (the
     * name the electricity forms fetch billing units for) when the operator's bills carry one.
     */
    public static String operatorParameters(Call call) throws Exception {
        JSONObject operator = operator(call, call.param("operator_id"));
        if (operator == null)
            return new JSONObject().put("status", StatusCodes.CODE_TWO.toString()).put("message", "Operator not found").toString();
        JSONArray details = new JSONArray().put(new JSONObject().put("paramName", "Consumer Number"));
        boolean billingUnit = false;
        JSONArray bills = ((JSONObject) call.state().seed("recharge")).getJSONArray("bills");
        for (int i = 0; i < bills.length(); i++)
            billingUnit |= bills.getJSONObject(i).getString("operator_id").equals(operator.getString("operator_id"))
                    && !bills.getJSONObject(i).getString("billing_unit").isEmpty();
        if (billingUnit)
            details.put(new JSONObject().put("paramName", "BU"));
        return new JSONObject().put("status", StatusCodes.CODE_ONE.toString()).put("message", "")
                .put("param_details", details).toString();
    }

    public static String boxPackages(Call call) throws Exception {
        JSONArray packages = ((JSONObject) call.state().seed("recharge")).getJSONObject("box_packages").optJSONArray(call.param("box_id"));
        return (packages != null ? packages : new JSONArray()).toString();
    }

    /** {"status": "1", "qr_string": "upi://pay?..."} for the amount; unpaid until a UPI app pays. */
    public static String upiLink(Call call) throws Exception {
        JSONObject support = (JSONObject) call.state().seed("support");
        String payee = support != null ? support.optString("upi_id", "srplus@upi") : "srplus@upi";
        return new JSONObject().put("status", StatusCodes.CODE_ONE.toString())
                .put("qr_string", "upi://pay?pa=" + payee + "&am=" + call.param("amount") + "&tn=" + call.param("number"))
                .put("message", "").toString();
    }

    /** The commission a recharge of the amount to the operator would earn, from the rate the recharge records it with. */
    public static String commission(Call call) throws Exception {
        BigDecimal amount;
        try {
            amount = new BigDecimal(call.param("amount").trim());
        } catch (Exception e) {
            amount = BigDecimal.ZERO;
        }
        JSONObject earned = new JSONObject();
        if (amount.signum() > 0)
            earning(call, call.param("operator_id"), amount, earned);
        if (!earned.has("commission"))
            return new JSONObject().put("status", StatusCodes.CODE_TWO.toString()).put("message", "No commission").toString();
        return new JSONObject().put("status", StatusCodes.CODE_ONE.toString()).put("message", earned.getString("commission")).toString();
    }

    public static String applyPromocode(Call call) throws Exception {
        BigDecimal amount;
        try {
            amount = new BigDecimal(call.param("amount").trim());
        } catch (Exception e) {
            amount = BigDecimal.ZERO;
        }
        return (promocode(call, call.param("operator_id"), amount) != null ? StatusCodes2.CODE_52 : StatusCodes2.CODE_53).toString();
    }

    /**
     * The seeded promocode of the call's promocode_id when it applies to a recharge of the amount to
     * the operator: one of its operators, at least its min_amount, the account's first successful
     * recharge where is_for_first_recharge is "1", used by the account fewer than number_of_times.
     */
    public static JSONObject promocode(Call call, String operatorId, BigDecimal amount) throws Exception {
        JSONArray promocodes = call.state().seedArray("promocodes");
        for (int i = 0; i < promocodes.length(); i++) {
            JSONObject promocode = promocodes.getJSONObject(i);
            if (!promocode.getString("promocode_id").equals(call.param("promocode_id")))
                continue;
            JSONArray operators = promocode.getJSONArray("operators");
            boolean forOperator = false;
            for (int j = 0; j < operators.length(); j++)
                forOperator |= operators.getJSONObject(j).getString("operator_id").equals(operatorId);
            int recharges = 0, used = 0;
            for (JSONObject transaction : call.state().transactions(call.account()))
                if (ReportHandlers.recharge(transaction) && ReportHandlers.success(transaction)) {
                    recharges++;
                    used += promocode.getString("promocode_id").equals(transaction.optString("promocode_id")) ? 1 : 0;
                }
            if (forOperator && amount.compareTo(new BigDecimal(promocode.getString("min_amount"))) >= 0
                    && (!promocode.getString("is_for_first_recharge").equals("1") || recharges == 0)
                    && used < Integer.parseInt(promocode.getString("number_of_times")))
                return promocode;
        }
        return null;
    }

    public static String wrongRecharge(Call call, List<JSONObject> reports) throws Exception {
        String incorrect = call.param("incorrect_number").trim();
        String correct = call.param("correct_number").trim();
        JSONObject operator = operator(call, call.param("operator_id"));
        if (operator == null || incorrect.isEmpty() || correct.isEmpty())
            return StatusCodes2.SOMETHING_WENT_WRONG.toString();
        JSONObject recharge = null;
        for (JSONObject transaction : call.state().transactions(call.account(), DTH))
            if (recharge == null && transaction.optString("number").equals(incorrect)
                    && transaction.optString("operator_id").equals(operator.getString("operator_id")))
                recharge = transaction;
        if (recharge == null)
            return StatusCodes.CODE_THREE.toString();
        synchronized (reports) {
            reports.add(new JSONObject().put("id", String.valueOf(reports.size() + 1))
                    .put("customer_id", call.account().id)
                    .put("operator_id", operator.getString("operator_id"))
                    .put("icon", operator.getString("operator_image"))
                    .put("incorrect_number", incorrect)
                    .put("correct_number", correct)
                    .put("description", call.param("description"))
                    .put("status", com.fennotro.data.TransactionStatus.PROCESSING.toString())
                    .put("ref_no", recharge.getString("txn_id"))
                    .put("admin_remark", "")
                    .put("created_at", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date())));
        }
        return StatusCodes2.CODE_27.toString();
    }

    /** The account's wrong recharge reports, newest first. */
    public static List<JSONObject> reportsOf(Call call, List<JSONObject> reports) {
        List<JSONObject> mine = new ArrayList<>();
        synchronized (reports) {
            for (int i = reports.size() - 1; i >= 0; i--)
                if (reports.get(i).optString("customer_id").equals(call.account().id))
                    mine.add(reports.get(i));
        }
        return mine;
    }

    public static String paymentOptions(BackendServer server, Call call) throws Exception {
        BackendServer.Route route = server.routes.get(java.net.URI.create(ApiUrls.PAYMENT_OPTIONS).getPath());
        return route != null ? route.handler.handle(call) : StatusCodes2.SOMETHING_WENT_WRONG.toString();
    }

    /** A bill or voucher payment sent as "number", "operator_id" and "amount". */
    public static String payment(Call call, String service) throws Exception {
        return recharge(call, service, call.param("number"), call.param("operator_id"), "", call.param("amount"));
    }

    /** The service the operators of a service name are seeded under: "Mobile" for both mobile services. */
    public static String operatorService(String service) {
        return service.endsWith("-" + MOBILE) ? MOBILE : service;
    }

    /** The code an operators' service has in the "service_types" map (the first one: "1" for Mobile). */
    public static String serviceCode(Call call, String service) throws Exception {
        JSONObject types = ((JSONObject) call.state().seed("recharge")).getJSONObject("service_types");
        java.util.Iterator<String> codes = types.keys();
        while (codes.hasNext()) {
            String code = codes.next();
            if (operatorService(types.getString(code)).equalsIgnoreCase(service))
                return code;
        }
        return "";
    }

    public static String operatorDetails(Call call) throws Exception {
        JSONObject operator = operator(call, call.param("operator_id"));
        if (operator == null)
            return StatusCodes2.SOMETHING_WENT_WRONG.toString();
        boolean hasBill = false;
        JSONArray bills = ((JSONObject) call.state().seed("recharge")).getJSONArray("bills");
        for (int i = 0; i < bills.length(); i++)
            hasBill |= bills.getJSONObject(i).getString("operator_id").equals(operator.getString("operator_id"));
        String yes = StatusCodes.CODE_ONE.toString();
        String no = StatusCodes2.CODE_16.toString();
        // The operator's own input fields (seed "operator_parameters"), else the common ones.
        JSONObject recharge = (JSONObject) call.state().seed("recharge");
        JSONArray parameters = recharge.getJSONObject("operator_parameters").optJSONArray(operator.getString("operator_id"));
        if (parameters == null)
            parameters = recharge.getJSONArray("service_parameters");
        return new JSONObject().put("operator_id", operator.getString("operator_id"))
                .put("operator_name", operator.getString("operator_name"))
                .put("operator_code", operator.getString("operator_code"))
                .put("service_id", serviceCode(call, operator.getString("service")))
                .put("icon", operator.getString("operator_image"))
                .put("has_plan", no).put("has_roffer", no).put("has_promo", no)
                .put("has_bill", hasBill ? yes : no)
                .put("status", yes)
                .put("parameters", parameters.toString())
                .put("services", operator.optString("services"))
                .put("amount_editable", yes).toString();
    }

    public static JSONObject dthCustomerOf(Call call, String operatorId, String number) throws Exception {
        JSONArray customers = ((JSONObject) call.state().seed("recharge")).getJSONArray("dth_customers");
        for (int i = 0; i < customers.length(); i++) {
            JSONObject customer = customers.getJSONObject(i);
            if (customer.getString("operator_id").equals(operatorId) && customer.getString("number").equals(number.trim()))
                return customer;
        }
        return null;
    }

    public static String heavyRefresh(Call call) throws Exception {
        JSONObject customer = dthCustomerOf(call, call.param("operator_id"), call.param("number"));
        if (customer == null)
            return new JSONObject().put("status", StatusCodes.CODE_TWO.toString()).put("message", "Customer not found").toString();
        return new JSONObject().put("status", StatusCodes.CODE_ONE.toString()).put("desc", "Heavy refresh sent")
                .put("customerName", customer.getString("customer_name")).toString();
    }

    /** {"status": "true", then one key per detail shown}, or CODE_16 for an unknown number. */
    public static String dthDetails(Call call) throws Exception {
        JSONObject customer = dthCustomerOf(call, call.param("operator_id"), call.param("number"));
        if (customer == null)
            return StatusCodes2.CODE_16.toString();
        return new JSONObject().put("status", "true")
                .put("Customer Name", customer.getString("customer_name"))
                .put("Plan", customer.getString("plan_name"))
                .put("Monthly Amount", customer.getString("plan_amount"))
                .put("Balance", customer.getString("balance"))
                .put("Next Due Date", customer.getString("next_due_date")).toString();
    }

    /**
     * {"status": "1", "message": [entry]}: entry "status" "1" with one "Custmerid" and
     * "customerName", or "0" with several "Custmerid" or, for none, a "desc".
     */
    public static String dthIds(Call call) throws Exception {
        JSONArray customers = ((JSONObject) call.state().seed("recharge")).getJSONArray("dth_customers");
        List<JSONObject> found = new ArrayList<>();
        for (int i = 0; i < customers.length(); i++) {
            JSONObject customer = customers.getJSONObject(i);
            if (customer.getString("operator_id").equals(call.param("operator_id")) && customer.optString("mobile").equals(call.param("number").trim()))
                found.add(customer);
        }
        JSONObject entry = new JSONObject();
        if (found.size() == 1) {
            entry.put("status", StatusCodes.CODE_ONE.toString()).put("Custmerid", found.get(0).getString("number"))
                    .put("customerName", found.get(0).getString("customer_name"));
        } else if (found.isEmpty()) {
            entry.put("status", StatusCodes2.CODE_16.toString()).put("desc", "No DTH connection is registered to this number");
        } else {
            JSONArray ids = new JSONArray();
            for (JSONObject customer : found)
                ids.put(customer.getString("number"));
            entry.put("status", StatusCodes2.CODE_16.toString()).put("Custmerid", ids);
        }
        return new JSONObject().put("status", StatusCodes.CODE_ONE.toString()).put("message", new JSONArray().put(entry)).toString();
    }

    public static String dthCustomer(Call call) throws Exception {
        JSONObject customer = dthCustomerOf(call, call.param("operator"), call.param("number"));
        if (customer != null)
            return new JSONObject().put("status", "true")
                        .put("customer_name", customer.getString("customer_name"))
                        .put("plan_details", customer.getString("plan_name"))
                        .put("monthly_plan", customer.getString("plan_amount"))
                        .put("account_balance", customer.getString("balance"))
                        .put("next_due", customer.getString("next_due_date"))
                        .put("last_recharge_date", customer.getString("last_recharge_date"))
                        .put("last_recharge", customer.getString("last_recharge")).toString();
        return StatusCodes2.CODE_16.toString();
    }

    /** {"status": "1", "data": [package]}: the operator's plans as DTH packages of type "COMBO". */
    public static String dthPackages(Call call) throws Exception {
        JSONArray list = new JSONArray();
        JSONArray plans = call.state().seedArray("plans");
        for (int i = 0; i < plans.length(); i++) {
            JSONObject plan = plans.getJSONObject(i);
            if (!plan.getString("operator_id").equals(call.param("operator_id")))
                continue;
            BigDecimal amount = new BigDecimal(plan.getString("amount"));
            list.put(new JSONObject().put("packagename", plan.getString("plan_name"))
                    .put("amount", amount.toPlainString())
                    .put("amount_3", amount.multiply(new BigDecimal(3)).toPlainString())
                    .put("amount_6", amount.multiply(new BigDecimal(6)).toPlainString())
                    .put("amount_12", amount.multiply(new BigDecimal(12)).toPlainString())
                    .put("description", plan.getString("plan_details"))
                    .put("package_type", "COMBO")
                    .put("package_language", "Hindi")
                    .put("packageid", plan.getString("plan_id")));
        }
        return new JSONObject().put("status", StatusCodes.CODE_ONE.toString()).put("data", list).toString();
    }

    /** {"status": "1", "data": [{"channelname", "category", "logo"}]} of the seeded package. */
    public static String dthChannels(Call call) throws Exception {
        JSONObject channels = ((JSONObject) call.state().seed("recharge")).getJSONObject("dth_channels");
        JSONArray list = channels.optJSONArray(call.param("package_id"));
        if (list == null)
            return new JSONObject().put("status", StatusCodes.CODE_TWO.toString()).put("message", "No channels found").toString();
        return new JSONObject().put("status", StatusCodes.CODE_ONE.toString()).put("data", list).toString();
    }

    /** {"status": "1", "data": {"Plan": [{"plan_name", "desc", "rs": {"1 MONTHS": amount, ...}}]}} from seed "plans". */
    public static String dthPlans(Call call) throws Exception {
        JSONArray list = new JSONArray();
        JSONArray plans = call.state().seedArray("plans");
        for (int i = 0; i < plans.length(); i++) {
            JSONObject plan = plans.getJSONObject(i);
            if (plan.getString("operator_id").equals(call.param("operator_id")))
                list.put(new JSONObject().put("plan_name", plan.getString("plan_name"))
                        .put("desc", plan.getString("plan_details"))
                        .put("rs", new JSONObject().put(plan.getString("validity"), plan.getString("amount"))));
        }
        return new JSONObject().put("status", StatusCodes.CODE_ONE.toString())
                .put("data", new JSONObject().put("Plan", list)).toString();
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
