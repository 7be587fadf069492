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
        // wallet to the member's, "0" takes it back (DMT_FUND_TRANSFER: the DMT wallets, i.e. the
        // AEPS wallets). 42 done, 43 the giver's balance is short, 44 not the caller's member or
        // no valid amount. Both accounts record the transfer.
        server.post(ApiUrls.FUND_TRANSFER, call -> fundTransfer(call, BackendState.MAIN));
        server.post(ApiUrls.DMT_FUND_TRANSFER, call -> fundTransfer(call, BackendState.AEPS));
        // FundTransfer's list of the DMT wallet members: the caller's members with their DMT wallet.
        server.post(ApiUrls.DMT_WALLET_MEMBERS, call -> {
            JSONArray rows = new JSONArray();
            for (BackendState.Account member : call.state().accounts())
                if (call.account().id.equals(member.data.optString("upline_id")))
                    rows.put(new JSONObject().put("customer_id", member.id).put("customer_display_id", member.displayId)
                            .put("first_name", member.firstName).put("last_name", member.lastName).put("mobile", member.mobile)
                            .put("business_name", member.data.optString("business_name"))
                            .put("money_transfer_wallet_balance", member.aeps.toPlainString()));
            return rows.toString();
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

        // The packages of an account type (MemberRegistration, MemberRegistrationNew): seed "other_services".packages.
        server.post(ApiUrls.packageListUrl, call -> {
            JSONArray rows = new JSONArray();
            JSONArray packages = other(call).getJSONArray("packages");
            for (int i = 0; i < packages.length(); i++)
                if (packages.getJSONObject(i).getString("customer_type").equals(call.param("type")))
                    rows.put(packages.getJSONObject(i));
            return rows.toString();
        });

        // Packages (the distributor's own, seed "other_services".packages created_by): the list
        // with the limit, create or rename (27; 35 no name or type; 75 the limit is reached), and the
        // commission of each operator in a package, changed by UPDATE_PACKAGE's package_list.
        server.post(ApiUrls.PACKAGES, call -> {
            JSONArray mine = new JSONArray();
            JSONArray packages = other(call).getJSONArray("packages");
            for (int i = 0; i < packages.length(); i++)
                if (packages.getJSONObject(i).optString("created_by").equals(call.account().id))
                    mine.put(packages.getJSONObject(i));
            return new JSONObject().put("limit", new JSONObject().put("package_limit", other(call).getString("package_limit"))
                    .put("package_count", String.valueOf(mine.length()))).put("packages", mine).toString();
        });
        server.post(ApiUrls.CREATE_PACKAGE_URL, call -> {
            String name = call.param("package_name").trim();
            String type = call.param("customer_type");
            if (name.isEmpty() || type.equals("0") || type.isEmpty())
                return StatusCodes2.CODE_35.toString();
            JSONArray packages = other(call).getJSONArray("packages");
            JSONObject edited = null;
            int count = 0;
            for (int i = 0; i < packages.length(); i++) {
                JSONObject entry = packages.getJSONObject(i);
                if (!entry.optString("created_by").equals(call.account().id))
                    continue;
                count++;
                if (entry.getString("package_id").equals(call.param("package_id")))
                    edited = entry;
            }
            if (edited == null && call.has("package_id"))
                return StatusCodes2.CODE_35.toString();
            if (edited == null && count >= Integer.parseInt(other(call).getString("package_limit")))
                return StatusCodes2.CODE_75.toString();
            if (edited == null) {
                edited = new JSONObject().put("package_id", String.valueOf(packages.length() + 1)).put("created_by", call.account().id)
                        .put("commission_type", "1").put("commission", "0").put("is_percent", "0");
                packages.put(edited);
            }
            edited.put("package_name", name).put("customer_type", type);
            return StatusCodes2.CODE_27.toString();
        });
        server.post(ApiUrls.PACKAGE_DETAILS, call -> {
            JSONObject pack = ShopHandlers.find(other(call).getJSONArray("packages"), "package_id", call.param("package_id"));
            JSONArray rows = new JSONArray();
            if (pack == null)
                return rows.toString();
            JSONObject details = pack.optJSONObject("details") != null ? pack.getJSONObject("details") : new JSONObject();
            JSONArray operators = call.state().seedArray("operators");
            for (int i = 0; i < operators.length(); i++) {
                JSONObject operator = operators.getJSONObject(i);
                String id = pack.getString("package_id") + "-" + operator.getString("operator_id");
                JSONObject own = null;
                JSONArray commissions = other(call).getJSONArray("commissions");
                for (int j = 0; j < commissions.length(); j++)
                    if (commissions.getJSONObject(j).getString("operator_id").equals(operator.getString("operator_id"))
                            && commissions.getJSONObject(j).getString("customer_type").equals(call.account().type))
                        own = commissions.getJSONObject(j);
                JSONObject set = details.optJSONObject(id) != null ? details.getJSONObject(id) : new JSONObject();
                rows.put(new JSONObject().put("details_id", id).put("operator_id", operator.getString("operator_id"))
                        .put("package_id", pack.getString("package_id")).put("operator_name", operator.getString("operator_name"))
                        .put("status", set.optString("status", "1"))
                        .put("self_commission", own == null ? "0" : own.getString("commission_surcharge"))
                        .put("self_type", own == null ? "1" : own.getString("type"))
                        .put("self_flat_percent", own == null ? "1" : own.getString("is_flat_percent"))
                        .put("commission_surcharge", set.optString("commission_surcharge", "0"))
                        .put("service_id", operator.getString("service")).put("service", operator.getString("service"))
                        .put("type", set.optString("type", "1")).put("is_flat_percent", set.optString("is_flat_percent", "1"))
                        .put("icon", operator.getString("operator_image")));
            }
            return rows.toString();
        });
        server.post(ApiUrls.UPDATE_PACKAGE, call -> {
            JSONArray list = new JSONArray(call.param("package_list").isEmpty() ? "[]" : call.param("package_list"));
            if (list.length() == 0)
                return StatusCodes2.CODE_35.toString();
            for (int i = 0; i < list.length(); i++) {
                JSONObject row = list.getJSONObject(i);
                String detailsId = row.getString("details_id");
                JSONObject pack = ShopHandlers.find(other(call).getJSONArray("packages"), "package_id", detailsId.substring(0, detailsId.indexOf('-')));
                if (pack == null || !pack.optString("created_by").equals(call.account().id))
                    return StatusCodes2.CODE_35.toString();
                if (!pack.has("details"))
                    pack.put("details", new JSONObject());
                pack.getJSONObject("details").put(detailsId, row);
            }
            return StatusCodes2.CODE_27.toString();
        });

        // UTI (PAN) services: the registration's status ("0" none, "2" registered with its PSA id),
        // the registration, the coupon price and quantities, a purchase that debits the main wallet
        // (status 27, else 35 with the message), and the coupons bought.
        server.post(ApiUrls.UTI_REGISTRATION_STATUS, call -> {
            JSONObject uti = call.account().data.optJSONObject("uti");
            return new JSONObject().put("status", uti == null ? "0" : "2").put("psa_id", uti == null ? "" : uti.getString("psa_id"))
                    .put("date", uti == null ? "" : uti.getString("date")).put("reason", "").toString();
        });
        server.post(ApiUrls.UTI_REGISTER, call -> {
            if (call.account().data.has("uti"))
                return reply(StatusCodes2.CODE_35.toString(), "Already registered for UTI services");
            call.account().data.put("uti", new JSONObject().put("psa_id", "PSA" + call.account().displayId)
                    .put("date", new SimpleDateFormat("yyyy-MM-dd").format(new Date())));
            return reply(StatusCodes2.CODE_27.toString(), "UTI registration successful");
        });
        server.post(ApiUrls.UTI_COUPON_CHARGES, call -> other(call).getJSONObject("uti_coupon").toString());
        server.post(ApiUrls.UTI_PURCHASE_COUPON, call -> {
            BigDecimal quantity = amount(call.param("quantity"));
            BigDecimal charges = new BigDecimal(other(call).getJSONObject("uti_coupon").getString("charges"));
            if (!call.account().data.has("uti"))
                return reply(StatusCodes2.CODE_35.toString(), "Register for UTI services first");
            if (quantity == null)
                return reply(StatusCodes2.CODE_35.toString(), "Please select the quantity");
            BigDecimal total = charges.multiply(quantity);
            if (!call.state().debit(call.account(), BackendState.MAIN, total))
                return reply(StatusCodes2.CODE_35.toString(), "Insufficient wallet balance");
            JSONObject txn = call.state().record(call.account(), "UTI Coupon", total, "SUCCESS", new JSONObject().put("quantity", quantity.toPlainString()));
            list(call.account(), "uti_coupons").put(new JSONObject().put("quantity", quantity.toPlainString())
                    .put("charges", total.toPlainString()).put("remark", "Coupons issued").put("created_at", txn.getString("date")));
            return reply(StatusCodes2.CODE_27.toString(), "Coupons purchased successfully");
        });
        server.post(ApiUrls.UTI_COUPON_COUNT, call -> new JSONObject().put("count", String.valueOf(list(call.account(), "uti_coupons").length())).toString());
        server.post(ApiUrls.UTI_COUPON_LIST, call -> {
            JSONArray coupons = list(call.account(), "uti_coupons");
            int offset = call.param("offset").isEmpty() ? 0 : Integer.parseInt(call.param("offset"));
            JSONArray rows = new JSONArray();
            for (int i = coupons.length() - 1 - offset; i >= 0 && rows.length() < 10; i--)
                rows.put(coupons.getJSONObject(i));
            return rows.toString();
        });

        // EditMember: the member's form (downline_customer of the caller's downline), else "2".
        server.post(ApiUrls.DOWNLINE_CUSTOMER_URL, call -> {
            BackendState.Account member = call.state().accountById(call.param("downline_customer"));
            if (member == null || !call.account().id.equals(member.data.optString("upline_id")))
                return "2";
            JSONObject pack = ShopHandlers.find(other(call).getJSONArray("packages"), "package_id", member.data.optString("package_id"));
            JSONObject form = new JSONObject();
            for (String key : new String[]{"business_name", "gst_number", "date_of_birth", "address", "pincode", "village", "district",
                    "taluka", "state", "kyc_status", "aadhaar_file", "pan_file", "photo_file", "aadhaar_back_file", "aadhaar_number", "pan_number"})
                form.put(key, member.data.optString(key));
            return form.put("customer_type", member.type).put("package_id", member.data.optString("package_id"))
                    .put("package_name", pack == null ? "" : pack.getString("package_name"))
                    .put("first_name", member.firstName).put("last_name", member.lastName).put("mobile", member.mobile)
                    .put("email", member.email).put("recharge_wallet_lock", member.data.optString("recharge_wallet_lock", "0"))
                    .put("fund_request_lock", member.data.optString("fund_request_lock", "0"))
                    .put("money_transfer_wallet_lock", member.data.optString("money_transfer_wallet_lock", "0"))
                    .put("dmt_activated", member.data.optString("money_transfer_status", "0")).toString();
        });

        // EditMember's update (multipart, the documents as files): the member's form and package;
        // {"status": 27, "error": []}, 35 when not the caller's member, or the fields' errors.
        server.post(ApiUrls.UPDATE_MEMBER_URL, call -> {
            BackendState.Account member = call.state().accountById(call.param("downline_customer"));
            if (member == null || !call.account().id.equals(member.data.optString("upline_id")))
                return new JSONObject().put("status", StatusCodes2.CODE_35.toString()).put("error", new JSONArray()).toString();
            JSONArray errors = new JSONArray();
            if (call.param("first_name").trim().isEmpty())
                errors.put(new JSONObject().put("first_name", "The first name is required"));
            if (!AccountHandlers.PINCODE.matcher(call.param("pincode").trim()).matches())
                errors.put(new JSONObject().put("pincode", "The pincode must be 6 digits"));
            if (!call.param("pan_number").trim().isEmpty() && !call.param("pan_number").trim().matches("[A-Z]{5}[0-9]{4}[A-Z]"))
                errors.put(new JSONObject().put("pan_number", "The PAN number is not valid"));
            if (errors.length() > 0)
                return new JSONObject().put("status", StatusCodes2.CODE_35.toString()).put("error", errors).toString();
            for (String key : new String[]{"business_name", "gst_number", "date_of_birth", "address", "village", "pincode", "taluka",
                    "district", "state", "package_id", "aadhaar_number", "pan_number"})
                member.data.put(key, call.param(key).trim());
            member.firstName = call.param("first_name").trim();
            member.lastName = call.param("last_name").trim();
            for (String[] file : AccountHandlers.FILES)
                if (call.files.containsKey(file[0]))
                    member.data.put(file[1], call.fileNames.getOrDefault(file[0], file[0] + ".jpg"));
            return new JSONObject().put("status", StatusCodes2.CODE_27.toString()).put("error", new JSONArray()).toString();
        });

        // EmailVerification (a member's registration): 39 no account has the e-mail, 40 one has.
        server.post(ApiUrls.CHECK_EMAIL_EXISTS, call -> call.state().accountByEmail(call.param("email").trim()) == null
                ? StatusCodes2.CODE_39.toString() : StatusCodes2.CODE_40.toString());

        // RTToRTTransfer and RetailerQRView: the account of retailer_mobile_number (the same path
        // without it is WalletHandlers' answer, the caller's own details): status "1" and data,
        // else "0".
        TransferHandlers.chain(server, ApiUrls.RETAILER_DETAILS_URL, call -> call.has("retailer_mobile_number"), call -> {
            BackendState.Account retailer = call.state().account(call.param("retailer_mobile_number").trim());
            if (retailer == null)
                return reply("0", "Retailer not found");
            return new JSONObject().put("status", "1").put("message", "")
                    .put("data", new JSONObject().put("customer_id", retailer.id).put("first_name", retailer.firstName)
                            .put("last_name", retailer.lastName).put("customer_display_id", retailer.displayId)
                            .put("business_name", retailer.data.optString("business_name")).put("photo_file", retailer.data.optString("photo_file")))
                    .toString();
        });

        // VerifyMobileOTP's resend: a new OTP for the mobile (kept in state.otps), "1" when the
        // mobile already has an account.
        server.post(ApiUrls.resendMobileOtp, call -> {
            String mobile = call.param("mobile").trim();
            if (call.state().account(mobile) != null)
                return "1";
            String otp = LoginHandlers.otp();
            call.state().otps.put(mobile, otp);
            return otp;
        });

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

        // The Adis DTH and mobile forms' customer-care call (ApiResponseHandler mode 4): the
        // operator's care number, "" when it has none.
        server.post(ApiUrls.OPERATOR_CUSTOMER_CARE, call -> new JSONObject()
                .put("customer_care", other(call).getJSONObject("dth_care").optString(call.param("operator_id"))).toString());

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

    /** A fund transfer between the caller and a member of its downline, on the main or the DMT (AEPS) wallets. */
    public static String fundTransfer(Call call, String wallet) throws Exception {
        BackendState state = call.state();
        BackendState.Account member = state.accountById(call.param("downline_id"));
        BigDecimal amount = amount(call.param("amount"));
        boolean give = call.param("status").equals("1");
        if (member == null || amount == null || !call.account().id.equals(member.data.optString("upline_id")))
            return StatusCodes2.CODE_44.toString();
        BackendState.Account from = give ? call.account() : member;
        BackendState.Account to = give ? member : call.account();
        if (!state.debit(from, wallet, amount))
            return StatusCodes2.CODE_43.toString();
        state.credit(to, wallet, amount);
        JSONObject details = new JSONObject().put("transferer_id", call.account().id).put("downline_id", member.id)
                .put("transferer", call.account().firstName + " " + call.account().lastName)
                .put("downline_customer", member.firstName + " " + member.lastName)
                .put("transfer_status", call.param("status")).put("narration", call.param("remark"))
                .put("is_advance", call.param("is_advance")).put("wallet", wallet);
        state.record(from, FUND_TRANSFER, amount, "SUCCESS", new JSONObject(details.toString()));
        state.record(to, FUND_TRANSFER, amount, "SUCCESS", details.put("credit", true));
        return StatusCodes2.CODE_42.toString();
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
