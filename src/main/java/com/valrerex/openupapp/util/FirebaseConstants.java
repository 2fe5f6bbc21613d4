/*
 * Names used for analytics logging, grouped by prefix: EVENT_ for event names, KEY_ for parameter
 * keys, VALUE_ for parameter values, and ACTIVITY_/FRAGMENT_ for screen names. Every field is a
 * public static String that is not final, so any code can reassign it at run time.
 */
package com.valrerex.openupapp.util;

public class FirebaseConstants {

    /**
     * KEY_APP_TYPE and VALUE_APP_TYPE form a key/value pair that marks which build sent an event.
     */
    public static String KEY_APP_TYPE = "OPENUP_APP_TYPE";
    public static String VALUE_APP_TYPE = "PRODUCTION";

    public static String KEY_DEVICE_ID = "DEVICE_ID";

    public static String EVENT_SPLASH_SCREEN = "OPENUP_SPLASH_SCREEN";
    public static String KEY_FIRST_TIME = "FIRST_TIME";

    /**
     * KEY_CONTEXT carries VALUE_NEW_USER or VALUE_OLD_USER to split login events by account age.
     */
    public static String EVENT_LOGIN_ACTIVITY = "OPENUP_LOGIN_ACTIVITY";
    public static String KEY_CONTEXT = "CONTEXT";
    public static String VALUE_NEW_USER = "NEW_USER";
    public static String VALUE_OLD_USER = "OLD_USER";

    /**
     * KEY_ACTION_BUTTON_CLICKED takes one of the three values below, for the contact action chosen
     * on a business card.
     */
    public static String EVENT_BUSINESS_CARD = "OPENUP_BUSINESS_CARD";
    public static String KEY_ACTION_BUTTON_CLICKED = "ACTION_BUTTON_CLICKED";
    public static String VALUE_WHATSAPP = "WHATSAPP_MESSAGE";
    public static String VALUE_CALL = "CALL";
    public static String VALUE_EMAIL = "EMAIL";

    public static String EVENT_PROFILE_PICTURE_ADDED = "OPENUP_PROFILE_PICTURE_ADDED";
    public static String EVENT_FEED_PROFILE_PICTURE_ADDED = "OPENUP_FEED_PROFILE_PICTURE_ADDED";
    /**
     * Unlike the other event names, this value has no "OPENUP_" prefix and uses mixed case, so
     * event queries must match it exactly.
     */
    public static String EVENT_BRAND_NAME_CHANGED = "Brand_Name_Changed";

    public static String EVENT_ADD_PHONE_NUMBER = "OPENUP_ADD_PHONE_NUMBER";

    /**
     * EVENT_OPENUP_ORDER_PLACED and EVENT_ORDER_PLACED hold the same string, so events logged
     * under either name cannot be told apart.
     */
    public static String EVENT_OPENUP_ORDER_PLACED = "OPENUP_ORDER_PLACED";
    public static String KEY_ORDERED_PRODUCT = "ORDERED_PRODUCT";

    public static String EVENT_ORDER_PLACED = "OPENUP_ORDER_PLACED";

    public static String EVENT_REFERRAL = "OPENUP_REFERRAL";

    public static String OPENUP_PAYMENT_SUCCESS = "OPENUP_PAYMENT_SUCCESS";

    public static String EVENT_CONTACT_KAREIN = "OPENUP_CONTACT_KAREIN";
    public static String KEY_CONTACT_KAREIN_ACTION = "CONTACT_KAREIN_ACTION";

    /**
     * A recharge event carries the phone number and OTP under these keys.
     */
    public static String EVENT_PAYTM_RECHARGE = "OPENUP_PAYTM_RECHARGE";
    public static String KEY_PHONE_NUMBER = "PHONE_NUMBER";
    public static String KEY_OTP = "OTP";

    public static String KEY_SCANNER_VIEW_ALL = "SCANNER_VIEW_ALL";

    public static String EVENT_VIDEO = "OPENUP_VIDEO";
    public static String VALUE_NEXT_CLICKED = "NEXT_CLICKED";
    public static String KEY_CONTENT_TYPE = "CONTENT_TYPE";

    public static String EVENT_BUSINESS_CARD_SCANNER = "OPENUP_BUSINESS_CARD_SCANNER";
    public static String KEY_USER = "USER";

    public static String KEY_IMAGE_ID = "IMAGE_ID";
    public static String KEY_IMAGE_TAG = "IMAGE_TAG";

