/*
 * Names the string keys under which the app stores and reads individual values. Each constant is
 * only a key, so the type and meaning of the value behind it are fixed wherever the key is used,
 * not here. Keys are grouped by topic, such as login, payment, VIP text, URLs, geo settings and
 * ads.
 */
package com.priralio.tanshu.constant;

public class SpKey {

    /**
     * The string value, not the constant name, is the real identity. Changing a string leaves
     * anything stored under the old string unreachable, and two constants sharing one string would
     * read and overwrite the same slot; every value in this class is distinct.
     */
    public static final String COUNTER             = "counter";
    public static final String FLAG_TOKEN          = "flag_token";
    public static final String DEVICE_TOKEN        = "device_token";

    public static final String USER_AGENT          = "user_agent";
    public static final String USER_REFID          = "user_refid";

    public static final String CHANNEL             = "channel";
    public static final String DOMAIN              = "domain";
    public static final String LAST_TIME_GET_DOMAIN= "last_time_get_domain";

    /**
     * The stored key differs in style from the constant name, camelCase against upper snake case,
     * so the key cannot be derived from the name and must be read from the literal.
     */
    public static final String FLAG_CLIPBOARDLIST  = "clipboardList";

    public static final String IS_VISITOR          = "is_visitor";
    /**
     * Values mix snake_case and camelCase, and lookups match the exact string, case included, so a
     * key copied by hand must keep its form.
     */
    public static final String IS_FIRST            = "isFirst";
    public static final String GUIDANCE            = "guidance";
    public static final String IS_EXTENSION        = "isExtension";
    public static final String FREETRAIL_VALUE     = "freetrail_value";
    public static final String ALWAYS_SHOW_GEO_PERMISSION = "always_show_geo_permission";
    public static final String GEO_PERMISSION_CONSENT_TEXT = "geo_permission_consent_text";
    public static final String ZZCS_SUM_SCORE      = "zzcs_sum_score";
    public static final String IS_FIRST_UPLOAD     = "is_first_upload";

    /**
     * Keys match only letter for letter, so a literal such as this one must be reused as written
     * rather than retyped.
     */
    public static final String LAST_LOCAT          = "last_locat";

    public static final String LOYAL_TEST001       = "loyalTest001";
    public static final String STRATEGY001         = "strategy001";
    public static final String WEXIN_APPID         = "wexin_appid";
    public static final String WECHATPAY_APPID     = "wechatpay_appid";

    public static final String DELETE_7DAYS_AGO_LOCATION_TIME = "delete_7days_ago_location_time";

    public static final String SHOW_STRATEGY_TEST  = "show_strategy_test";

    public static final String LOGIN_FIRST         = "login_first";
    public static final String LOGIN_PHONENUMBER   = "login_phonenumber";
    public static final String LOGIN_TOKEN         = "login_token";
    public static final String LOGIN_WELCOME_TITLE = "login_welcome_title";
    public static final String LOGIN_WELCOME_DESC  = "login_welcome_desc";
    public static final String ONECLICKLOGIN_WELCOME_TITLE = "oneclicklogin_welcome_title";
    public static final String ONECLICKLOGIN_WELCOME_DESC  = "oneclicklogin_welcome_desc";

    public static final String SHOW_AGREEMENT_DIALOG = "show_agreement_dialog";
    public static final String TOAST_TIPS_DISAGREE = "toast_tips_disagree" ;
    public static final String INVITE_TIPS_TEXT = "invite_tips_text";
    public static final String ACCEPT_INVITE_TIPS_TEXT = "accept_invite_tips_text";
    public static final String QUERY_DATE_LIMIT_TIPS_TEXT = "query_date_limit_tips_text";

    public static final String PAYMENT_CALLBACK_ISSUE_TEXT = "payment_callback_issue_text";
    public static final String PAYMENT_CALLBACK_ISSUE_QQ = "payment_callback_issue_qq";
    public static final String PAYMENT_CALLBACK_ISSUE_VALUE = "payment_callback_issue_value";

    public static final String UNLOCK_TIPS_TEXT = "unlock_tips_text";
    public static final String DELETE_ACCOUNT_TIPS_TEXT = "delete_account_tips_text";
    public static final String DELETE_ACCOUNT_WARNING_TEXT = "delete_account_warning_text";

    public static final String VIP_TITLE = "vip_title";
    public static final String VIP_SUBTITLE = "vip_subtitle";
    public static final String VIP_DESC = "vip_desc";
    public static final String VIP_FOOTER = "vip_footer";
    public static final String VIP_BANNER_LOTTIE = "vip_banner_lottie";

    public static final String ONLINE_SERVICE_URL = "onlineServiceUrl";
    public static final String TUTORIAL_URL = "tutorialUrl";
    public static final String SHARE_URL = "shareUrl";
    public static final String URL_PRIVACY_AGREEMENT = "url_privacy_agreement";
    public static final String URL_PRIVATE_PROTOCAL = "url_private_protocal";
    public static final String URL_MEMBERSHIP_PROTOCAL = "url_membership_protocal";
    public static final String URL_DISCLAIMER = "url_disclaimer";
    /**
     * Here too the key, fakeAudioList, is longer than the constant name suggests, so searching for
     * a lowercased constant name will not find it.
     */
    public static final String FAKE_AUDIO = "fakeAudioList";
    public static final String TEMP_VIP = "temp_vip";

    public static final String KEY_OAID = "oaid";
    /**
     * Three more camelCase keys; their values live under these exact strings, unlike the
     * snake_case geo keys earlier in the class.
     */
    public static final String GEO_FETCH_MINDISTANCE = "geoFetchMinDistance";
    public static final String GEO_FETCH_MINTIME = "geoFetchMinTime";
    public static final String GEO_UPLOAD_MINTIME = "geoUploadMinTime";

    public static final String OFFICIAL_WEBSITE = "official_website";

    public static final String ADS_PANGLE_ID = "ads_pangle_id";
    public static final String ADS_SPLASH = "ads_splash";
    public static final String ADS_DIALOGUE = "ads_dialogue";

    public static final String TOAST_NO_PAY_TITLE = "toast_no_pay_title";
    public static final String TOAST_NO_PAY_TEXT = "toast_no_pay_text";

    public static final String TOAST_TIPS2_TITLE = "toast_tips2_title";
    /**
     * Mixed case inside one key: the suffix keeps camelCase while the prefix is snake_case, so
     * both parts must match exactly.
     */
    public static final String TOAST_TIPS2_HTMLURL = "toast_tips2_htmlUrl";

    public static final String SETTING_GUIDE_URL = "setting_guide_url";

    public static final String TOAST_TIPS2_FORCEREAD = "toast_tips2_forceRead";
    public static final String TOAST_TIPS2_FORCETIPS = "toast_tips2_forceTips";


    /**
     * New keys can be added anywhere in the class, provided their strings differ from every
     * existing one.
     */
    public static final String MY_CONFIG_INFO = "my_config_info";
}
