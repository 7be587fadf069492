/*
 * Immutable description of one net banking choice. disabled and lowSuccessRate are independent
 * flags, so a bank can be marked low-success without being disabled.
 */
package banking;

/**
 * A net banking bank offered for a Paytm payment: channel code, name, icon and its availability.
 */
public final class BankInfo {
    public final String channelCode;
    public final String bankName;
    public final String iconUrl;
    public final boolean disabled;
    public final boolean lowSuccessRate;

    public BankInfo(String channelCode, String bankName, String iconUrl, boolean disabled, boolean lowSuccessRate) {
        this.channelCode = channelCode;
        this.bankName = bankName;
        this.iconUrl = iconUrl;
        this.disabled = disabled;
        this.lowSuccessRate = lowSuccessRate;
    }
}
