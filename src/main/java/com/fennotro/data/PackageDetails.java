/*
 * Serializable rate row for one operator within a package. The identity, operator, service and the
 * distributor's own self_* rate are final. status, commission_surcharge, type and is_flat_percent
 * have setters, so a screen can edit the member rate in place. status holds PackageStatus text and
 * type holds CommissionType text.
 */
package com.fennotro.data;

import java.io.Serializable;

/**
 * One operator's rate in a package: the distributor's own rate (self_*) and the rate given to the
 * package's members.
 */
public class PackageDetails implements Serializable {
    /**
     * Fixed after construction; self_type and self_flat_percent describe the distributor's own
     * rate in the same form as type and is_flat_percent.
     */
    private final String details_id, operator_id, package_id, operator_name, self_commission, self_type, self_flat_percent,
            service_id, service_name, operator_image;
    /**
     * The editable member rate; for example, status "1" is ACTIVE and type "2" is SURCHARGE,
     * matching PackageStatus and CommissionType.
     */
    private String status, commission_surcharge, type, is_flat_percent;

    /**
     * The argument order differs from the field order: status comes fifth, between operator_name
     * and self_commission, and type and is_flat_percent come after service_name, so check
     * positions when adding a call.
     */
    public PackageDetails(String details_id, String operator_id, String package_id, String operator_name, String status,
                          String self_commission, String self_type, String self_flat_percent, String commission_surcharge,
                          String service_id, String service_name, String type, String is_flat_percent, String operator_image) {
        this.details_id = details_id;
        this.operator_id = operator_id;
        this.package_id = package_id;
        this.operator_name = operator_name;
        this.status = status;
        this.self_commission = self_commission;
        this.self_type = self_type;
        this.self_flat_percent = self_flat_percent;
        this.commission_surcharge = commission_surcharge;
        this.service_id = service_id;
        this.service_name = service_name;
        this.type = type;
        this.is_flat_percent = is_flat_percent;
        this.operator_image = operator_image;
    }

    public String getDetails_id() {
        return details_id;
    }

    public String getOperator_name() {
        return operator_name;
    }

    public String getOperator_image() {
        return operator_image;
    }

    public String getSelf_commission() {
        return self_commission;
    }

    public String getSelf_type() {
        return self_type;
    }

    public String getSelf_flat_percent() {
        return self_flat_percent;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getCommission_surcharge() {
        return commission_surcharge;
    }

    public void setCommission_surcharge(String commission_surcharge) {
        this.commission_surcharge = commission_surcharge;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getIs_flat_percent() {
        return is_flat_percent;
    }

    public void setIs_flat_percent(String is_flat_percent) {
        this.is_flat_percent = is_flat_percent;
    }
}
