/*
 * Immutable bank row; toString gives name, so a list or adapter that renders items by toString
 * shows the name.
 */
package models;

/**
 * One bank of the bank list; the suggestion list shows its name.
 */
public final class BankInfo {
    public final String name, bankID, defaultIFSC;

    public BankInfo(String name, String bankID, String defaultIFSC) {
        this.name = name;
        this.bankID = bankID;
        this.defaultIFSC = defaultIFSC;
    }

    @Override
    public final String toString() {
        return name;
    }
}
