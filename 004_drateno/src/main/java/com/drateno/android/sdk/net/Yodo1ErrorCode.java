/*
 * Defines the integer result codes for the networking layer as interface constants, so a class can
 * implement the interface to use the names unqualified or can refer to them through it. Values
 * fall into groups by size: zero for success, negatives for generic and account-length failures,
 * 101xx and 100xx blocks, and 4xxxx blocks. Every value here is distinct, so a code maps back to
 * exactly one name.
 */
package com.drateno.android.sdk.net;

public interface Yodo1ErrorCode {


    // Global excute error code
    public static final int ERRORCODE_SUCCESS = 0;

    /**
     * Negative, so it can never be taken for success or for any positive code below.
     */
    public static final int ERRORCODE_UNKNOWN_ERROR = -1;

    /**
     * This 101xx block is separate from the 100xx block further down, so a new entry should stay
     * inside its own hundred.
     */
    public static final int ERRORCODE_NETWORK_UNAVAILABLE = 10101;

    public static final int ERRORCODE_DATAFORMAT_ERROR = 10102;

    public static final int ERRORCODE_CANCEL = 10103;

    public static final int ERRORCODE_CONNECT_FAILED = 10104;

    // Global excute response code
    public static final int DRATENO_ERRORCODE_NETWORK_ERROR = 10002;

    public static final int DRATENO_ERRORCODE_IMAGE_TOO_LARGE = 10003;

    public static final int DRATENO_ERRORCODE_SNS_UNAUTHORIZED = 10004;

    public static final int DRATENO_ERRORCODE_SNS_ERROR = 40000;

    /**
     * Missing-parameter codes count up from 40001 but skip some values, so compare against the
     * exact constants rather than testing ranges within this block.
     */
    public static final int DRATENO_ERRORCODE_MISSED_PARAM_APPKEY = 40001;

    public static final int DRATENO_ERRORCODE_MISSED_PARAM_APPSECRET = 40002;

    public static final int DRATENO_ERRORCODE_MISSED_PARAM_SNSID = 40003;

    public static final int DRATENO_ERRORCODE_MISSED_PARAM_ACCESSTOKEN = 40004;

    public static final int DRATENO_ERRORCODE_MISSED_PARAM_STATUS = 40005;

    public static final int DRATENO_ERRORCODE_MISSED_PARAM_CONTENT = 40007;

    public static final int DRATENO_ERRORCODE_MISSED_PARAM_PIC = 40009;

    public static final int DRATENO_ERRORCODE_MISSED_PARAM_VIDEO = 40010;

    public static final int DRATENO_ERRORCODE_MISSED_PARAM_MEDIATYPE = 40011;

    public static final int DRATENO_ERRORCODE_MISSED_PARAM_MIME = 40012;

    public static final int DRATENO_ERRORCODE_MISSED_PARAM_UID_OR_SCREENNAME = 40015;

    public static final int DRATENO_ERRORCODE_MISSED_PARAM_SNS_ACCESSTOKEN = 40016;

    public static final int DRATENO_ERRORCODE_CONTENTTYPE_MULTIPART_NEEDED = 40017;

    // Friendship
    public static final int DRATENO_ERRORCODE_MISSED_PARAM_TYPE = 40018;

    public static final int DRATENO_ERRORCODE_MISSED_PARAM_CLIENTID = 40019;

    public static final int DRATENO_ERRORCODE_MISSED_PARAM_SOURCEID_OR_SOURCESCREENNAME = 40020;

    public static final int DRATENO_ERRORCODE_MISSED_PARAM_TARGETID_OR_TARGETSCREENNAME = 40021;

    /**
     * From here on the codes share their first three digits per block (401, 403, 404, 405), so
     * integer division by 100 groups them; for example 40305 / 100 gives 403.
     */
    public static final int DRATENO_ERRORCODE_INVALID_APPKEY = 40101;

    public static final int DRATENO_ERRORCODE_INVALID_APPSECRET = 40102;

    public static final int DRATENO_ERRORCODE_INVALID_CLIENTID = 40103;

    public static final int DRATENO_ERRORCODE_AUTH_FAILED = 40301;

    public static final int DRATENO_ERRORCODE_USER_REQUETS_OUT_OF_LIMIT = 40302;

    public static final int DRATENO_ERRORCODE_IP_REQUETS_OUT_OF_LIMIT = 40303;

    public static final int DRATENO_ERRORCODE_INVALID_SNSID = 40304;

    public static final int DRATENO_ERRORCODE_INVALID_ACCESSTOKEN = 40305;

    public static final int DRATENO_ERRORCODE_SNS_ACCESSTOKEN_EXPIRED = 40306;

    public static final int DRATENO_ERRORCODE_INVALID_SNS_ACCESSTOKEN = 40307;

    public static final int DRATENO_ERRORCODE_USER_NOT_EXISTS = 40308;

    public static final int DRATENO_ERRORCODE_TEXT_TOO_LONG = 40309;

    public static final int DRATENO_ERRORCODE_ACTION_NOT_SUPPORTED = 40310;

    public static final int DRATENO_ERRORCODE_CONTENT_REPEAT = 40311;

    public static final int DRATENO_ERRORCODE_ALREADY_FOLLOWED = 40312;

    public static final int DRATENO_ERRORCODE_SELF_FOLLOW_NOT_ALLOWED = 40313;

    public static final int DRATENO_ERRORCODE_ALREADY_LIKE = 40314;

    public static final int DRATENO_ERRORCODE_REQUEST_API_NOTFOUND = 40401;

    public static final int DRATENO_ERRORCODE_HTTP_METHOD_NOT_ALLOWED = 40501;

    // Ops account error code
    public static final int DRATENO_ERRORCODE_OPS_ACCOUNT_LENGTH_USERNAME = -1022;

    public static final int DRATENO_ERRORCODE_OPS_ACCOUNT_LENGTH_PASSWORD = -1024;

}
