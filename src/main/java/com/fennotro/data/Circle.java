/*
 * Plain serializable pair of circle id and name. Because it is Serializable, a list of circles can
 * travel in an Intent extra; the fields are public and are also exposed through getters.
 */
package com.fennotro.data;

import java.io.Serializable;

/**
 * A telecom circle (region) with its id and name; lists of them are passed to SelectCircle.
 */
public class Circle implements Serializable {

    public String circle_id;
    public String circle_name;

    public Circle(String circle_id, String circle_name) {
        this.circle_id = circle_id;
        this.circle_name = circle_name;
    }

    public String getCircle_id() {
        return circle_id;
    }

    public String getCircle_name() {
        return circle_name;
    }
}
