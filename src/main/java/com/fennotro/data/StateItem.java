/*
 * The constructor copies id into code, so both always hold the same value. toString is overridden
 * so that adapters which render items through toString show name.
 */
package com.fennotro.data;

/** A state of a state picker: its id (read as code too) and name; the picker shows the name. */
public class StateItem {
    public final String id;
    public final String code;
    public final String name;

    public StateItem(String id, String name) {
        this.id = id;
        this.code = id;
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
