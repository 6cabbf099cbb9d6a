/*
 * Holds the server address, the key for request encryption and every endpoint path; URIUtil.build
 * joins SERVER_HOST with one of these paths.
 */
package com.brabevel.mobile.doctorclient.net;

/**
 * 网络常量：服务器地址（系统属性 doctorclient.server，形如 host:port）、参数加密密钥和各接口路径。
 */
public class NetConstants {

    /** body 的 AES 密钥（16 个 ASCII 字符） */
    public static final String AES_KEY = "Dc2Ol4Ms8Yt8Lb5A";

    /**
     * Read once when the class is first loaded, so the system property must be set before any code
     * touches NetConstants; URIUtil.build splits this value at its last colon into host and port.
     */
    public static final String SERVER_HOST = System.getProperty("doctorclient.server", "127.0.0.1:8731");
    /**
     * Full base URL with the http scheme; URIUtil builds its URIs from SERVER_HOST instead of from
     * this string.
     */
    public static final String SERVER = "http://" + SERVER_HOST;
    /** 七牛上传地址，与服务器相同 */
    public static final String UPLOAD_HOST = SERVER_HOST;

    public static final String PATH_LOGIN = "/user/login";
    public static final String PATH_USER_INFO = "/user/info";
    public static final String PATH_SEND_SMS = "/user/sendSms";
    public static final String PATH_REGISTER = "/user/register";
    public static final String PATH_FIND_PWD = "/user/findPwd";
    public static final String PATH_FEEDBACK = "/user/feedback";
    public static final String PATH_UPLOAD_AVATAR = "/user/avatar";
    /**
     * Several constant names differ from their paths, e.g. PATH_EDIT_MARK is /user/invite and
     * PATH_SUBMIT_EXCUSE is /order/cancel; the path string is what the server receives.
     */
    public static final String PATH_EDIT_MARK = "/user/invite";
    public static final String PATH_CITY_LIST = "/city/list";
    public static final String PATH_SWITCH_CITY = "/city/switch";
    public static final String PATH_PUSH_TAG = "/push/tags";
    public static final String PATH_LATEST_LIST = "/order/latest";
    public static final String PATH_LATEST_COUNT = "/order/latestCount";
    public static final String PATH_MY_ORDERS = "/order/mine";
    public static final String PATH_ORDER_DETAIL = "/order/detail";
    public static final String PATH_ADVANCE_ROB = "/order/rob";
    public static final String PATH_EDIT_PRICE = "/order/editPrice";
    public static final String PATH_SUBMIT_CERT = "/order/submitCert";
    public static final String PATH_SUBMIT_EXCUSE = "/order/cancel";
    public static final String PATH_QINIU_TOKEN = "/qiniu/token";
    public static final String PATH_ACCOUNT_INFO = "/account/detail";
    public static final String PATH_CASH_RECORDS = "/account/cashRecords";
    public static final String PATH_WITHDRAWAL = "/account/withdraw";
    public static final String PATH_SHOUKUAN = "/shoukuan/records";
    public static final String PATH_ERWEIMA = "/shoukuan/erweima";
    public static final String PATH_VERSION = "/app/version";
}
