/*
 * Serializable record of one package service. Three constructors chain to the six-argument one,
 * which fills the fields a shorter call leaves out. The static helpers search a list by exact name
 * so that screens can check whether a service is on.
 */
package com.fennotro.data;

import java.io.Serializable;
import java.util.ArrayList;

/** A service of the member's package: its name, whether it is active, id, image, tag and type. */
public class ServiceStatus implements Serializable {
    private final String service_name;
    private final Boolean status;
    private final String service_id;
    private final String image;
    private final String tag;
    private final String type;

    /**
     * For example, new ServiceStatus("X", true) leaves service_id, image, tag and type as empty
     * strings rather than null.
     */
    public ServiceStatus(String service_name, Boolean status) {
        this(service_name, status, "", "", "", "");
    }

    public ServiceStatus(String service_name, Boolean status, String service_id) {
        this(service_name, status, service_id, "", "", "");
    }

    public ServiceStatus(String service_name, Boolean status, String service_id, String image, String tag, String type) {
        this.service_name = service_name;
        this.status = status;
        this.service_id = service_id;
        this.image = image;
        this.tag = tag;
        this.type = type;
    }

    // True when the list holds the service by that name and it is active.
    public static boolean getServiceStatus(String service_name, ArrayList<ServiceStatus> serviceStatuses) {
        ServiceStatus service = getService(service_name, serviceStatuses);
        // The null check comes first, so a name missing from the list gives false instead of
        // dereferencing null.
        return service != null && service.status;
    }

    // The first service by that name, or null.
    public static ServiceStatus getService(String service_name, ArrayList<ServiceStatus> serviceStatuses) {
        // A linear scan in list order with a case-sensitive equals, so with duplicate names the
        // earliest entry wins. A null list throws when the loop starts.
        for (ServiceStatus serviceStatus : serviceStatuses) {
            if (serviceStatus.service_name.equals(service_name)) {
                return serviceStatus;
            }
        }
        return null;
    }

    public String getService_name() {
        return service_name;
    }

    public Boolean getStatus() {
        return status;
    }

    public String getService_id() {
        return service_id;
    }

    public String getImage() {
        return image;
    }

    public String getTag() {
        return tag;
    }

    public String getType() {
        return type;
    }
}
