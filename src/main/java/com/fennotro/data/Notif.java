/*
 * Immutable serializable notification row. Every field, including the date and the image URL, is
 * kept as the text received and set once in the constructor, so an updated notification needs a
 * new instance.
 */
package com.fennotro.data;

import java.io.Serializable;

/** A notification as shown in the list: date, title, body, image URL and its type. */
public class Notif implements Serializable {
    private final String notif_date;
    private final String notif_title;
    private final String notif_body;
    private final String notif_image;
    private final String notif_type;

    /**
     * Positional String arguments in the order date, title, body, image, type; a swapped call
     * compiles but misplaces the values.
     */
    public Notif(String notif_date, String notif_title, String notif_body, String notif_image, String notif_type) {
        this.notif_date = notif_date;
        this.notif_title = notif_title;
        this.notif_body = notif_body;
        this.notif_image = notif_image;
        this.notif_type = notif_type;
    }

    public String getNotif_date() {
        return notif_date;
    }

    public String getNotif_title() {
        return notif_title;
    }

    public String getNotif_body() {
        return notif_body;
    }

    public String getNotif_image() {
        return notif_image;
    }

    public String getNotif_type() {
        return notif_type;
    }
}
