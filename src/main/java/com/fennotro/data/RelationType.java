/*
 * Fixed table of thirteen relation codes, "1" to "13", with upper-case labels, rebuilt as a new
 * list on each call. labelFor scans that list to map a code to its label, and toString returns the
 * label, so a RelationType renders as its label wherever toString is used.
 */
package com.fennotro.data;

import java.util.ArrayList;
import java.util.Iterator;

public final class RelationType {
    public String code;
    public String label;

    /**
     * Returns a new raw ArrayList on each call, so a caller may change it without affecting
     * others. Codes are strings, so "01" doesn't match "1".
     */
    public static ArrayList getRelationTypes() {
        ArrayList types = new ArrayList();
        types.add(new RelationType("1", "FATHER"));
        types.add(new RelationType("2", "MOTHER"));
        types.add(new RelationType("3", "SON"));
        types.add(new RelationType("4", "DAUGHTER"));
        types.add(new RelationType("5", "SPOUSE (HUSBAND/ WIFE)"));
        types.add(new RelationType("6", "HUSBAND"));
        types.add(new RelationType("7", "WIFE"));
        types.add(new RelationType("8", "BROTHER"));
        types.add(new RelationType("9", "SISTER"));
        types.add(new RelationType("10", "DAUGHTER IN LAW"));
        types.add(new RelationType("11", "BROTHER IN LAW"));
        types.add(new RelationType("12", "GRAND DAUGHTER"));
        types.add(new RelationType("13", "GRAND SON"));
        return types;
    }

    // Returns the label for the given code, or an empty string when the code is unknown
    public static String labelFor(String code) {
        // Linear scan with String.equals: labelFor("7") gives "WIFE", and a null code matches
        // nothing.
        Iterator it = getRelationTypes().iterator();
        while (it.hasNext()) {
            RelationType relationType = (RelationType) it.next();
            if (relationType.code.equals(code)) {
                return relationType.label;
            }
        }
        return "";
    }

    @Override
    public final String toString() {
        return this.label;
    }

    /**
     * Leaves code and label null, so toString returns null.
     */
    public RelationType() {
    }

    public RelationType(String code, String label) {
        this.code = code;
        this.label = label;
    }
}
