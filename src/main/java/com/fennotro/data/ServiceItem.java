/*
 * Immutable holder of one home-screen offer banner. All six fields are public and final, and the
 * constructor sets them once in argument order, so a banner cannot change after it is built.
 */
package com.fennotro.data;

/**
 * One offer banner of the home screen: its image, texts and the service it opens.
 */
public final class ServiceItem {
    public final String thumbnail;
    public final String message;
    public final String description;
    public final String serviceId;
    public final String serviceName;
    public final String type;

    public ServiceItem(String thumbnail, String message, String description, String serviceId, String serviceName, String type) {
        this.thumbnail = thumbnail;
        this.message = message;
        this.description = description;
        this.serviceId = serviceId;
        this.serviceName = serviceName;
        this.type = type;
    }
}
