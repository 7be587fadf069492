/*
 * Callback through which a loader hands over the whole bank list in one call.
 */
package banks;

import java.util.ArrayList;

/** Receives a loaded bank list. */
public interface BankListListener {
    void onBankListLoaded(ArrayList<Bank> banks);
}
