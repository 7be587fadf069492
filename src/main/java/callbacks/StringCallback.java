/*
 * Single-method callback that receives one string result.
 */
package callbacks;

public interface StringCallback {
    void onResult2(String str);
}
