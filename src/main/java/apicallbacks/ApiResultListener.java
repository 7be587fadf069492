/*
 * Callback for a remitter lookup reply. Every value arrives as text, including the limits and the
 * IMPS and NEFT availability, so receivers parse or compare them themselves.
 */
package apicallbacks;

import com.fennotro.money_transfer.dmt.instant_pay.data.INSTPayBeneficiary;

import java.util.ArrayList;

/**
 * Receives a remitter lookup: the reply code, remitter id, verified flag, name, mobile, the total,
 * used and remaining limits, the beneficiaries, and whether IMPS and NEFT are available.
 */
public interface ApiResultListener {
    void onApiResponse(String responseCode, String remitterId, String status, String name, String mobile, String totalLimit,
                       String usedLimit, String remainingLimit, ArrayList<INSTPayBeneficiary> beneficiaries, String imps, String neft);
}
