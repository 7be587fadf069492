/*
 * Callback that receives a list of BankItem entries once they are loaded.
 */
package com.fennotro.data;

import java.util.ArrayList;

public interface ListCallback {
    void onListLoaded(ArrayList<BankItem> items);
}
