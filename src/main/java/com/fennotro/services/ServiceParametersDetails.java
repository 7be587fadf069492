/*
 * Describes one input field of a dynamic service form. Twelve values come in through the
 * constructor and stay raw strings, flags and maxlength included, with no parsing or checks here;
 * data keeps the picker choices as one unsplit string. value is the one field the constructor
 * leaves alone and the one with a setter: it holds what is entered for the field and is read back
 * through getValue.
 */
package com.fennotro.services;

import java.io.Serializable;

/**
 * One input field of a dynamic service, as the operator's "parameters" list gives it: its label,
 * the name sent to the backend, the field type and its flags, and the choices ("data") where the
 * field is a picker.
 */
public class ServiceParametersDetails implements Serializable {

    public String paramName;
    public String backendName;
    public String field;
    public String required;
    public String maxlength;
    public String is_number;
    public String extra_parameter;
    public String operator_check;
    public String bill_fetch;
    public String bill_pay;
    public String capital;
    public String data;
    /**
     * Starting at "" means getValue returns null only after null has been set.
     */
    public String value = "";

    public ServiceParametersDetails(String paramName, String backendName, String field, String required, String maxlength, String is_number, String extra_parameter, String operator_check, String bill_fetch, String bill_pay, String capital, String data) {
        this.paramName = paramName;
        this.backendName = backendName;
        this.field = field;
        this.required = required;
        this.maxlength = maxlength;
        this.is_number = is_number;
        this.extra_parameter = extra_parameter;
        this.operator_check = operator_check;
        this.bill_fetch = bill_fetch;
        this.bill_pay = bill_pay;
        this.capital = capital;
        this.data = data;
    }

    public String getParamName() {
        return paramName;
    }

    public String getBackendName() {
        return backendName;
    }

    public String getField() {
        return field;
    }

    public String getRequired() {
        return required;
    }

    public String getMaxlength() {
        return maxlength;
    }

    public String getIs_number() {
        return is_number;
    }

    public String getExtra_parameter() {
        return extra_parameter;
    }

    public String getOperator_check() {
        return operator_check;
    }

    public String getBill_fetch() {
        return bill_fetch;
    }

    public String getBill_pay() {
        return bill_pay;
    }

    public String getCapital() {
        return capital;
    }

    public String getData() {
        return data;
    }

    public String getValue() {
        return value;
    }

    /**
     * Overwrites any earlier entry; nothing here trims it or checks it against maxlength or
     * is_number.
     */
    public void setValue(String value) {
        this.value = value;
    }
}
