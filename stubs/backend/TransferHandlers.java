/*
 * Stand-in for the app's backend (the one server behind com.fennotro.data.ApiUrls): the DMT and
 * money transfer URLs (the common DMT screens, GoProcessing, Eko, InstantPay, Netlink,
 * Teldevik, the internal wallet transfer and the activation charges). Senders, their
 * beneficiaries and the OTP steps live in a Book per server, seeded from seed.json's "dmt" and
 * "beneficiaries" sections; a transfer takes the amount and its customer fee from the AEPS wallet
 * (the "dmt_balance" the money transfer screens show, as BALANCE answers it) and records a "DMT"
 * transaction that the DMT histories and the wallet summary then list. Charges are computed from
 * the "dmt" rates; account checks answer the holder names of the "dmt" accounts.
 * OTPs are random; each is also put in BackendState.otps under "dmt:" + its reference, where
 * tests read it as a user reads the SMS.
 */
package backend;

import com.fennotro.data.ApiUrls;
import com.fennotro.data.StatusCodes;
import com.fennotro.data.StatusCodes2;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public final class TransferHandlers {
    public static final String DMT = "DMT";
    public static final int PAGE = 10;

    /** A remitter of the DMT screens, known by mobile number. */
    public static final class Sender {
        public final String mobile;
        public String name, address = "", pincode = "";
        /** Registered senders are found by the mobile checks; verified ones need no OTP to list beneficiaries. */
        public boolean registered, verified;

        public Sender(String mobile, String name) {
            this.mobile = mobile;
            this.name = name;
        }
    }

    /** One beneficiary of a sender. */
    public static final class Beneficiary {
        public final String id, senderMobile;
        public String name, account, ifsc, bank, bankCode, mobile;
        public boolean active = true, verified;

        public Beneficiary(String id, String senderMobile) {
            this.id = id;
            this.senderMobile = senderMobile;
        }
    }

    /** An OTP step waiting for its code: what it confirms, for which sender, and the request it carries. */
    public static final class Pending {
        public final String reference, kind, mobile;
        public String otp;
        public final JSONObject payload;

        public Pending(String reference, String kind, String mobile, String otp, JSONObject payload) {
            this.reference = reference;
            this.kind = kind;
            this.mobile = mobile;
            this.otp = otp;
            this.payload = payload;
        }
    }

    /** The senders, beneficiaries and pending OTP steps of one server. */
    public static final class Book {
        public final Map<String, Sender> senders = new HashMap<>();
        public final List<Beneficiary> beneficiaries = new ArrayList<>();
        public final Map<String, Pending> pending = new HashMap<>();
        public final JSONObject rates;
        public int nextBeneficiary = 9001, nextReference = 1;

        /** The state the book was seeded with; BackendServer.reset() puts in a new one. */
        public BackendState state;

        public Book(BackendState state) throws Exception {
            rates = (JSONObject) state.seed("dmt");
            seed(state);
        }

        /** Seeds the book again when the server's state was reset since (tests start each from the seed). */
        public synchronized void sync(BackendState current) throws Exception {
            if (current != state) {
                senders.clear();
                beneficiaries.clear();
                pending.clear();
                nextBeneficiary = 9001;
                nextReference = 1;
                seed(current);
            }
        }

        public synchronized void seed(BackendState state) throws Exception {
            this.state = state;
            JSONObject dmt = (JSONObject) state.seed("dmt");
            JSONArray senders = dmt.getJSONArray("senders");
            for (int i = 0; i < senders.length(); i++) {
                JSONObject entry = senders.getJSONObject(i);
                Sender sender = new Sender(entry.getString("mobile"), entry.getString("name"));
                sender.registered = true;
                sender.verified = true;
                this.senders.put(sender.mobile, sender);
            }
            JSONArray seeded = state.seedArray("beneficiaries");
            for (int i = 0; i < seeded.length(); i++) {
                JSONObject entry = seeded.getJSONObject(i);
                Beneficiary beneficiary = new Beneficiary(entry.getString("beneficiary_id"), entry.getString("sender_mobile"));
                beneficiary.name = entry.getString("beneficiary_name");
                beneficiary.account = entry.getString("beneficiary_account_no");
                beneficiary.ifsc = entry.getString("beneficiary_ifsc_code");
                beneficiary.bank = entry.getString("beneficiary_bank_name");
                beneficiary.bankCode = entry.getString("beneficiary_bank_code");
                beneficiary.mobile = entry.optString("beneficiary_mobile", "");
                beneficiary.verified = true;
                beneficiaries.add(beneficiary);
            }
        }

        public synchronized Sender sender(String mobile) {
            Sender sender = senders.get(mobile);
            return sender != null && sender.registered ? sender : null;
        }

        public synchronized List<Beneficiary> beneficiaries(String mobile) {
            List<Beneficiary> list = new ArrayList<>();
            for (Beneficiary beneficiary : beneficiaries)
                if (beneficiary.senderMobile.equals(mobile))
                    list.add(beneficiary);
            return list;
        }

        public synchronized Beneficiary beneficiary(String mobile, String id) {
            for (Beneficiary beneficiary : beneficiaries(mobile))
                if (beneficiary.id.equals(id))
                    return beneficiary;
            return null;
        }

        public synchronized Beneficiary addBeneficiary(String mobile) {
            Beneficiary beneficiary = new Beneficiary(String.valueOf(nextBeneficiary++), mobile);
            beneficiaries.add(beneficiary);
            return beneficiary;
        }

        /** A new OTP step; its code is also left in BackendState.otps under "dmt:" + its reference. */
        public synchronized Pending pending(BackendState state, String kind, String mobile, JSONObject payload) {
            Pending step = new Pending("DMTREF" + (nextReference++), kind, mobile, otp(), payload);
            pending.put(step.reference, step);
            state.otps.put("dmt:" + step.reference, step.otp);
            return step;
        }

        public synchronized void resend(BackendState state, Pending step) {
            step.otp = otp();
            state.otps.put("dmt:" + step.reference, step.otp);
        }

        public BigDecimal rate(String key) throws Exception {
            return new BigDecimal(rates.getString(key));
        }
    }

    /** What a transfer of an amount costs, as the charges replies show it. */
    public static final class Charges {
        public final BigDecimal amount, charges, gst, ccf, commissionWithoutGst, commissionGst, commissionWithGst, tds;

        public Charges(Book book, BigDecimal amount) throws Exception {
            this.amount = amount;
            BigDecimal percent = amount.multiply(book.rate("charge_percent")).divide(new BigDecimal(100), 2, RoundingMode.HALF_UP);
            charges = percent.max(book.rate("min_charge"));
            gst = charges.multiply(book.rate("gst_percent")).divide(new BigDecimal(100), 2, RoundingMode.HALF_UP);
            ccf = charges.add(gst);
            commissionWithoutGst = charges.multiply(book.rate("commission_percent")).divide(new BigDecimal(100), 2, RoundingMode.HALF_UP);
            commissionGst = commissionWithoutGst.multiply(book.rate("gst_percent")).divide(new BigDecimal(100), 2, RoundingMode.HALF_UP);
            commissionWithGst = commissionWithoutGst.add(commissionGst);
            tds = commissionWithoutGst.multiply(book.rate("tds_percent")).divide(new BigDecimal(100), 2, RoundingMode.HALF_UP);
        }
    }

    public static void register(BackendServer server) throws Exception {
        Book book = new Book(server.state);

        // --- The common DMT screens ---

        // DMTMobileVerification: CODE_54 and the name for a registered sender, CODE_55 otherwise.
        server.post(ApiUrls.DMT_MOBILE_VERIFICATION, call -> {
            book.sync(call.state());
            Sender sender = book.sender(call.param("mobile_number").trim());
            if (sender == null)
                return reply(StatusCodes2.CODE_55, "Sender is not registered").toString();
            return reply(StatusCodes2.CODE_54, "Sender found").put("name", sender.name).toString();
        });

        // DMTSenderRegistration: CODE_57 and the reference the OTP screen verifies; CODE_58 for a
        // registered sender; CODE_59 for a wrong number or an empty name.
        server.post(ApiUrls.SENDER_REGISTRATION, call -> {
            book.sync(call.state());
            String mobile = call.param("mobile_number").trim();
            String name = call.param("name").trim();
            if (!LoginHandlers.MOBILE.matcher(mobile).matches() || name.isEmpty())
                return reply(StatusCodes2.CODE_59, "Please enter a valid mobile number and name").toString();
            if (book.sender(mobile) != null)
                return reply(StatusCodes2.CODE_58, "Sender is already registered").toString();
            Pending step = book.pending(call.state(), "sender", mobile, new JSONObject().put("name", name));
            return reply(StatusCodes2.CODE_57, "OTP sent to " + mobile).put("ref_no", step.reference).toString();
        });

        // DMTVerificationCode: CODE_60 registers the sender; CODE_61 a wrong OTP; CODE_62 an
        // unknown reference.
        server.post(ApiUrls.DMT_VERIFY_SENDER_OTP, call -> {
            book.sync(call.state());
            Pending step = book.pending.get(call.param("reference_number"));
            if (step == null || !step.kind.equals("sender"))
                return reply(StatusCodes2.CODE_62, "Invalid reference number").toString();
            if (!step.otp.equals(call.param("otp").trim()))
                return reply(StatusCodes2.CODE_61, "Invalid OTP").toString();
            book.pending.remove(step.reference);
            Sender sender = new Sender(step.mobile, step.payload.getString("name"));
            sender.registered = true;
            sender.verified = true;
            book.senders.put(sender.mobile, sender);
            return reply(StatusCodes2.CODE_60, "Sender registered successfully").toString();
        });

        // The resend link of DMTVerificationCode: CODE_73 with a new OTP, CODE_74 for an unknown reference.
        server.post(ApiUrls.DMT_RESEND_SENDER_OTP, call -> {
            book.sync(call.state());
            Pending step = book.pending.get(call.param("ref_id"));
            if (step == null)
                return reply(StatusCodes2.CODE_74, "Invalid reference number").toString();
            book.resend(call.state(), step);
            return reply(StatusCodes2.CODE_73, "OTP sent again").toString();
        });

        // DMTBeneficiaries: the sender's limit and what it has used, and its beneficiaries.
        server.post(ApiUrls.GET_BENEFICIARIES, call -> {
            book.sync(call.state());
            String mobile = call.param("mobile_number").trim();
            JSONArray list = new JSONArray();
            for (Beneficiary beneficiary : book.beneficiaries(mobile)) {
                list.put(new JSONObject().put("BeneficiaryCode", beneficiary.id).put("BeneficiaryName", beneficiary.name)
                        .put("AccountNumber", beneficiary.account).put("AccountType", "Savings").put("IFSC", beneficiary.ifsc)
                        .put("Bankname", beneficiary.bank));
            }
            return new JSONObject().put("sender", new JSONObject().put("balance", used(call, mobile).toPlainString())
                            .put("max_limit", book.rate("limit").toPlainString()))
                    .put("beneficiary", new JSONObject().put("Beneficiary", list)).toString();
        });

        // DMTAddBeneficiary: CODE_65 adds it; CODE_66 for an unknown sender or bank, an empty name
        // or account number, or an IFSC that is not 11 characters. INSTPayAddBeneficiary posts to
        // the same path (addBeneficiaryUrl) with sender_mobile.
        chain(server, ApiUrls.ADD_BENEFICIARY, call -> call.has("bene_mobile") || call.has("sender_mobile"), call -> {
            book.sync(call.state());
            if (call.has("sender_mobile"))
                return instPayAddBeneficiary(call, book);
            Beneficiary beneficiary = addBankBeneficiary(call, book, bank(call, call.param("bank_id")));
            if (beneficiary == null)
                return reply(StatusCodes2.CODE_66, "Beneficiary could not be added").toString();
            beneficiary.mobile = call.param("bene_mobile").trim();
            return reply(StatusCodes2.CODE_65, "Beneficiary added successfully").toString();
        });

        // DMTAddBeneficiary's bank picker (SettingsRequest type 12): each seeded bank, its default
        // IFSC, account verification available and the IFSC not required.
        server.post(ApiUrls.DMT_BANK_LIST, call -> {
            book.sync(call.state());
            JSONArray list = new JSONArray();
            JSONArray banks = call.state().seedArray("banks");
            for (int i = 0; i < banks.length(); i++) {
                JSONObject bank = banks.getJSONObject(i);
                list.put(new JSONObject().put("bank_id", bank.getString("bank_id")).put("bank_name", bank.getString("bank_name"))
                        .put("ifsc", bank.getString("ifsc")).put("is_verification_available", "1").put("is_ifsc_required", "0"));
            }
            return list.toString();
        });

        // The app settings the money transfer menus ask for distributors (SettingsRequest type 13):
        // the seed's eight switches, "1" on.
        server.post(ApiUrls.APP_SETTINGS, call -> call.state().seed("app_settings").toString());

        // The delete button of DMTBeneficiaries: CODE_67 removes the beneficiary, CODE_68 when it is
        // unknown. INSTPayBeneficiaries sends only the beneficiary's id and reads a bare code.
        server.post(ApiUrls.DELETE_BENEFICIARY, call -> {
            book.sync(call.state());
            if (call.has("id"))
                return instPayDelete(call, book);
            Beneficiary beneficiary = book.beneficiary(call.param("mobile_number").trim(), call.param("code"));
            if (beneficiary == null)
                return reply(StatusCodes2.CODE_68, "Beneficiary not found").toString();
            book.beneficiaries.remove(beneficiary);
            return reply(StatusCodes2.CODE_67, "Beneficiary deleted successfully").toString();
        });

        // DMTMoneyTransfer's transfer modes (it sends the beneficiary's bank_code; the recharge
        // screens' operator lists keep their own answer).
        chain(server, ApiUrls.OPERATORS, call -> call.has("bank_code"), call -> {
            book.sync(call.state());
            JSONArray modes = new JSONArray();
            JSONArray seeded = book.rates.getJSONArray("modes");
            for (int i = 0; i < seeded.length(); i++)
                modes.put(new JSONObject().put("operator_id", seeded.getJSONObject(i).getString("id"))
                        .put("operator_name", seeded.getJSONObject(i).getString("name")));
            return modes.toString();
        });

        // DMTMoneyTransfer's charges (CODE_69 and the breakdown, CODE_70 for an unknown mode or a
        // wrong amount); InternalPaymentTransfer asks the same URL without parameters for its fee.
        server.post(ApiUrls.CHARGES, call -> {
            book.sync(call.state());
            if (!call.has("operator_id"))
                return new JSONObject().put("internal_transfer", book.rate("internal_transfer_charge").toPlainString()).toString();
            BigDecimal amount = amount(call.param("amount"));
            if (mode(book, call.param("operator_id")) == null || amount == null)
                return reply(StatusCodes2.CODE_70, "Invalid mode or amount").toString();
            Charges charges = new Charges(book, amount);
            return new JSONObject().put("status", StatusCodes2.CODE_69.toString()).put("message", new JSONObject()
                    .put("amount", amount.toPlainString()).put("ccf", charges.ccf.toPlainString())
                    .put("ezypay_charges", charges.charges.toPlainString()).put("gst", charges.gst.toPlainString())
                    .put("commission_without_gst", charges.commissionWithoutGst.toPlainString())
                    .put("commission_with_gst", charges.commissionWithGst.toPlainString()).put("tds", charges.tds.toPlainString())
                    .put("charges_gst", charges.gst.toPlainString()).put("commission_gst", charges.commissionGst.toPlainString())).toString();
        });

        // DMTMoneyTransfer's transfer: CODE_71 with the whole amount sent, CODE_72 and the reason
        // otherwise (unknown sender or beneficiary, mode, amount, limit or a short balance).
        server.post(ApiUrls.TRANSFER, call -> {
            book.sync(call.state());
            String mobile = call.param("mobile_number").trim();
            Beneficiary beneficiary = book.beneficiary(mobile, call.param("bene_code"));
            JSONObject mode = mode(book, call.param("operator_id"));
            BigDecimal amount = amount(call.param("amount"));
            String problem = problem(call, book, mobile, beneficiary, mode, amount);
            if (problem != null)
                return reply(StatusCodes2.CODE_72, problem).toString();
            JSONObject transaction = transfer(call, book, mobile, beneficiary, mode, amount);
            if (transaction == null)
                return reply(StatusCodes2.CODE_72, "Insufficient wallet balance").toString();
            return new JSONObject().put("status", StatusCodes2.CODE_71.toString())
                    .put("details", new JSONObject().put("ref_no", transaction.getString("ref_no")).put("txn_id", transaction.getString("txn_id")))
                    .put("success", amount.toPlainString()).put("failed", "0").put("errors", new JSONArray()).toString();
        });

        // DMTCharges: the charges of the amount in each transfer mode (EkoMoneyTransfer sends a
        // mode to the same URL and gets its own answer).
        server.post(ApiUrls.DMT_CHARGES, call -> {
            book.sync(call.state());
            if (call.has("mode"))
                return ekoCharges(call, book);
            JSONArray list = new JSONArray();
            BigDecimal amount = amount(call.param("amount"));
            if (amount == null)
                return list.toString();
            Charges charges = new Charges(book, amount);
            JSONArray modes = book.rates.getJSONArray("modes");
            for (int i = 0; i < modes.length(); i++)
                list.put(new JSONObject().put("amount", amount.toPlainString()).put("mode", modes.getJSONObject(i).getString("name"))
                        .put("ccf", charges.ccf.toPlainString()).put("commission_without_gst", charges.commissionWithoutGst.toPlainString()));
            return list.toString();
        });

        // DMTWalletSummary: what the transfers took from the wallet, newest first, between the dates.
        server.post(ApiUrls.DMT_WALLET_SUMMARY, call -> {
            book.sync(call.state());
            JSONArray list = new JSONArray();
            for (JSONObject transaction : dmtTransactions(call, call.param("from_date"), call.param("to_date"), "")) {
                BigDecimal debit = new BigDecimal(transaction.getString("amount")).add(new BigDecimal(transaction.getString("customer_fee")));
                list.put(new JSONObject().put("created_at", transaction.getString("date")).put("credit_amount", "0")
                        .put("debit_amount", debit.toPlainString()).put("wallet_balance", transaction.getString("wallet_balance"))
                        .put("txn_id", transaction.getString("txn_id")).put("transaction_type", DMT));
            }
            return list.toString();
        });

        // InternalPaymentTransfer: moves the amount between two of the member's wallets (WalletType
        // codes; the DMT wallet is the AEPS wallet, as BALANCE's dmt_balance shows it), less the
        // internal transfer charge: "1", or "2" and the reason.
        server.post(ApiUrls.INTERNAL_TRANSFER, call -> {
            book.sync(call.state());
            BigDecimal amount = amount(call.param("amount"));
            String from = wallet(call.param("from_wallet"));
            String to = wallet(call.param("to_wallet"));
            if (amount == null || from == null || to == null || from.equals(to))
                return reply(StatusCodes2.CODE_2, "Invalid transfer").toString();
            BigDecimal charge = book.rate("internal_transfer_charge");
            if (!call.state().debit(call.account(), from, amount))
                return reply(StatusCodes2.CODE_2, "Insufficient wallet balance").toString();
            call.state().credit(call.account(), to, amount.subtract(charge));
            call.state().record(call.account(), "Internal Transfer", amount, StatusCodes.CODE_ONE.toString(),
                    new JSONObject().put("from_wallet", call.param("from_wallet")).put("to_wallet", call.param("to_wallet"))
                            .put("charges", charge.toPlainString()));
            return reply(StatusCodes2.CODE_1, "Amount transferred successfully").toString();
        });

        // MoneyTransferInstructions: the activation charge of each service and of the PAN check.
        server.post(ApiUrls.ACTIVATION_CHARGES, call -> {
            book.sync(call.state());
            JSONObject charges = book.rates.getJSONObject("activation");
            return new JSONObject().put("dmt_activation", charges.getString("dmt")).put("aeps_activation", charges.getString("aeps"))
                    .put("teldevik_matm", charges.getString("matm")).put("pan_verification", charges.getString("pan")).toString();
        });

        // DMTTransactionHistory1: the total count and one page (from offset) of the DMT transactions, newest first.
        server.post(ApiUrls.DMT_TRANSACTION_HISTORY, call -> {
            book.sync(call.state());
            List<JSONObject> all = dmtTransactions(call, "", "", "");
            int offset;
            try {
                offset = Math.max(0, Integer.parseInt(call.param("offset").trim()));
            } catch (NumberFormatException e) {
                offset = 0;
            }
            JSONArray page = new JSONArray();
            for (int i = offset; i < all.size() && i < offset + PAGE; i++)
                page.put(historyRow(all.get(i)));
            return new JSONObject().put("count", String.valueOf(all.size())).put("transactions", page).toString();
        });

        // --- GoProcessing (GP*) ---

        // GPMobileVerification: CODE_54 for a registered sender (otp "1" and a trans_id while it
        // is not verified yet), CODE_55 for an unknown one, CODE_56 for a wrong number.
        server.post(ApiUrls.GP_VERIFY_MOBILE, call -> {
            book.sync(call.state());
            String mobile = call.param("mobile_number").trim();
            if (!LoginHandlers.MOBILE.matcher(mobile).matches())
                return reply(StatusCodes2.CODE_56, "Please enter a valid mobile number").toString();
            Sender sender = book.sender(mobile);
            if (sender == null)
                return reply(StatusCodes2.CODE_55, "Sender is not registered").toString();
            JSONObject answer = reply(StatusCodes2.CODE_54, "Sender found").put("otp", sender.verified ? "0" : "1");
            if (!sender.verified)
                answer.put("trans_id", book.pending(call.state(), "gp_sender", mobile, new JSONObject()).reference);
            return answer.toString();
        });

        // GPSenderRegistration's states; the other screens' state lists read id and name from
        // the same URL, so each entry carries both pairs.
        chain(server, ApiUrls.GET_STATES, call -> false, call -> {
            book.sync(call.state());
            JSONArray list = new JSONArray();
            JSONArray states = book.rates.getJSONArray("states");
            for (int i = 0; i < states.length(); i++) {
                JSONObject state = states.getJSONObject(i);
                list.put(new JSONObject().put("id", state.getString("code")).put("name", state.getString("name"))
                        .put("state_code", state.getString("code")).put("state_name", state.getString("name")));
            }
            return list.toString();
        });

        // GPSenderRegistration: CODE_57 registers the sender (verified by OTP at its first check),
        // CODE_58 for a registered sender or a missing field.
        server.post(ApiUrls.GP_SENDER_REGISTRATION, call -> {
            book.sync(call.state());
            String mobile = call.param("mobile_number").trim();
            if (!LoginHandlers.MOBILE.matcher(mobile).matches() || call.param("name").trim().isEmpty()
                    || call.param("pincode").trim().length() != 6 || book.sender(mobile) != null)
                return reply(StatusCodes2.CODE_58, "Sender could not be registered").toString();
            Sender sender = new Sender(mobile, call.param("name").trim());
            sender.address = call.param("address").trim();
            sender.pincode = call.param("pincode").trim();
            sender.registered = true;
            book.senders.put(mobile, sender);
            return reply(StatusCodes2.CODE_57, "Sender registered successfully").toString();
        });

        // GPVerificationCode: CODE_60 verifies the sender and lists its beneficiaries, CODE_61 a wrong OTP.
        server.post(ApiUrls.GP_VERIFY_OTP, call -> {
            book.sync(call.state());
            Pending step = book.pending.get(call.param("trans_id"));
            if (step == null || !step.otp.equals(call.param("otp").trim()))
                return reply(StatusCodes2.CODE_61, "Invalid OTP").toString();
            book.pending.remove(step.reference);
            book.sender(step.mobile).verified = true;
            return gpBeneficiaries(call, book, step.mobile, reply(StatusCodes2.CODE_60, "Sender verified")).toString();
        });

        // The resend links of the GP OTP screens: CODE_73 with a new OTP under the same trans_id.
        Handler resend = call -> {
            book.sync(call.state());
            Pending step = book.pending.get(call.param("trans_id"));
            if (step == null)
                return reply(StatusCodes2.CODE_74, "Invalid transaction").toString();
            book.resend(call.state(), step);
            return reply(StatusCodes2.CODE_73, "OTP sent again").put("trans_id", step.reference).put("remarks", "OTP sent again").toString();
        };
        server.post(ApiUrls.GP_RESEND_OTP, resend);
        server.post(ApiUrls.GP_RESEND_BENEFICIARY_OTP, resend);

        // GPBeneficiaries: "1" and the sender's limits and beneficiaries (otp_status "1" and a
        // trans_id while the sender is not verified), "2" for an unknown sender.
        server.post(ApiUrls.GP_BENEFICIARY_LIST, call -> {
            book.sync(call.state());
            String mobile = call.param("mobile_number").trim();
            Sender sender = book.sender(mobile);
            if (sender == null)
                return reply(StatusCodes2.CODE_2, "Sender is not registered").toString();
            if (!sender.verified) {
                Pending step = book.pending(call.state(), "gp_sender_list", mobile, new JSONObject());
                return reply(StatusCodes2.CODE_1, "Sender not verified").put("otp_status", "1").put("remarks", "OTP sent to " + mobile)
                        .put("trans_id", step.reference).toString();
            }
            return gpBeneficiaries(call, book, mobile, reply(StatusCodes2.CODE_1, "Beneficiaries").put("otp_status", "0")).toString();
        });

        // GPAddBeneficiary: CODE_65, otp_status "1" and the trans_id GP_VERIFY_BENEFICIARY confirms;
        // CODE_66 for an unknown sender, an empty field or an IFSC that is not 11 characters.
        server.post(ApiUrls.GP_ADD_BENEFICIARY, call -> {
            book.sync(call.state());
            String mobile = call.param("mobile_number").trim();
            if (book.sender(mobile) == null || call.param("bene_name").trim().isEmpty() || call.param("account_number").trim().isEmpty()
                    || call.param("ifsc").trim().length() != 11 || call.param("bank").trim().isEmpty())
                return reply(StatusCodes2.CODE_66, "Beneficiary could not be added").toString();
            JSONObject bank = bank(call, call.param("bank").trim());
            JSONObject payload = new JSONObject().put("name", call.param("bene_name").trim()).put("account", call.param("account_number").trim())
                    .put("ifsc", call.param("ifsc").trim()).put("bank_code", call.param("bank").trim())
                    .put("bank", bank != null ? bank.getString("bank_name") : call.param("bank").trim());
            Pending step = book.pending(call.state(), "gp_add", mobile, payload);
            return reply(StatusCodes2.CODE_65, "OTP sent").put("otp_status", "1").put("remarks", "OTP sent to " + mobile)
                    .put("trans_id", step.reference).toString();
        });

        // GP_VERIFY_BENEFICIARY: with a beneficiary_id (GPBeneficiaries' verify button) it starts
        // the account check, "1" and an OTP step; with a trans_id and OTP (GPAddBeneficiaryVerificationCode)
        // it confirms an add or a delete: CODE_60, or CODE_61 for a wrong OTP.
        server.post(ApiUrls.GP_VERIFY_BENEFICIARY, call -> {
            book.sync(call.state());
            String mobile = call.param("mobile_number").trim();
            if (call.has("beneficiary_id")) {
                Beneficiary beneficiary = book.beneficiary(mobile, call.param("beneficiary_id"));
                if (beneficiary == null)
                    return reply(StatusCodes2.CODE_2, "Beneficiary not found").toString();
                Pending step = book.pending(call.state(), "gp_verify", mobile, new JSONObject().put("id", beneficiary.id));
                return reply(StatusCodes2.CODE_1, "OTP sent").put("response", new JSONObject().put("otp_status", "1")
                        .put("remarks", "OTP sent to " + mobile).put("trans_id", step.reference)).toString();
            }
            Pending step = book.pending.get(call.param("trans_id"));
            if (step == null || !step.otp.equals(call.param("otp").trim()))
                return reply(StatusCodes2.CODE_61, "Invalid OTP").toString();
            book.pending.remove(step.reference);
            if (step.kind.equals("gp_delete")) {
                book.beneficiaries.remove(book.beneficiary(step.mobile, step.payload.getString("id")));
                return reply(StatusCodes2.CODE_60, "Beneficiary deleted").put("remarks", "Beneficiary deleted successfully").toString();
            }
            Beneficiary beneficiary = book.addBeneficiary(step.mobile);
            beneficiary.name = step.payload.getString("name");
            beneficiary.account = step.payload.getString("account");
            beneficiary.ifsc = step.payload.getString("ifsc");
            beneficiary.bank = step.payload.getString("bank");
            beneficiary.bankCode = step.payload.getString("bank_code");
            return reply(StatusCodes2.CODE_60, "Beneficiary added").put("remarks", "Beneficiary added successfully").toString();
        });

        // GP_VERIFY_BENEFICIARY_OTP: confirms a sender check (GPBeneficiaryVerificationCode: the
        // limits and beneficiaries) or an account check (GPVerifyBeneficiaryVerificationCode: the
        // verified beneficiary under "response"); CODE_61 for a wrong OTP.
        server.post(ApiUrls.GP_VERIFY_BENEFICIARY_OTP, call -> {
            book.sync(call.state());
            Pending step = book.pending.get(call.param("trans_id"));
            if (step == null || !step.otp.equals(call.param("otp").trim()))
                return reply(StatusCodes2.CODE_61, "Invalid OTP").toString();
            book.pending.remove(step.reference);
            if (step.kind.equals("gp_verify")) {
                Beneficiary beneficiary = book.beneficiary(step.mobile, step.payload.getString("id"));
                beneficiary.verified = true;
                return reply(StatusCodes2.CODE_60, "Beneficiary verified").put("response", gpBeneficiary(beneficiary)).toString();
            }
            book.sender(step.mobile).verified = true;
            return gpBeneficiaries(call, book, step.mobile, reply(StatusCodes2.CODE_60, "Sender verified")).toString();
        });

        // The delete, enable and disable buttons of GPBeneficiaries: "1" (delete waits for an OTP,
        // confirmed by GP_VERIFY_BENEFICIARY), "2" for an unknown beneficiary or type.
        server.post(ApiUrls.GP_UPDATE_BENEFICIARY, call -> {
            book.sync(call.state());
            String mobile = call.param("mobile_number").trim();
            Beneficiary beneficiary = book.beneficiary(mobile, call.param("beneficiary_id"));
            String type = call.param("type");
            if (beneficiary == null)
                return reply(StatusCodes2.CODE_2, "Beneficiary not found").toString();
            if (type.equals("delete")) {
                Pending step = book.pending(call.state(), "gp_delete", mobile, new JSONObject().put("id", beneficiary.id));
                return reply(StatusCodes2.CODE_1, "OTP sent").put("otp_status", "1").put("remarks", "OTP sent to " + mobile)
                        .put("trans_id", step.reference).toString();
            }
            if (!type.equals("enable") && !type.equals("disable"))
                return reply(StatusCodes2.CODE_2, "Unknown request").toString();
            beneficiary.active = type.equals("enable");
            return reply(StatusCodes2.CODE_1, "Beneficiary updated").put("otp_status", "0").put("remarks", "Beneficiary updated").toString();
        });

        // GPMoneyTransfer's modes: one object, mode id to name.
        server.post(ApiUrls.GP_TRANSFER_MODES, call -> {
            book.sync(call.state());
            JSONObject modes = new JSONObject();
            JSONArray seeded = book.rates.getJSONArray("modes");
            for (int i = 0; i < seeded.length(); i++)
                modes.put(seeded.getJSONObject(i).getString("id"), seeded.getJSONObject(i).getString("name"));
            return modes.toString();
        });

        // GPMoneyTransfer's charges: CODE_70 and the breakdown, CODE_86 for an unknown mode or a wrong amount.
        server.post(ApiUrls.GP_VIEW_CHARGES, call -> {
            book.sync(call.state());
            BigDecimal amount = amount(call.param("amount"));
            if (mode(book, call.param("operator_id")) == null || amount == null)
                return reply(StatusCodes2.CODE_86, "Invalid mode or amount").toString();
            Charges charges = new Charges(book, amount);
            return new JSONObject().put("status", StatusCodes2.CODE_70.toString()).put("message", new JSONObject()
                    .put("amount", amount.toPlainString()).put("customer_fee", charges.ccf.toPlainString())
                    .put("charges", charges.charges.toPlainString()).put("gst", charges.gst.toPlainString())
                    .put("service_charge", charges.charges.toPlainString()).put("commission", charges.commissionWithoutGst.toPlainString())).toString();
        });

        // GPMoneyTransfer's transfer: CODE_69 and an OTP step carrying the request (the money
        // moves when GP_VERIFY_TRANSFER_OTP confirms it), CODE_72 and the reason otherwise.
        server.post(ApiUrls.GP_TRANSFER_MONEY, call -> {
            book.sync(call.state());
            String mobile = call.param("mobile_number").trim();
            Beneficiary beneficiary = book.beneficiary(mobile, call.param("beneficiary_id"));
            JSONObject mode = mode(book, call.param("operator_id"));
            BigDecimal amount = amount(call.param("amount"));
            String problem = problem(call, book, mobile, beneficiary, mode, amount);
            if (problem == null && !beneficiary.active)
                problem = "Beneficiary is disabled";
            if (problem == null && call.state().balance(call.account(), BackendState.AEPS).compareTo(amount.add(new Charges(book, amount).ccf)) < 0)
                problem = "Insufficient wallet balance";
            if (problem != null)
                return reply(StatusCodes2.CODE_72, problem).toString();
            JSONObject request = new JSONObject().put("beneficiary_id", beneficiary.id).put("operator_id", call.param("operator_id"))
                    .put("amount", amount.toPlainString());
            Pending step = book.pending(call.state(), "gp_transfer", mobile, request);
            return reply(StatusCodes2.CODE_69, "OTP sent").put("response", new JSONObject().put("otp_status", "1")
                    .put("remarks", "OTP sent to " + mobile).put("trans_id", step.reference).put("request", request)).toString();
        });

        // GPTransferVerificationCode: CODE_60 sends the money and answers the receipt's fields;
        // CODE_61 for a wrong OTP or a balance that became short.
        server.post(ApiUrls.GP_VERIFY_TRANSFER_OTP, call -> {
            book.sync(call.state());
            Pending step = book.pending.get(call.param("trans_id"));
            if (step == null || !step.kind.equals("gp_transfer") || !step.otp.equals(call.param("otp").trim()))
                return reply(StatusCodes2.CODE_61, "Invalid OTP").toString();
            Beneficiary beneficiary = book.beneficiary(step.mobile, step.payload.getString("beneficiary_id"));
            JSONObject mode = mode(book, step.payload.getString("operator_id"));
            BigDecimal amount = new BigDecimal(step.payload.getString("amount"));
            JSONObject transaction = transfer(call, book, step.mobile, beneficiary, mode, amount);
            if (transaction == null)
                return reply(StatusCodes2.CODE_61, "Insufficient wallet balance").toString();
            book.pending.remove(step.reference);
            return reply(StatusCodes2.CODE_60, "Transaction successful").put("beneficiary_id", beneficiary.id)
                    .put("beneficiary_name", beneficiary.name).put("beneficiary_account_no", beneficiary.account)
                    .put("beneficiary_bank_name", beneficiary.bank).put("beneficiary_ifsc_code", beneficiary.ifsc)
                    .put("transfer_type", mode.getString("name")).put("amount", amount.toPlainString())
                    .put("bank_trans_id", transaction.getString("ref_no")).put("client_trans_id", transaction.getString("txn_id"))
                    .put("datetime", transaction.getString("date")).put("customer_fee", transaction.getString("customer_fee")).toString();
        });

        registerEko(server, book);
        registerInstPay(server, book);
        registerNetlink(server, book);
        registerTeldevik(server, book);
    }

    /** Netlink (Netlink*): status "1" for done, "2" with the reason otherwise. */
    public static void registerNetlink(BackendServer server, Book book) {
        // NetlinkMobileVerification: "1" with the sender and its limits, "2" for an unknown sender.
        server.post(ApiUrls.NETLINK_MOBILE_VERIFICATION_URL, call -> {
            book.sync(call.state());
            String mobile = call.param("mobile_number").trim();
            Sender sender = book.sender(mobile);
            if (sender == null)
                return reply(StatusCodes2.CODE_2, "Sender not found").toString();
            BigDecimal used = used(call, mobile);
            return reply(StatusCodes2.CODE_1, "Sender found").put("name", sender.name).put("mobile", mobile).put("senderID", mobile)
                    .put("remainingLimit", book.rate("limit").subtract(used).toPlainString()).put("consumed", used.toPlainString()).toString();
        });

        // NetlinkSenderRegistration: "1" registers the sender.
        server.post(ApiUrls.NETLINK_SENDER_REGISTRATION, call -> {
            book.sync(call.state());
            String mobile = call.param("mobile_number").trim();
            if (!LoginHandlers.MOBILE.matcher(mobile).matches() || call.param("name").trim().isEmpty())
                return reply(StatusCodes2.CODE_2, "Please enter a valid mobile number and name").toString();
            if (book.sender(mobile) != null)
                return reply(StatusCodes2.CODE_2, "Sender is already registered").toString();
            Sender sender = new Sender(mobile, call.param("name").trim());
            sender.registered = true;
            sender.verified = true;
            book.senders.put(mobile, sender);
            // The OTP sent to the new sender, for NetlinkVerifyOTP.
            book.pending(call.state(), "netlink_sender", mobile, new JSONObject());
            return reply(StatusCodes2.CODE_1, "Sender registered successfully").toString();
        });

        // NetlinkVerifyOTP: "1" when the OTP is the one last sent to this sender, "2" otherwise.
        server.post(ApiUrls.NETLINK_VERIFY_OTP, call -> {
            book.sync(call.state());
            Pending step = latest(book, "netlink_sender", call.param("mobile_number").trim());
            if (step == null || !step.otp.equals(call.param("otp").trim()))
                return reply(StatusCodes2.CODE_2, "Invalid OTP").toString();
            book.pending.remove(step.reference);
            book.sender(step.mobile).verified = true;
            return reply(StatusCodes2.CODE_1, "OTP verified").toString();
        });

        // NetlinkBeneficiaries: "1" and the sender's beneficiaries.
        server.post(ApiUrls.NETLINK_BENEFICIARIES_URL, call -> {
            book.sync(call.state());
            String mobile = call.param("mobile_number").trim();
            if (book.sender(mobile) == null)
                return reply(StatusCodes2.CODE_2, "Sender not found").toString();
            JSONArray list = new JSONArray();
            for (Beneficiary beneficiary : book.beneficiaries(mobile))
                list.put(new JSONObject().put("name", beneficiary.name).put("mobile", beneficiary.mobile).put("bankName", beneficiary.bank)
                        .put("accountNo", beneficiary.account).put("ifsc", beneficiary.ifsc).put("beneficiaryID", beneficiary.id)
                        .put("senderID", mobile));
            return reply(StatusCodes2.CODE_1, "Beneficiaries").put("list", list).toString();
        });

        // NetlinkBeneficiaries' delete button.
        server.post(ApiUrls.NETLINK_DELETE_BENEFICIARY_URL, call -> {
            book.sync(call.state());
            Beneficiary beneficiary = book.beneficiary(call.param("mobile_number").trim(), call.param("bene_id"));
            if (beneficiary == null)
                return reply(StatusCodes2.CODE_2, "Beneficiary not found").toString();
            book.beneficiaries.remove(beneficiary);
            return reply(StatusCodes2.CODE_1, "Beneficiary deleted successfully").toString();
        });

        // NetlinkAddBeneficiary's bank list: name, bankID and default IFSC of each seeded bank.
        server.post(ApiUrls.NETLINK_BANK_LIST_URL, call -> {
            book.sync(call.state());
            JSONArray list = new JSONArray();
            JSONArray banks = call.state().seedArray("banks");
            for (int i = 0; i < banks.length(); i++)
                list.put(new JSONObject().put("name", banks.getJSONObject(i).getString("bank_name"))
                        .put("bankID", banks.getJSONObject(i).getString("bank_id")).put("defaultIFSC", banks.getJSONObject(i).getString("ifsc")));
            return reply(StatusCodes2.CODE_1, "Banks").put("list", list).toString();
        });

        // NetlinkAddBeneficiary: "1" adds the beneficiary of a seeded bank (sent by name).
        server.post(ApiUrls.NETLINK_ADD_BENEFICIARY_URL, call -> {
            book.sync(call.state());
            Beneficiary beneficiary = addBankBeneficiary(call, book, bankByName(call, call.param("bank").trim()));
            if (beneficiary == null)
                return reply(StatusCodes2.CODE_2, "Beneficiary could not be added").toString();
            beneficiary.mobile = "";
            return reply(StatusCodes2.CODE_1, "Beneficiary added successfully").toString();
        });

        // NetlinkAddBeneficiary's verify button: "1" and the account holder's name.
        server.post(ApiUrls.NETLINK_VERIFY_ACCOUNT_URL, call -> {
            book.sync(call.state());
            String name = holder(book, call.param("account_number"));
            if (bankByName(call, call.param("bank").trim()) == null || name == null || call.param("ifsc").trim().length() != 11)
                return reply(StatusCodes2.CODE_2, "Account could not be verified").toString();
            return reply(StatusCodes2.CODE_1, "Account verified").put("name", name).toString();
        });

        // NetlinkMoneyTransfer's charges: CODE_95 and the amount and charges, CODE_70 for a wrong amount.
        server.post(ApiUrls.CALCULATE_CHARGES, call -> {
            book.sync(call.state());
            BigDecimal amount = amount(call.param("amount"));
            if (amount == null)
                return reply(StatusCodes2.CODE_70, "Invalid amount").toString();
            return new JSONObject().put("status", StatusCodes2.CODE_95.toString()).put("message", new JSONObject()
                    .put("amount", amount.toPlainString()).put("charges", new Charges(book, amount).ccf.toPlainString())).toString();
        });

        // NetlinkMoneyTransfer: CODE_27 and the references, "2" and the reason otherwise.
        server.post(ApiUrls.NETLINK_TRANSFER, call -> {
            book.sync(call.state());
            String mobile = call.param("mobile_number").trim();
            Beneficiary beneficiary = book.beneficiary(mobile, call.param("beneficiary_id"));
            BigDecimal amount = amount(call.param("amount"));
            JSONObject mode = mode(book, "1");
            String problem = problem(call, book, mobile, beneficiary, mode, amount);
            if (problem != null)
                return reply(StatusCodes2.CODE_2, problem).toString();
            JSONObject transaction = transfer(call, book, mobile, beneficiary, mode, amount);
            if (transaction == null)
                return reply(StatusCodes2.CODE_2, "Insufficient wallet balance").toString();
            return reply(StatusCodes2.CODE_27, "Transaction successful").put("res", new JSONObject()
                    .put("ref_no", transaction.getString("ref_no")).put("txn_id", transaction.getString("txn_id"))).toString();
        });
    }

    /** Eko (Eko*): "2" for done (found, verified, added, listed), "1" or "3" as each screen reads them. */
    public static void registerEko(BackendServer server, Book book) {
        // EkoMobileVerification (it sends mobile_number; the login screens send "mobile"): "2" and
        // the sender's limits, "3" and an OTP reference for a sender not verified yet, "1" for an
        // unknown one.
        chain(server, ApiUrls.CHECK_MOBILE, call -> call.has("mobile_number"), call -> {
            book.sync(call.state());
            String mobile = call.param("mobile_number").trim();
            Sender sender = book.sender(mobile);
            if (sender == null)
                return reply(StatusCodes2.CODE_1, "Customer not registered").toString();
            if (!sender.verified) {
                Pending step = book.pending(call.state(), "eko_customer", mobile, new JSONObject());
                return reply(StatusCodes2.CODE_3, "OTP sent to " + mobile).put("data", new JSONObject().put("otp_ref_id", step.reference)).toString();
            }
            BigDecimal limit = book.rate("limit");
            BigDecimal used = used(call, mobile);
            return reply(StatusCodes2.CODE_2, "Customer found").put("data", new JSONObject().put("mobile", mobile)
                    .put("used_limit", used.toPlainString()).put("total_limit", limit.toPlainString())
                    .put("available_limit", limit.subtract(used).toPlainString()).put("name", sender.name)).toString();
        });

        // EkoCustomerRegistration (mobile_number, name, address, dob; LoginActivity's sign-up
        // sends "mobile"): "1" and the OTP reference EkoVerifyOTP confirms, "2" and the reason.
        chain(server, ApiUrls.REGISTER_CUSTOMER, call -> call.has("mobile_number"), call -> {
            book.sync(call.state());
            String mobile = call.param("mobile_number").trim();
            if (!LoginHandlers.MOBILE.matcher(mobile).matches() || call.param("name").trim().isEmpty() || call.param("dob").trim().isEmpty())
                return reply(StatusCodes2.CODE_2, "Please fill in every field").toString();
            if (book.sender(mobile) != null && book.sender(mobile).verified)
                return reply(StatusCodes2.CODE_2, "Customer is already registered").toString();
            Sender sender = new Sender(mobile, call.param("name").trim());
            sender.address = call.param("address").trim();
            sender.registered = true;
            book.senders.put(mobile, sender);
            Pending step = book.pending(call.state(), "eko_customer", mobile, new JSONObject());
            return reply(StatusCodes2.CODE_1, "OTP sent to " + mobile).put("data", new JSONObject().put("otp_ref_id", step.reference)).toString();
        });

        // EkoVerifyOTP: "2" verifies the customer, "1" for a wrong OTP.
        server.post(ApiUrls.EKO_VERIFY_OTP, call -> {
            book.sync(call.state());
            Pending step = book.pending.get(call.param("ref_no"));
            if (step == null || !step.mobile.equals(call.param("mobile_number").trim()) || !step.otp.equals(call.param("otp").trim()))
                return reply(StatusCodes2.CODE_1, "Invalid OTP").toString();
            book.pending.remove(step.reference);
            book.sender(step.mobile).verified = true;
            return reply(StatusCodes2.CODE_2, "Customer verified").toString();
        });

        // EkoVerifyOTP's resend link: "2" and a new reference, "3" for an unknown customer.
        server.post(ApiUrls.EKO_RESEND_OTP, call -> {
            book.sync(call.state());
            String mobile = call.param("mobile_number").trim();
            if (book.sender(mobile) == null)
                return reply(StatusCodes2.CODE_3, "Customer not found").toString();
            Pending step = book.pending(call.state(), "eko_customer", mobile, new JSONObject());
            return reply(StatusCodes2.CODE_2, "OTP sent again").put("data", new JSONObject().put("otp_ref_id", step.reference)).toString();
        });

        // EkoRecipients: "2" and the recipients under data.recipient_list, "3" for an unknown customer.
        server.post(ApiUrls.EKO_RECIPIENT_LIST, call -> {
            book.sync(call.state());
            String mobile = call.param("mobile_number").trim();
            if (book.sender(mobile) == null)
                return reply(StatusCodes2.CODE_3, "Customer not found").toString();
            JSONArray list = new JSONArray();
            for (Beneficiary beneficiary : book.beneficiaries(mobile))
                list.put(new JSONObject().put("recipient_id", beneficiary.id).put("bank", beneficiary.bank)
                        .put("recipient_mobile", beneficiary.mobile).put("recipient_name", beneficiary.name)
                        .put("ifsc", beneficiary.ifsc).put("account", beneficiary.account));
            return reply(StatusCodes2.CODE_2, "Recipients").put("data", new JSONObject().put("recipient_list", list)).toString();
        });

        // EkoAddRecipient: "2" adds the recipient of a seeded bank (sent by id), "1" and the reason.
        server.post(ApiUrls.ADD_RECIPIENT, call -> {
            book.sync(call.state());
            Beneficiary beneficiary = addBankBeneficiary(call, book, bank(call, call.param("bank")));
            if (beneficiary == null)
                return reply(StatusCodes2.CODE_1, "Recipient could not be added").toString();
            beneficiary.mobile = call.param("bene_mobile").trim();
            return reply(StatusCodes2.CODE_2, "Recipient added successfully").toString();
        });

        // EkoAddRecipient's verify button: "1" and the account holder's name.
        server.post(ApiUrls.VERIFY_RECIPIENT, call -> {
            book.sync(call.state());
            String name = holder(book, call.param("account_number"));
            if (name == null || call.param("ifsc_code").trim().length() != 11)
                return reply(StatusCodes2.CODE_2, "Account could not be verified").toString();
            return reply(StatusCodes2.CODE_1, "Account verified").put("name", name).toString();
        });

        // EkoMoneyTransfer: CODE_27 and the references, CODE_72 (not CODE_27) and the reason otherwise.
        server.post(ApiUrls.DMT_TRANSFER, call -> {
            book.sync(call.state());
            String mobile = call.param("mobile_number").trim();
            Beneficiary beneficiary = book.beneficiary(mobile, call.param("recipient_id"));
            JSONObject mode = mode(book, call.param("mode"));
            BigDecimal amount = amount(call.param("amount"));
            String problem = problem(call, book, mobile, beneficiary, mode, amount);
            if (problem != null)
                return reply(StatusCodes2.CODE_72, problem).toString();
            JSONObject transaction = transfer(call, book, mobile, beneficiary, mode, amount);
            if (transaction == null)
                return reply(StatusCodes2.CODE_72, "Insufficient wallet balance").toString();
            return reply(StatusCodes2.CODE_27, "Transaction successful").put("res", new JSONObject()
                    .put("ref_no", transaction.getString("ref_no")).put("txn_id", transaction.getString("txn_id"))).toString();
        });
    }

    /**
     * InstantPay (INSTPay*): the remitter check of ResponseHandler (CODE_86 verified remitter with
     * its limits, CODE_89 registered but not verified, CODE_88 unknown); "1" for done, "2" otherwise.
     * A remitter's id is its mobile number.
     */
    public static void registerInstPay(BackendServer server, Book book) {
        server.post(ApiUrls.REMITTER_CHECK, call -> {
            book.sync(call.state());
            String mobile = call.param("mobile_number").trim();
            Sender sender = book.sender(mobile);
            if (sender == null)
                return reply(StatusCodes2.CODE_88, "Remitter not registered").toString();
            if (!sender.verified)
                return reply(StatusCodes2.CODE_89, "Remitter not verified").put("data", new JSONObject()
                        .put("remitter", new JSONObject().put("id", mobile))).toString();
            BigDecimal limit = book.rate("limit");
            BigDecimal used = used(call, mobile);
            return reply(StatusCodes2.CODE_86, "Remitter found").put("data", new JSONObject()
                    .put("remitter", new JSONObject().put("id", mobile).put("is_verified", "1").put("name", sender.name).put("mobile", mobile))
                    .put("remitter_limit", new JSONArray().put(new JSONObject().put("mode", new JSONObject().put("imps", "1").put("neft", "1"))
                            .put("limit", new JSONObject().put("total", limit.toPlainString()).put("consumed", used.toPlainString())
                                    .put("remaining", limit.subtract(used).toPlainString()))))).toString();
        });

        // INSTPayRemitterRegistration: "1" registers the remitter, unverified until its OTP is confirmed.
        server.post(ApiUrls.REMITTER_REGISTER_URL, call -> {
            book.sync(call.state());
            String mobile = call.param("mobile_number").trim();
            if (!LoginHandlers.MOBILE.matcher(mobile).matches() || call.param("name").trim().isEmpty() || call.param("pincode").trim().length() != 6)
                return reply(StatusCodes2.CODE_2, "Please fill in every field").toString();
            if (book.sender(mobile) != null)
                return reply(StatusCodes2.CODE_2, "Remitter is already registered").toString();
            Sender sender = new Sender(mobile, (call.param("name").trim() + " " + call.param("surname").trim()).trim());
            sender.pincode = call.param("pincode").trim();
            sender.registered = true;
            book.senders.put(mobile, sender);
            // The remitter's OTP screen knows it by its id (its mobile), so the OTP is also left under that.
            call.state().otps.put("dmt:remitter:" + mobile, book.pending(call.state(), "instpay_remitter", mobile, new JSONObject()).otp);
            return reply(StatusCodes2.CODE_1, "OTP sent to " + mobile).put("data", new JSONObject()
                    .put("remitter", new JSONObject().put("id", mobile).put("is_verified", "0"))).toString();
        });

        // INSTPayRemitterVerificationCode: "1" verifies the remitter, "2" for a wrong OTP.
        server.post(ApiUrls.REMITTER_VERIFY_OTP_URL, call -> {
            book.sync(call.state());
            Pending step = latest(book, "instpay_remitter", call.param("remitterid"));
            if (step == null || !step.otp.equals(call.param("otp").trim()))
                return reply(StatusCodes2.CODE_2, "Invalid OTP").toString();
            book.pending.remove(step.reference);
            book.sender(step.mobile).verified = true;
            return reply(StatusCodes2.CODE_1, "Remitter verified").put("data", new JSONObject()
                    .put("remitter", new JSONObject().put("id", step.mobile).put("is_verified", "1"))).toString();
        });

        // INSTPayRemitterVerificationCode for a delete: "1" removes the beneficiary the OTP was sent for.
        server.post(ApiUrls.BENEFICIARY_DELETE_OTP_URL, call -> {
            book.sync(call.state());
            Pending step = latest(book, "instpay_delete", call.param("remitterid"));
            if (step == null || !step.otp.equals(call.param("otp").trim())
                    || !step.payload.getString("id").equals(call.param("beneficiaryid")))
                return reply(StatusCodes2.CODE_2, "Invalid OTP").toString();
            book.pending.remove(step.reference);
            book.beneficiaries.remove(book.beneficiary(step.mobile, step.payload.getString("id")));
            return reply(StatusCodes2.CODE_1, "Beneficiary deleted successfully").toString();
        });

        // INSTPayBeneficiaries: the remitter's beneficiaries as an array. Served once BENEFICIARY_LIST
        // has a path of its own (it shares GET_BENEFICIARIES' path, whose screen reads an object).
        if (!java.net.URI.create(ApiUrls.BENEFICIARY_LIST).getPath().equals(java.net.URI.create(ApiUrls.GET_BENEFICIARIES).getPath())) {
            server.post(ApiUrls.BENEFICIARY_LIST, call -> {
                book.sync(call.state());
                String mobile = call.param("mobile_number").trim();
                JSONArray list = new JSONArray();
                for (Beneficiary beneficiary : book.beneficiaries(mobile))
                    list.put(new JSONObject().put("id", beneficiary.id).put("customer_id", call.account().id).put("bene_name", beneficiary.name)
                            .put("account_number", beneficiary.account).put("ifsc", beneficiary.ifsc).put("bank", beneficiary.bank)
                            .put("customer_mobile", beneficiary.mobile).put("sender_mobile", mobile).put("status", beneficiary.verified ? "1" : "0"));
                return list.toString();
            });
        }

        // INSTPayMoneyTransfer: whether a transfer needs an OTP, and sending it.
        server.post(ApiUrls.OTP_AUTH_SETTING, call -> new JSONObject().put("aeps_otp_auth", book.rates.getString("instpay_otp_auth")).toString());
        server.post(ApiUrls.INST_PAY_SEND_OTP, call -> {
            book.sync(call.state());
            String otp = otp();
            call.state().otps.put("dmt:instpay:" + call.account().id, otp);
            return reply(StatusCodes2.CODE_1, "OTP sent to your registered mobile number").toString();
        });

        // INSTPayMoneyTransfer's charges: "1" and the amount and charges, "2" otherwise.
        server.post(ApiUrls.INST_PAY_CHARGES, call -> {
            book.sync(call.state());
            BigDecimal amount = amount(call.param("amount"));
            if (amount == null || (mode(book, call.param("mode")) == null && !call.param("mode").equals("3")))
                return reply(StatusCodes2.CODE_2, "Invalid mode or amount").toString();
            return new JSONObject().put("status", StatusCodes2.CODE_1.toString()).put("message", new JSONObject()
                    .put("amount", amount.toPlainString()).put("charges", new Charges(book, amount).ccf.toPlainString())).toString();
        });

        // INSTPayMoneyTransfer: TXN_SUCCESS, rrn and txn_id; "2" and the reason. The
        // beneficiary is the remitter's one with this account (or UPI id).
        server.post(ApiUrls.INST_PAY_TRANSFER, call -> {
            book.sync(call.state());
            String mobile = call.param("mobile_number").trim();
            Beneficiary beneficiary = null;
            for (Beneficiary candidate : book.beneficiaries(mobile))
                if (candidate.account.equals(call.param("credit_account").trim()))
                    beneficiary = candidate;
            JSONObject mode = call.param("mode").equals("3") ? new JSONObject().put("id", "3").put("name", "UPI") : mode(book, call.param("mode"));
            BigDecimal amount = amount(call.param("amount"));
            String problem = problem(call, book, mobile, beneficiary, mode, amount);
            if (problem == null && book.rates.getString("instpay_otp_auth").equals("1")
                    && !call.param("otp").trim().equals(call.state().otps.get("dmt:instpay:" + call.account().id)))
                problem = "Invalid OTP";
            if (problem != null)
                return reply(StatusCodes2.CODE_2, problem).toString();
            JSONObject transaction = transfer(call, book, mobile, beneficiary, mode, amount);
            if (transaction == null)
                return reply(StatusCodes2.CODE_2, "Insufficient wallet balance").toString();
            call.state().otps.remove("dmt:instpay:" + call.account().id);
            return reply(StatusCodes2.TXN_SUCCESS, "Transaction successful").put("rrn", transaction.getString("ref_no"))
                    .put("txn_id", transaction.getString("txn_id")).toString();
        });

        // INSTPayAddBeneficiary's account and UPI checks (the AEPS beneficiary screen asks the same
        // URL the same way; an earlier answer is kept): "1" and the holder's name.
        chain(server, ApiUrls.verifyAccountUrl, call -> false, call -> {
            book.sync(call.state());
            String name = holder(book, call.param("account_number"));
            if (name == null)
                return reply(StatusCodes2.CODE_2, "Account could not be verified").toString();
            return reply(StatusCodes2.CODE_1, "Account verified").put("name", name).toString();
        });

        // INSTPayAddBeneficiary's bank list: "1" and the seed banks with their IFSC.
        server.post(ApiUrls.bankListUrl, call -> {
            JSONArray banks = new JSONArray();
            JSONArray seed = call.state().seedArray("banks");
            for (int i = 0; i < seed.length(); i++)
                banks.put(new JSONObject().put("bank_name", seed.getJSONObject(i).getString("bank_name"))
                        .put("branch_ifsc", seed.getJSONObject(i).getString("ifsc")));
            return new JSONObject().put("status", StatusCodes2.CODE_1.toString()).put("data", banks).toString();
        });
    }

    /** INSTPayAddBeneficiary (it sends sender_mobile to ADD_BENEFICIARY's path): "1", the remitter and the new beneficiary's status. */
    public static String instPayAddBeneficiary(Call call, Book book) throws Exception {
        String mobile = call.param("sender_mobile").trim();
        String bankName = call.param("bank").trim();
        if (book.sender(mobile) == null || call.param("bene_name").trim().isEmpty() || call.param("account_number").trim().isEmpty()
                || (!bankName.isEmpty() && (bankByName(call, bankName) == null || call.param("ifsc").trim().length() != 11)))
            return reply(StatusCodes2.CODE_2, "Beneficiary could not be added").toString();
        Beneficiary beneficiary = book.addBeneficiary(mobile);
        beneficiary.name = call.param("bene_name").trim();
        beneficiary.account = call.param("account_number").trim();
        beneficiary.ifsc = call.param("ifsc").trim();
        beneficiary.bank = bankName;
        beneficiary.bankCode = bankName.isEmpty() ? "" : bankByName(call, bankName).getString("bank_id");
        beneficiary.mobile = call.param("customer_mobile").trim();
        beneficiary.verified = true;
        return reply(StatusCodes2.CODE_1, "Beneficiary added successfully").put("data", new JSONObject()
                .put("remitter", new JSONObject().put("id", mobile)).put("beneficiary", new JSONObject().put("id", beneficiary.id).put("status", "1"))).toString();
    }

    /** INSTPayBeneficiaries' delete: a bare "1" removes the account's beneficiary with this id, "2" otherwise. */
    public static String instPayDelete(Call call, Book book) {
        for (Beneficiary beneficiary : new ArrayList<>(book.beneficiaries))
            if (beneficiary.id.equals(call.param("id")) && book.sender(beneficiary.senderMobile) != null) {
                book.beneficiaries.remove(beneficiary);
                return StatusCodes2.CODE_1.toString();
            }
        return StatusCodes2.CODE_2.toString();
    }

    /** The newest pending step of a kind for a mobile number, or null. */
    public static Pending latest(Book book, String kind, String mobile) {
        Pending latest = null;
        for (Pending step : book.pending.values())
            if (step.kind.equals(kind) && step.mobile.equals(mobile)
                    && (latest == null || Integer.parseInt(step.reference.substring(6)) > Integer.parseInt(latest.reference.substring(6))))
                latest = step;
        return latest;
    }

    /** Teldevik (Teldevik*): status "1" for done, "2" (or "3" for an unknown remitter) otherwise. */
    public static void registerTeldevik(BackendServer server, Book book) {
        // TeldevikMobileVerification: "1" and the remitter under data.data; "3" and the stateresp
        // (the reference of the OTP sent for registration) for an unknown one.
        server.post(ApiUrls.TELDEVIK_CHECK_REMITTER, call -> {
            book.sync(call.state());
            String mobile = call.param("mobile_number").trim();
            if (!LoginHandlers.MOBILE.matcher(mobile).matches())
                return reply(StatusCodes2.CODE_2, "Please enter a valid mobile number").toString();
            Sender sender = book.sender(mobile);
            if (sender == null) {
                Pending step = book.pending(call.state(), "teldevik_remitter", mobile, new JSONObject());
                return reply(StatusCodes2.CODE_3, "Remitter not registered, OTP sent").put("data", new JSONObject().put("stateresp", step.reference)).toString();
            }
            String[] names = sender.name.split(" ", 2);
            return reply(StatusCodes2.CODE_1, "Remitter found").put("data", new JSONObject().put("data", new JSONObject()
                    .put("fname", names[0]).put("lname", names.length > 1 ? names[1] : "").put("mobile", mobile)
                    .put("bank1_limit", book.rate("limit").subtract(used(call, mobile)).toPlainString()))).toString();
        });

        // TeldevikRemitterRegistration: "1" registers the remitter when the OTP of its stateresp matches.
        server.post(ApiUrls.REMITTER_REGISTRATION_URL, call -> {
            book.sync(call.state());
            Pending step = book.pending.get(call.param("stateresp"));
            if (step == null || !step.mobile.equals(call.param("mobile_number").trim()))
                return reply(StatusCodes2.CODE_2, "Invalid request").toString();
            if (!step.otp.equals(call.param("otp").trim()))
                return reply(StatusCodes2.CODE_2, "Invalid OTP").toString();
            if (call.param("first_name").trim().isEmpty() || call.param("pincode").trim().length() != 6)
                return reply(StatusCodes2.CODE_2, "Please fill in every field").toString();
            book.pending.remove(step.reference);
            Sender sender = new Sender(step.mobile, (call.param("first_name").trim() + " " + call.param("last_name").trim()).trim());
            sender.address = call.param("address").trim();
            sender.pincode = call.param("pincode").trim();
            sender.registered = true;
            sender.verified = true;
            book.senders.put(sender.mobile, sender);
            return reply(StatusCodes2.CODE_1, "Remitter registered successfully").toString();
        });

        // TeldevikVerifyBeneficiary: "1" and the account holder's name; the beneficiary is marked
        // verified. DMTAddBeneficiary's verify button (ApiResponseHandler type 12) posts the
        // account and its IFSC as bank_code to the same path: CODE_63 and the holder's name, or
        // CODE_64.
        server.post(ApiUrls.VERIFY_BENEFICIARY_URL, call -> {
            book.sync(call.state());
            if (call.has("bank_code")) {
                String name = holder(book, call.param("account_number"));
                if (book.sender(call.param("mobile_number").trim()) == null || name == null || call.param("bank_code").trim().length() != 11)
                    return reply(StatusCodes2.CODE_64, "Account could not be verified").toString();
                return reply(StatusCodes2.CODE_63, "Account verified").put("name", name).toString();
            }
            Beneficiary beneficiary = book.beneficiary(call.param("mobile_number").trim(), call.param("bene_id"));
            if (beneficiary == null)
                return reply(StatusCodes2.CODE_2, "Beneficiary not found").toString();
            String name = holder(book, beneficiary.account);
            if (name == null)
                return reply(StatusCodes2.CODE_2, "Account could not be verified").toString();
            beneficiary.verified = true;
            return reply(StatusCodes2.CODE_1, "Account verified").put("name", name).toString();
        });

        // TeldevikBeneficiaries: "1" and the remitter's beneficiaries.
        server.post(ApiUrls.TELDEVIK_BENEFICIARIES, call -> {
            book.sync(call.state());
            String mobile = call.param("mobile_number").trim();
            if (book.sender(mobile) == null)
                return reply(StatusCodes2.CODE_2, "Remitter not found").toString();
            JSONArray list = new JSONArray();
            for (Beneficiary beneficiary : book.beneficiaries(mobile))
                list.put(new JSONObject().put("bene_id", beneficiary.id).put("name", beneficiary.name).put("bankname", beneficiary.bank)
                        .put("accno", beneficiary.account).put("ifsc", beneficiary.ifsc).put("bankid", beneficiary.bankCode));
            return reply(StatusCodes2.CODE_1, "Beneficiaries").put("data", list).toString();
        });

        // TeldevikAddBeneficiary: "1" adds the beneficiary of a seeded bank (sent by id), "2" and the reason.
        server.post(ApiUrls.TELDEVIK_ADD_BENEFICIARY, call -> {
            book.sync(call.state());
            Beneficiary beneficiary = addBankBeneficiary(call, book, bank(call, call.param("bank_id")));
            if (beneficiary == null)
                return reply(StatusCodes2.CODE_2, "Beneficiary could not be added").toString();
            beneficiary.mobile = "";
            return reply(StatusCodes2.CODE_1, "Beneficiary added successfully").toString();
        });

        // TeldevikMoneyTransfer's charges: "1" and the amount and charges under "message".
        server.post(ApiUrls.TELDEVIK_CHARGES, call -> {
            book.sync(call.state());
            BigDecimal amount = amount(call.param("amount"));
            if (amount == null || mode(book, call.param("mode")) == null)
                return reply(StatusCodes2.CODE_2, "Invalid mode or amount").toString();
            return new JSONObject().put("status", StatusCodes2.CODE_1.toString()).put("message", new JSONObject()
                    .put("amount", amount.toPlainString()).put("charges", new Charges(book, amount).ccf.toPlainString())).toString();
        });

        // TeldevikMoneyTransfer: "1", rrn and txn_id; "2" and the reason otherwise.
        server.post(ApiUrls.TELDEVIK_TRANSFER, call -> {
            book.sync(call.state());
            String mobile = call.param("mobile_number").trim();
            Beneficiary beneficiary = book.beneficiary(mobile, call.param("bene_id"));
            JSONObject mode = mode(book, call.param("mode"));
            BigDecimal amount = amount(call.param("amount"));
            String problem = problem(call, book, mobile, beneficiary, mode, amount);
            if (problem != null)
                return reply(StatusCodes2.CODE_2, problem).toString();
            JSONObject transaction = transfer(call, book, mobile, beneficiary, mode, amount);
            if (transaction == null)
                return reply(StatusCodes2.CODE_2, "Insufficient wallet balance").toString();
            return reply(StatusCodes2.CODE_1, "Transaction successful").put("rrn", transaction.getString("ref_no"))
                    .put("txn_id", transaction.getString("txn_id")).toString();
        });
    }

    /** EkoMoneyTransfer's charges (it sends the mode to DMT_CHARGES): CODE_69 and the amount and charges, CODE_70 otherwise. */
    public static String ekoCharges(Call call, Book book) throws Exception {
        BigDecimal amount = amount(call.param("amount"));
        if (amount == null || mode(book, call.param("mode")) == null)
            return reply(StatusCodes2.CODE_70, "Invalid mode or amount").toString();
        return new JSONObject().put("status", StatusCodes2.CODE_69.toString()).put("message", new JSONObject()
                .put("amount", amount.toPlainString()).put("charges", new Charges(book, amount).ccf.toPlainString())).toString();
    }

    /** The holder's name of a seeded bank account ("dmt" section's "accounts"), or null when the bank knows no such account. */
    public static String holder(Book book, String account) throws Exception {
        JSONArray accounts = book.rates.getJSONArray("accounts");
        for (int i = 0; i < accounts.length(); i++)
            if (accounts.getJSONObject(i).getString("account_number").equals(account.trim()))
                return accounts.getJSONObject(i).getString("name");
        return null;
    }

    /** The seeded bank with this name, or null. */
    public static JSONObject bankByName(Call call, String name) throws Exception {
        JSONArray banks = call.state().seedArray("banks");
        for (int i = 0; i < banks.length(); i++)
            if (banks.getJSONObject(i).getString("bank_name").equals(name))
                return banks.getJSONObject(i);
        return null;
    }

    /**
     * DMTTransactionHistory's rows (it sends transaction_id, from_date and to_date to
     * TRANSACTION_HISTORY, the URL the wallet's TransactionHistory also uses): the account's DMT
     * transactions, newest first.
     */
    public static String dmtTransactionHistory(Call call) throws Exception {
        JSONArray list = new JSONArray();
        for (JSONObject transaction : dmtTransactions(call, call.param("from_date"), call.param("to_date"), call.param("transaction_id").trim()))
            list.put(historyRow(transaction));
        return list.toString();
    }

    /** One DMT transaction as the DMT history screens read it. */
    public static JSONObject historyRow(JSONObject transaction) throws Exception {
        return new JSONObject().put("sender", transaction.getString("sender")).put("account_number", transaction.getString("account_number"))
                .put("amount", transaction.getString("amount")).put("gst", transaction.getString("gst"))
                .put("status", transaction.getString("status")).put("ref_no", transaction.getString("ref_no"))
                .put("txn_id", transaction.getString("txn_id")).put("description", transaction.getString("description"))
                .put("banking_name", transaction.getString("banking_name")).put("created_at", transaction.getString("date"))
                .put("operator_name", transaction.getString("operator_name")).put("customer_fee", transaction.getString("customer_fee"))
                .put("bank_name", transaction.getString("bank_name"));
    }

    /** The account's DMT transactions, newest first, between two yyyy-MM-dd dates (either may be empty), optionally one transaction id. */
    public static List<JSONObject> dmtTransactions(Call call, String from, String to, String transactionId) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject transaction : call.state().transactions(call.account(), DMT)) {
            String day = transaction.optString("date").substring(0, 10);
            if (!from.isEmpty() && day.compareTo(from) < 0)
                continue;
            if (!to.isEmpty() && day.compareTo(to) > 0)
                continue;
            if (!transactionId.isEmpty() && !transaction.optString("txn_id").equals(transactionId))
                continue;
            list.add(transaction);
        }
        return list;
    }

    /** Why a transfer cannot be made, or null. */
    public static String problem(Call call, Book book, String mobile, Beneficiary beneficiary, JSONObject mode, BigDecimal amount) throws Exception {
        if (book.sender(mobile) == null)
            return "Sender is not registered";
        if (beneficiary == null)
            return "Beneficiary not found";
        if (mode == null)
            return "Please select a transfer mode";
        if (amount == null)
            return "Please enter a valid amount";
        if (used(call, mobile).add(amount).compareTo(book.rate("limit")) > 0)
            return "Amount exceeds the sender's monthly limit";
        return null;
    }

    /** Takes the amount and its customer fee from the DMT (AEPS) wallet and records the DMT transaction; null when the balance is short. */
    public static JSONObject transfer(Call call, Book book, String mobile, Beneficiary beneficiary, JSONObject mode, BigDecimal amount) throws Exception {
        Charges charges = new Charges(book, amount);
        if (!call.state().debit(call.account(), BackendState.AEPS, amount.add(charges.ccf)))
            return null;
        JSONObject details = new JSONObject().put("sender", mobile).put("account_number", beneficiary.account)
                .put("gst", charges.gst.toPlainString()).put("customer_fee", charges.ccf.toPlainString())
                .put("commission", charges.commissionWithoutGst.toPlainString())
                .put("description", mode.getString("name") + " transfer to " + beneficiary.name)
                .put("banking_name", beneficiary.name).put("bank_name", beneficiary.bank).put("operator_name", mode.getString("name"))
                .put("beneficiary_id", beneficiary.id).put("number", beneficiary.account)
                .put("wallet_balance", call.state().balance(call.account(), BackendState.AEPS).toPlainString())
                .put("ref_no", String.valueOf(100000000000L + call.state().nextTransaction));
        return call.state().record(call.account(), DMT, amount, StatusCodes.CODE_ONE.toString(), details);
    }

    /** What the sender has sent in all. */
    public static BigDecimal used(Call call, String mobile) throws Exception {
        BigDecimal used = BigDecimal.ZERO;
        for (JSONObject transaction : call.state().transactions(call.account(), DMT))
            if (transaction.optString("sender").equals(mobile))
                used = used.add(new BigDecimal(transaction.getString("amount")));
        return used;
    }

    /** The GP replies' limits and beneficiaries of a sender, added to answer. */
    public static JSONObject gpBeneficiaries(Call call, Book book, String mobile, JSONObject answer) throws Exception {
        BigDecimal limit = book.rate("limit");
        BigDecimal used = used(call, mobile);
        JSONArray list = new JSONArray();
        for (Beneficiary beneficiary : book.beneficiaries(mobile))
            list.put(gpBeneficiary(beneficiary));
        return answer.put("user_name", book.sender(mobile).name).put("remaining_limit", limit.subtract(used).toPlainString())
                .put("total_limit", limit.toPlainString()).put("consume_limit", used.toPlainString()).put("beneficiary", list);
    }

    public static JSONObject gpBeneficiary(Beneficiary beneficiary) throws Exception {
        return new JSONObject().put("beneficiary_id", beneficiary.id).put("beneficiary_name", beneficiary.name)
                .put("beneficiary_account_no", beneficiary.account).put("beneficiary_type", "1")
                .put("beneficiary_ifsc_code", beneficiary.ifsc).put("beneficiary_bank_name", beneficiary.bank)
                .put("beneficiary_bank_code", beneficiary.bankCode).put("is_active", beneficiary.active ? "1" : "0")
                .put("is_verified", beneficiary.verified ? "1" : "0").put("verified_on", "")
                .put("verification_available", beneficiary.verified ? "0" : "1").put("delete_available", "1")
                .put("disabled_available", beneficiary.active ? "1" : "0").put("enable_available", beneficiary.active ? "0" : "1");
    }

    public static JSONObject reply(Integer status, String message) throws Exception {
        return new JSONObject().put("status", status.toString()).put("message", message);
    }

    /** A positive amount, or null. */
    public static BigDecimal amount(String text) {
        try {
            BigDecimal amount = new BigDecimal(text.trim());
            return amount.signum() > 0 ? amount : null;
        } catch (Exception e) {
            return null;
        }
    }

    /** The seeded transfer mode with this id, or null. */
    public static JSONObject mode(Book book, String id) throws Exception {
        JSONArray modes = book.rates.getJSONArray("modes");
        for (int i = 0; i < modes.length(); i++)
            if (modes.getJSONObject(i).getString("id").equals(id))
                return modes.getJSONObject(i);
        return null;
    }

    /** The stand-in wallet of a WalletType code, or null. */
    public static String wallet(String code) {
        if (code.equals(com.fennotro.data.WalletType.RECHARGE.toString()))
            return BackendState.MAIN;
        if (code.equals(com.fennotro.data.WalletType.DMT.toString()) || code.equals(com.fennotro.data.WalletType.AEPS.toString()))
            return BackendState.AEPS;
        return null;
    }

    /**
     * Adds the form's beneficiary of the given seeded bank to the sender's book: name, account,
     * IFSC and bank; null when the sender or the bank is unknown or a field is missing or wrong.
     */
    public static Beneficiary addBankBeneficiary(Call call, Book book, JSONObject bank) throws Exception {
        String mobile = call.param("mobile_number").trim();
        if (book.sender(mobile) == null || bank == null || call.param("bene_name").trim().isEmpty()
                || call.param("account_number").trim().isEmpty() || call.param("ifsc").trim().length() != 11)
            return null;
        Beneficiary beneficiary = book.addBeneficiary(mobile);
        beneficiary.name = call.param("bene_name").trim();
        beneficiary.account = call.param("account_number").trim();
        beneficiary.ifsc = call.param("ifsc").trim();
        beneficiary.bank = bank.getString("bank_name");
        beneficiary.bankCode = bank.getString("bank_id");
        return beneficiary;
    }

    /** The seeded bank with this id, or null. */
    public static JSONObject bank(Call call, String id) throws Exception {
        JSONArray banks = call.state().seedArray("banks");
        for (int i = 0; i < banks.length(); i++)
            if (banks.getJSONObject(i).getString("bank_id").equals(id))
                return banks.getJSONObject(i);
        return null;
    }

    /** An OTP of six digits. */
    public static String otp() {
        return String.valueOf(100000 + new SecureRandom().nextInt(900000));
    }

    /**
     * Registers a URL that another part registered before with other parameters: calls for which
     * mine is true get handler (after the session check), the others the route that was there. With no earlier route,
     * handler answers every call; for GET_STATES (mine never true) the earlier answer is kept and
     * each of its entries gets the state_code and state_name GPSenderRegistration reads.
     */
    public static void chain(BackendServer server, String url, java.util.function.Predicate<Call> mine, Handler handler) {
        BackendServer.Route earlier = server.routes.get(java.net.URI.create(url).getPath());
        if (earlier == null) {
            server.post(url, handler);
            return;
        }
        if (url.equals(ApiUrls.GET_STATES)) {
            server.route(url, earlier.kind, call -> {
                String answer = earlier.handler.handle(call);
                JSONArray states = new JSONArray(answer);
                for (int i = 0; i < states.length(); i++) {
                    JSONObject state = states.getJSONObject(i);
                    state.put("state_code", state.optString("state_code", state.optString("id")));
                    state.put("state_name", state.optString("state_name", state.optString("name")));
                }
                return states.toString();
            });
            return;
        }
        // Mine are a logged-in user's calls: on a route of calls before login they get the session check too.
        server.route(url, earlier.kind, call -> {
            if (!mine.test(call))
                return earlier.handler.handle(call);
            String refused = earlier.kind == BackendServer.Kind.OPEN ? call.server.session(call, BackendServer.Kind.SESSION) : null;
            return refused != null ? refused : handler.handle(call);
        });
    }
}
