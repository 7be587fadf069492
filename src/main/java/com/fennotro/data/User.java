/*
 * Mutable, serializable bean holding the signed-in member's profile as plain strings. Every field
 * starts as an empty string, so a newly built User never returns null from a getter; only a setter
 * given null can make one do so. Each field has a matching get and set pair named after the field,
 * with its underscores kept. Nothing is validated or parsed: dates, flags and statuses stay as
 * text, and callers interpret them.
 */
package com.fennotro.data;

import java.io.Serializable;

/** The signed-in member's details as the server sends them (all text). */
public class User implements Serializable {
    /**
     * The default constructor and these initialisers are the only way a User is built, so callers
     * fill it one field at a time through the setters.
     */
    private String id = "";
    private String fname = "";
    private String lname = "";
    private String middle_name = "";
    /**
     * mobile and email are stored as given; no format check is made here.
     */
    private String mobile = "";
    private String email = "";
    private String type = "";
    private String business_name = "";
    private String photo_file = "";
    private String kyc_status = "";
    /**
     * pan_file, adhar_file and adhar_file_back hold whatever text the server sends for those
     * documents, with the front and back of adhar kept in separate fields.
     */
    private String pan_file = "";
    private String adhar_no = "";
    private String adhar_file = "";
    private String adhar_file_back = "";
    /**
     * The field is spelled paysrpint_onboard and its accessors copy that spelling, so any code
     * that binds by name must use it exactly.
     */
    private String paysrpint_onboard = "";
    private String pan_no = "";
    /**
     * The address parts (taluka, pincode, dist, city, address, state and landmark) are independent
     * strings; pincode is text, so leading zeros are kept.
     */
    private String taluka = "";
    private String pincode = "";
    private String dist = "";
    private String city = "";
    private String address = "";
    private String state = "";
    private String gst_number = "";
    /**
     * dob is kept as the server's text rather than a date, so no parsing failure can happen here.
     */
    private String dob = "";
    private String gender = "";
    /**
     * kyc_status and ekyc_status are separate fields with separate setters, so updating one leaves
     * the other as it was.
     */
    private String ekyc_status = "";
    private String bank_document = "";
    private String marital_status = "";
    /**
     * kyc_time and kyc_location are text as well, and nothing here ties them to kyc_status.
     */
    private String kyc_time = "";
    private String kyc_location = "";
    private String occupation = "";
    private String nominee_relation = "";
    private String nominee_name = "";
    private String landmark = "";
    private String icici_qr = "";
    /**
     * is_premium is a string, not a boolean, so callers compare its text.
     */
    private String is_premium = "";

    public String getId() {
        return id;
    }

    /**
     * Setters accept any value, including null or an empty string, and keep no history, so the
     * last call wins.
     */
    public void setId(String id) {
        this.id = id;
    }

    public String getFname() {
        return fname;
    }

    public void setFname(String fname) {
        this.fname = fname;
    }

    public String getLname() {
        return lname;
    }

    public void setLname(String lname) {
        this.lname = lname;
    }

    /**
     * The middle name is kept apart from fname and lname; building a full name is left to callers.
     */
    public String getMiddle_name() {
        return middle_name;
    }

    public void setMiddle_name(String middle_name) {
        this.middle_name = middle_name;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getBusiness_name() {
        return business_name;
    }

    public void setBusiness_name(String business_name) {
        this.business_name = business_name;
    }

    public String getPhoto_file() {
        return photo_file;
    }

    public void setPhoto_file(String photo_file) {
        this.photo_file = photo_file;
    }

    public String getKyc_status() {
        return kyc_status;
    }

    public void setKyc_status(String kyc_status) {
        this.kyc_status = kyc_status;
    }

    public String getPan_file() {
        return pan_file;
    }

    public void setPan_file(String pan_file) {
        this.pan_file = pan_file;
    }

    public String getAdhar_no() {
        return adhar_no;
    }

    public void setAdhar_no(String adhar_no) {
        this.adhar_no = adhar_no;
    }

    public String getAdhar_file() {
        return adhar_file;
    }

    public void setAdhar_file(String adhar_file) {
        this.adhar_file = adhar_file;
    }

    public String getAdhar_file_back() {
        return adhar_file_back;
    }

    public void setAdhar_file_back(String adhar_file_back) {
        this.adhar_file_back = adhar_file_back;
    }

    public String getPaysrpint_onboard() {
        return paysrpint_onboard;
    }

    public void setPaysrpint_onboard(String paysrpint_onboard) {
        this.paysrpint_onboard = paysrpint_onboard;
    }

    public String getPan_no() {
        return pan_no;
    }

    public void setPan_no(String pan_no) {
        this.pan_no = pan_no;
    }

    public String getTaluka() {
        return taluka;
    }

    public void setTaluka(String taluka) {
        this.taluka = taluka;
    }

    public String getPincode() {
        return pincode;
    }

    /**
     * For example, setPincode("012345") keeps the leading zero, because nothing converts the value
     * to a number.
     */
    public void setPincode(String pincode) {
        this.pincode = pincode;
    }

    public String getDist() {
        return dist;
    }

    public void setDist(String dist) {
        this.dist = dist;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getGst_number() {
        return gst_number;
    }

    public void setGst_number(String gst_number) {
        this.gst_number = gst_number;
    }

    public String getDob() {
        return dob;
    }

    public void setDob(String dob) {
        this.dob = dob;
    }

    /**
     * gender and marital_status are free text; no fixed set of values is enforced here.
     */
    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getEkyc_status() {
        return ekyc_status;
    }

    public void setEkyc_status(String ekyc_status) {
        this.ekyc_status = ekyc_status;
    }

    public String getBank_document() {
        return bank_document;
    }

    public void setBank_document(String bank_document) {
        this.bank_document = bank_document;
    }

    public String getMarital_status() {
        return marital_status;
    }

    public void setMarital_status(String marital_status) {
        this.marital_status = marital_status;
    }

    public String getKyc_time() {
        return kyc_time;
    }

    public void setKyc_time(String kyc_time) {
        this.kyc_time = kyc_time;
    }

    public String getKyc_location() {
        return kyc_location;
    }

    public void setKyc_location(String kyc_location) {
        this.kyc_location = kyc_location;
    }

    public String getOccupation() {
        return occupation;
    }

    public void setOccupation(String occupation) {
        this.occupation = occupation;
    }

    public String getNominee_relation() {
        return nominee_relation;
    }

    public void setNominee_relation(String nominee_relation) {
        this.nominee_relation = nominee_relation;
    }

    /**
     * nominee_name and nominee_relation are set independently, so one may be filled while the
     * other stays empty.
     */
    public String getNominee_name() {
        return nominee_name;
    }

    public void setNominee_name(String nominee_name) {
        this.nominee_name = nominee_name;
    }

    public String getLandmark() {
        return landmark;
    }

    public void setLandmark(String landmark) {
        this.landmark = landmark;
    }

    public String getIcici_qr() {
        return icici_qr;
    }

    public void setIcici_qr(String icici_qr) {
        this.icici_qr = icici_qr;
    }

    public String getIs_premium() {
        return is_premium;
    }

    public void setIs_premium(String is_premium) {
        this.is_premium = is_premium;
    }
}
