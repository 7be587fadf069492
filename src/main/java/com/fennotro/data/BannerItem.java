/*
 * Immutable pair of a banner image address and its target; the constructor's link argument becomes
 * linkUrl.
 */
package com.fennotro.data;

/**
 * One slider banner of the home screen: the image shown and the link it opens.
 */
public final class BannerItem {
    public final String imageUrl;
    public final String linkUrl;

    public BannerItem(String imageUrl, String link) {
        this.imageUrl = imageUrl;
        this.linkUrl = link;
    }
}
