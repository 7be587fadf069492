/*
 * The constructor's single code argument fills both bankCode and ifscCode. Code reading either
 * field therefore gets the same string, and the name is the picker's text.
 */
package banks;

/**
 * A bank of a money-transfer bank list: id, name and its code (short code / IFSC prefix, read as
 * bankCode or ifscCode). A bank picker shows the name.
 */
public class Bank {
    public final String bankId;
    public final String bankName;
    public final String bankCode;
    public final String ifscCode;

    public Bank(String bankId, String bankName, String bankCode) {
        this.bankId = bankId;
        this.bankName = bankName;
        this.bankCode = bankCode;
        this.ifscCode = bankCode;
    }

    @Override
    public String toString() {
        return bankName;
    }
}
