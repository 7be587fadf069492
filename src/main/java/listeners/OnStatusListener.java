/*
 * Callback that takes all four values as strings.
 */
package listeners;

/** Receives a UTI registration status: status code, PSA id, date and reason. */
public interface OnStatusListener {
    void applyStatus(String status, String psaId, String date, String reason);
}
