/*
 * Serializable model of one electricity provider, together with the id constants that single out
 * providers needing special handling. A provider carries its operator texts, an optional bitmap,
 * the electricity_parameter text naming the extra field its form needs, and data_list holding the
 * choices for that field. Because the bitmap is transient, a provider passed between screens
 * arrives with only its texts, and any icon must be loaded again.
 */
package com.fennotro.data;

import android.graphics.Bitmap;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * An electricity provider: the operator texts, its icon once loaded, the extra field it asks for
 * (an ElectricityFieldType code) and the choices for that field (e.g. cities).
 */
public class ElectricityProvider implements Serializable {

    // Operator ids of the providers whose forms differ (consumer number label, list order); the
    // backend's electricity operators use the same ids.
    public static final String AJMER_VIDYUT = "201";
    /**
     * The ids are consecutive strings from "201" to "251" and are matched as text against
     * operator_id, so an id with spaces or leading zeros will not match.
     */
    public static final String ASSAM_POWER = "202";
    public static final String ASSAM_POWER_NON = "203";
    public static final String BANGALORE_ELECTRICITY = "204";
    public static final String BHARATPUR_ELECTRICITY = "205";
    public static final String BIKANER_ELECTRICITY = "206";
    public static final String BRIHAN_MUMBAI = "207";
    public static final String BSES_RAJDHANI = "208";
    public static final String BSES_YAMUNA = "209";
    public static final String CESC = "210";
    public static final String CHAMUNDESHWARI_ELECTRICITY = "211";
    public static final String CHHATTISGRAH_ELECTRICITY = "212";
    public static final String DAKSHIN_GUJARAT = "213";
    public static final String DAKSHIN_HARYANA = "214";
    public static final String DAMAN_DIU = "215";
    public static final String DNH_POWER = "216";
    public static final String EASTERN_POWER_AP = "217";
    public static final String GULBARGA_ELECTRICITY = "218";
    public static final String HUBLI_ELECTRICITY = "219";
    public static final String INDIA_POWER_ASANSOL = "220";
    public static final String JAIPUR_VIDYUT = "221";
    public static final String JAMSHEDPUR_UTILITIES = "222";
    public static final String JHARKHAND_BIJLI = "223";
    public static final String JODHPUR_VIDYUT = "224";
    public static final String KANPUR_ELECTRICITY = "225";
    public static final String KOTA_ELECTRICITY = "226";
    public static final String MADHYA_GUJARAT_VIJ = "227";
    public static final String MEGHALAYA_POWER = "228";
    public static final String MSEDCL = "229";
    public static final String MUZAFFARPUR_VIDYUT = "230";
    public static final String NOIDA_POWER = "231";
    public static final String NORTH_BIHAR = "232";
    public static final String ODISHA_DISCOMS = "233";
    public static final String PASCHIM_GUJARAT = "234";
    public static final String PUNJAB_STATE_POWER = "235";
    public static final String RELIANCE_ENERGY = "236";
    public static final String SNDL_NAGPUR = "237";
    public static final String SOUTHERN_POWER_AP = "238";
    public static final String SOUTH_BIHAR = "239";
    public static final String TATA_POWER_DDL = "240";
    public static final String TATA_POWER_MUMBAI = "241";
    public static final String TN_ELECTRICITY = "242";
    public static final String TORRENT_POWER = "243";
    public static final String TP_AJMER = "244";
    public static final String TRIPURA_ELECTRICITY = "245";
    public static final String UP_POWER_RURAL = "246";
    public static final String UP_POWER_URBAN = "247";
    public static final String UTTARAKHAND_POWER = "248";
    public static final String UTTAR_GUJARAT = "249";
    public static final String UTTAR_HARYANA = "250";
    public static final String WB_ELECTRICITY = "251";

    /**
     * Compare this with the id constants above using equals, since == on strings parsed from a
     * reply compares references.
     */
    public String operator_id;
    public String operator_name;
    public String image_name;
    /**
     * Skipped by serialization, so it is null after the provider is passed as an extra; code
     * reading it must allow for that.
     */
    public transient Bitmap operator_image;
    /**
     * Text of an ElectricityFieldType code, e.g. "5" for CITY or "0" when there is no extra field.
     */
    public String electricity_parameter;
    /**
     * Kept by reference, not copied, so changes the caller makes to the list show up here too.
     */
    public ArrayList<String> data_list;

    /**
     * Takes the bitmap as given, which may be null when the icon has not loaded yet; none of the
     * arguments are checked.
     */
    public ElectricityProvider(String operator_id, String operator_name, String image_name, Bitmap operator_image, String electricity_parameter, ArrayList<String> data_list) {
        this.operator_id = operator_id;
        this.operator_name = operator_name;
        this.image_name = image_name;
        this.operator_image = operator_image;
        this.electricity_parameter = electricity_parameter;
        this.data_list = data_list;
    }

    public String getOperator_id() {
        return operator_id;
    }

    public String getOperator_name() {
        return operator_name;
    }

    public String getImage_name() {
        return image_name;
    }

    public String getElectricity_parameter() {
        return electricity_parameter;
    }

    /**
     * Returns the stored list itself, so a caller that adds or removes items changes this
     * provider.
     */
    public ArrayList<String> getData_list() {
        return data_list;
    }
}
