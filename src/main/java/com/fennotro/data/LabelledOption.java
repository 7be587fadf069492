/*
 * Immutable option record with a category, label, code, description and note, plus a linear lookup
 * by category and label.
 */
package com.fennotro.data;

import java.util.ArrayList;

public final class LabelledOption {
    public final String category;
    public final String label;
    public final String code;
    public final String description;
    public final String note;

    /**
     * Compares the trimmed label, not the code field, with the code argument, and the category
     * must match exactly. For example, label " 5 " in category "A" matches ("A", "5"). The whole
     * list is always scanned, and an empty list yields FALSE.
     */
    public static Boolean containsEntry(String cat, String code, ArrayList<LabelledOption> list) {
        Boolean flag = Boolean.FALSE;
        for (int i = 0; i < list.size(); i++) {
            LabelledOption entry = list.get(i);
            if (entry.label.trim().equals(code) && entry.category.equals(cat)) {
                flag = Boolean.TRUE;
            }
        }

        return flag;
    }

    public LabelledOption(String cat, String label, String code, String description, String note) {
        this.category = cat;
        this.label = label;
        this.code = code;
        this.description = description;
        this.note = note;
    }

    /**
     * Text display of an option shows only its label.
     */
    @Override
    public final String toString() {
        return this.label;
    }
}
