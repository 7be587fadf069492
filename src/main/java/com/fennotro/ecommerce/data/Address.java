/*
 * Immutable, serializable delivery address. One constructor sets all eight text fields in argument
 * order, and the getters return them unchanged. Nothing is validated, so pincode and mobile number
 * stay as given, including any leading zeros.
 */
package com.fennotro.ecommerce.data;

import java.io.Serializable;

/**
 * A delivery address. The id is "-1" for the account's own address and "" for one not saved.
 */
public class Address implements Serializable {
    /**
     * Declared in one statement, so all eight fields are private and final and must be set by the
     * constructor.
     */
    private final String addressId, name, mobileNumber, address, city, district, state, pincode;

    public Address(String addressId, String name, String mobileNumber, String address, String city, String district, String state,
                   String pincode) {
        this.addressId = addressId;
        this.name = name;
        this.mobileNumber = mobileNumber;
        this.address = address;
        this.city = city;
        this.district = district;
        this.state = state;
        this.pincode = pincode;
    }

    public String getAddressId() {
        return addressId;
    }

    public String getName() {
        return name;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }

    public String getAddress() {
        return address;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }

    public String getState() {
        return state;
    }

    public String getPincode() {
        return pincode;
    }
}
