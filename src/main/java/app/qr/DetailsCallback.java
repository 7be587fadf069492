/*
 * Callback that receives an entered name, account number, IFSC code, bank name and mobile number.
 */
package app.qr;

public interface DetailsCallback {
    public void onDetailsEntered(String name, String accountNumber, String ifscCode, String bankName, String mobileNumber);
}
