/*
 * Holds one operator's settings for a dynamic service as plain strings plus a list of field
 * definitions. The constructor stores all nineteen values as given, and the getters hand them
 * back. Only the field list has a setter, though every field is public and can be written
 * directly. Flags such as has_plan stay the raw strings they arrive as; nothing here turns them
 * into booleans. The class is Serializable, and serializing it also needs each entry of paramsList
 * to be Serializable, as ServiceParametersDetails is.
 */
package com.fennotro.services;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The settings of one operator of a dynamic service: its flags (plans, R-offer, promo code, bill),
 * the input fields, whether the amount can be edited, and the remarks shown on the form.
 */
public class ServiceParameters implements Serializable {

    public String operator_id;
    public String operator_name;
    public String operator_code;
    public String service_id;
    public String image_name;
    public String has_plan;
    public String has_roffer;
    public String has_promo;
    public String has_bill;
    public String status;
    /**
     * The constructor keeps the very list it receives, so later changes made through the caller's
     * reference show up here, and the reverse.
     */
    public ArrayList<ServiceParametersDetails> paramsList;
    public String services;
    public String amount_editable;
    public String plan_sheet;
    public String operator_remark;
    public String amount_remark;
    public String customer_care;
    public String number_remark;
    public String order_amount;

    /**
     * Apart from paramsList every argument is a String, so swapping two at a call site still
     * compiles; this parameter order is the only guide.
     */
    public ServiceParameters(String operator_id, String operator_name, String operator_code, String service_id, String image_name, String has_plan, String has_roffer, String has_promo, String has_bill, String status, ArrayList<ServiceParametersDetails> paramsList, String services, String amount_editable, String plan_sheet, String operator_remark, String amount_remark, String customer_care, String number_remark, String order_amount) {
        this.operator_id = operator_id;
        this.operator_name = operator_name;
        this.operator_code = operator_code;
        this.service_id = service_id;
        this.image_name = image_name;
        this.has_plan = has_plan;
        this.has_roffer = has_roffer;
        this.has_promo = has_promo;
        this.has_bill = has_bill;
        this.status = status;
        this.paramsList = paramsList;
        this.services = services;
        this.amount_editable = amount_editable;
        this.plan_sheet = plan_sheet;
        this.operator_remark = operator_remark;
        this.amount_remark = amount_remark;
        this.customer_care = customer_care;
        this.number_remark = number_remark;
        this.order_amount = order_amount;
    }

    public String getService_id() {
        return service_id;
    }

    public String getHas_plan() {
        return has_plan;
    }

    public String getHas_roffer() {
        return has_roffer;
    }

    public String getHas_promo() {
        return has_promo;
    }

    public String getHas_bill() {
        return has_bill;
    }

    public ArrayList<ServiceParametersDetails> getParamsList() {
        return paramsList;
    }

    /**
     * Replaces the whole list instead of editing the old one, so code still holding the previous
     * list keeps seeing the old entries.
     */
    public void setParamsList(ArrayList<ServiceParametersDetails> paramsList) {
        this.paramsList = paramsList;
    }

    public String getServices() {
        return services;
    }

    public String getAmount_editable() {
        return amount_editable;
    }

    public String getPlan_sheet() {
        return plan_sheet;
    }

    public String getOperator_remark() {
        return operator_remark;
    }

    public String getAmount_remark() {
        return amount_remark;
    }

    public String getCustomer_care() {
        return customer_care;
    }

    public String getNumber_remark() {
        return number_remark;
    }

    public String getOrder_amount() {
        return order_amount;
    }
}
