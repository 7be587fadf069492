/*
 * Constant strings shared across the app: the request key and token, and web addresses built by
 * appending a path to ApiUrls.BASE_URL. Many fields are aliases of one string, so code written
 * against different field names reaches the same address. Changing imageBaseUrl or SLIDER_IMAGES
 * moves all of their aliases together. No separator is added when a path is appended, so any slash
 * before it must come from BASE_URL.
 */
package com.fennotro;

import com.fennotro.data.ApiUrls;

/**
 * Settings of the app: the key and security token of the request protocol, and the image, slider,
 * photo, file and terms URLs, all on the backend's base URL (ApiUrls.BASE_URL).
 */
public final class AppConfig {
    // AES key of the request protocol (16 characters: AES-128) and the security token every
    // request carries.
    public static final String aesSecretKey = "fnSrplusStandIn0";
    public static final String SECURITY_TOKEN = "srplus-stand-in-token";
    /**
     * A second name for the same token as SECURITY_TOKEN.
     */
    public static final String securityToken = SECURITY_TOKEN;

    /**
     * The folder addresses end in '/', so callers append a file name directly, as in imageBaseUrl
     * + "a.png".
     */
    public static final String imageBaseUrl = ApiUrls.BASE_URL + "images/";
    public static final String IMAGE_BASE_URL = imageBaseUrl;
    public static final String BASE_IMAGE_URL = imageBaseUrl;
    public static final String FILE_BASE_URL = imageBaseUrl;
    public static final String PROFILE_IMAGE_PATH = imageBaseUrl;
    /**
     * Alert images and popup images share the alerts/ folder.
     */
    public static final String ALERT_IMAGES = imageBaseUrl + "alerts/";
    public static final String popupImageBaseUrl = ALERT_IMAGES;
    public static final String planImageUrl = imageBaseUrl + "plans/";

    /**
     * All six slider names resolve to this one folder.
     */
    public static final String SLIDER_IMAGES = imageBaseUrl + "sliders/";
    public static final String SLIDER_IMAGE_URL = SLIDER_IMAGES;
    public static final String SLIDER_IMAGE_BASE_URL = SLIDER_IMAGES;
    public static final String SLIDER_URL = SLIDER_IMAGES;
    public static final String sliderBaseUrl = SLIDER_IMAGES;
    public static final String sliderImageBaseUrl = SLIDER_IMAGES;

    /**
     * All the profile and photo names equal imageBaseUrl; there is no separate folder for them.
     */
    public static final String PHOTO_BASE_URL = imageBaseUrl;
    public static final String PHOTO_URL = imageBaseUrl;
    public static final String PROFILE_IMAGE_URL = imageBaseUrl;
    public static final String PROFILE_PHOTO_BASE_URL = imageBaseUrl;
    public static final String PROFILE_PHOTO_URL = imageBaseUrl;
    public static final String profilePhotoBaseUrl = imageBaseUrl;

    public static final String CERTIFICATE_URL = ApiUrls.BASE_URL + "certificate";

    public static final String TERMS_URL = ApiUrls.BASE_URL + "terms";
    public static final String termsUrl = TERMS_URL;
    public static final String TERMS_AND_CONDITIONS_URL = TERMS_URL;
    /**
     * The mATM terms have a page of their own, separate from TERMS_URL.
     */
    public static final String TELDEVIK_MATM_TERMS_AND_CONDITIONS = ApiUrls.BASE_URL + "matm_terms";
    public static final String privacyPolicyUrl = ApiUrls.BASE_URL + "privacy_policy";
    public static final String refundPolicyUrl = ApiUrls.BASE_URL + "refund_policy";

    // Prefix of the referral links (dynamic links).
    public static final String DYNAMIC_LINK_DOMAIN = ApiUrls.BASE_URL + "link";
    public static final String DOMAIN_URI_PREFIX = DYNAMIC_LINK_DOMAIN;
}