    /**
     * KEY_IMAGE_COST takes VALUE_IMAGE_COST_FREE or VALUE_IMAGE_COST_PAID.
     */
    public static String EVENT_EDIT_IMAGE_CLICKED = "OPENUP_EDIT_IMAGE_CLICKED";
    public static String KEY_IMAGE_COST = "IMAGE_COST";
    public static String VALUE_IMAGE_COST_FREE = "FREE";
    public static String VALUE_IMAGE_COST_PAID = "PAID";

    /**
     * VALUE_IMAGE_SHARE_WHATSAPP is "WHATSAPP", while VALUE_WHATSAPP above is "WHATSAPP_MESSAGE";
     * the two are distinct values.
     */
    public static String EVENT_IMAGE_SHARE_CLICKED = "OPENUP_IMAGE_SHARE_CLICKED";
    public static String KEY_LIKE_BUTTON_CLICKED = "LIKE_BUTTON_CLICKED";
    public static String VALUE_LIKE = "LIKE";
    public static String VALUE_UN_LIKE = "UN_LIKE";
    public static String VALUE_IMAGE_SHARE_WHATSAPP = "WHATSAPP";
    public static String VALUE_IMAGE_DOWNLOAD = "DOWNLOAD";
    public static String KEY_IMAGE_SHARE_BUTTON_TYPE = "IMAGE_SHARE_BUTTON_TYPE";
    public static String VALUE_IMAGE_SHARE = "SHARE";

    /**
     * Video sharing repeats the image keys and values with VIDEO_ names. The cost and share values
     * are identical strings to the image ones.
     */
    public static String EVENT_VIDEO_SHARE_CLICKED = "OPENUP_VIDEO_SHARE_CLICKED";
    public static String KEY_VIDEO_ID = "VIDEO_ID";
    public static String KEY_VIDEO_TAG = "VIDEO_TAG";
    public static String KEY_VIDEO_COST = "VIDEO_COST";
    public static String VALUE_VIDEO_COST_FREE = "FREE";
    public static String VALUE_VIDEO_COST_PAID = "PAID";
    public static String VALUE_VIDEO_SHARE_WHATSAPP = "WHATSAPP";
    public static String VALUE_VIDEO_SHARE = "SHARE";
    public static String KEY_VIDEO_SHARE_BUTTON_TYPE = "VIDEO_SHARE_BUTTON_TYPE";


    public static String EVENT_FEATURED_HASHTAG_CLICKED = "OPENUP_FEATURED_HASHTAG_CLICKED";

    public static String EVENT_LIKE_BUTTON_CLICKED = "OPENUP_LIKE_BUTTON_CLICKED";

    /**
     * These events record which screen and date a video or image was set on, through
     * KEY_APP_SCREEN and KEY_DATE.
     */
    public static String EVENT_VIDEO_SET = "OPENUP_VIDEO_SET";
    public static String EVENT_IMAGE_SET = "OPENUP_IMAGE_SET";
    public static String KEY_APP_SCREEN = "APP_SCREEN";
    public static String KEY_DATE = "DATE";
    public static String FRAGMENT_SERVICES = "FRAGMENT_SERVICES";

    public static String EVENT_ORDER_INTENT = "OPENUP_ORDER_INTENT";

    /**
     * These are screen names used as values, not events.
     */
    public static String ACTIVITY_SPLASH_SCREEN = "ACTIVITY_SPLASH_SCREEN";

    public static String ACTIVITY_LOGIN = "ACTIVITY_LOGIN";

    public static String FRAGMENT_TRUECALLER_LOGIN = "FRAGMENT_TRUECALLER_LOGIN";

    public static String KEY_USER_STATUS_SIGNUP_OR_SIGNIN = "USER_STATUS";

    public static String FRAGMENT_SIGN_IN = "FRAGMENT_SIGN_IN";

    public static String FRAGMENT_SIGN_UP = "FRAGMENT_SIGN_UP";

    public static String FRAGMENT_PHONE_NUMBER = "FRAGMENT_PHONE_NUMBER";

    /**
     * KEY_RESEND_OTP has the same string as KEY_OTP, so a resend flag and an OTP value sent under
     * either key fill the same parameter.
     */
    public static String KEY_RESEND_OTP = "OTP";
    public static String VALUE_RESEND_OTP = "RESEND_OTP";




}
