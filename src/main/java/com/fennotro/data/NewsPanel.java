/*
 * Mutable serializable holder of one news text, which starts as an empty string rather than null.
 */
package com.fennotro.data;

import java.io.Serializable;

/** One news line of the home screen's news panel. */
public class NewsPanel implements Serializable {
    private String news = "";

    public String getNews() {
        return news;
    }

    public void setNews(String news) {
        this.news = news;
    }
}
