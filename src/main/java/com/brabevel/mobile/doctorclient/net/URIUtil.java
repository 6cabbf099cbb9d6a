/*
 * Turns each endpoint call into a java.net.URI. Every public method wraps its arguments in a
 * parameter object and passes it, together with a path from NetConstants, to build. build splits
 * SERVER_HOST into host and port and asks the parameter for the encoded query value. Several
 * endpoints share a parameter class: TokenParmeter serves user info, city list, upload token and
 * account detail. Callers must check the result for null before using it.
 */
package com.brabevel.mobile.doctorclient.net;

import com.brabevel.mobile.doctorclient.net.params.AdvanceRobParameter;
import com.brabevel.mobile.doctorclient.net.params.BaseParameter;
import com.brabevel.mobile.doctorclient.net.params.DefaultHttpParameter;
import com.brabevel.mobile.doctorclient.net.params.EditMarkParameter;
import com.brabevel.mobile.doctorclient.net.params.EditPriceParameter;
import com.brabevel.mobile.doctorclient.net.params.FeedbackParameter;
import com.brabevel.mobile.doctorclient.net.params.GetErweimaParameter;
import com.brabevel.mobile.doctorclient.net.params.LoginParameter;
import com.brabevel.mobile.doctorclient.net.params.MsgCodeParameter;
import com.brabevel.mobile.doctorclient.net.params.MyOrdersParameter;
import com.brabevel.mobile.doctorclient.net.params.OrderIdParameter;
import com.brabevel.mobile.doctorclient.net.params.PageCountParameter;
import com.brabevel.mobile.doctorclient.net.params.PageCountParameter2;
import com.brabevel.mobile.doctorclient.net.params.PushTagParameter;
import com.brabevel.mobile.doctorclient.net.params.RegisterParameter;
import com.brabevel.mobile.doctorclient.net.params.RemarkParameter;
import com.brabevel.mobile.doctorclient.net.params.SubCertParameter;
import com.brabevel.mobile.doctorclient.net.params.SwitchCityParameter;
import com.brabevel.mobile.doctorclient.net.params.TimestampParameter;
import com.brabevel.mobile.doctorclient.net.params.TokenParmeter;
import com.brabevel.mobile.doctorclient.net.params.UploadImageParameter;
import com.brabevel.mobile.doctorclient.net.params.WithdrawalParameter;

import java.net.URI;
import java.net.URISyntaxException;

/**
 * 每个接口一个方法：GET http://SERVER_HOST/PATH?param=参数（Base64 的 {head, body} JSON）。
 * 地址无法构造时返回 null。
 */
public class URIUtil {

    private static URI build(String path, BaseParameter parameter) {
        String host = NetConstants.SERVER_HOST;
        int port = -1;
        int colon = host.lastIndexOf(':');
        if (colon > 0) {
            port = Integer.parseInt(host.substring(colon + 1));
            host = host.substring(0, colon);
        }
        try {
            // The multi-argument URI constructor percent-encodes any characters that are not legal
            // in a query before the URI is formed.
            return new URI("http", null, host, port, path, "param=" + parameter.combineParamsInJson(), null);
        } catch (URISyntaxException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static URI getLoginUri(String tel, String pwd) {
        return build(NetConstants.PATH_LOGIN, new LoginParameter(tel, pwd));
    }

    public static URI getUserInfo(String token) {
        return build(NetConstants.PATH_USER_INFO, new TokenParmeter(token));
    }

    public static URI getSendSms(String tel, String msgType) {
        return build(NetConstants.PATH_SEND_SMS, new MsgCodeParameter(tel, msgType));
    }

    /**
     * The constructor order is tel, pwd, code, invite, unlike this method's order of tel, code,
     * pwd, invite.
     */
    public static URI getRegister(String tel, String code, String pwd, String invite) {
        return build(NetConstants.PATH_REGISTER, new RegisterParameter(tel, pwd, code, invite));
    }

    /**
     * Reuses RegisterParameter with a null invite code for the password-reset path.
     */
    public static URI getFindPwd(String tel, String code, String pwd) {
        return build(NetConstants.PATH_FIND_PWD, new RegisterParameter(tel, pwd, code, null));
    }

    public static URI getFeedback(String token, String content, String tel) {
        return build(NetConstants.PATH_FEEDBACK, new FeedbackParameter(token, content, tel));
    }

    public static URI getUploadAvatar(String token, String img) {
        return build(NetConstants.PATH_UPLOAD_AVATAR, new UploadImageParameter(token, img));
    }

    public static URI getEditMark(String token, String inviteCode) {
        return build(NetConstants.PATH_EDIT_MARK, new EditMarkParameter(token, inviteCode));
    }

    public static URI getCityList(String token) {
        return build(NetConstants.PATH_CITY_LIST, new TokenParmeter(token));
    }

    /**
     * lat and lnt go to SwitchCityParameter in this order, while getPushTag passes lng before lat.
     */
    public static URI getSwitchCity(String token, int cityId, String lat, String lnt) {
        return build(NetConstants.PATH_SWITCH_CITY, new SwitchCityParameter(token, cityId, lat, lnt));
    }

    public static URI getPushTag(String token, String lng, String lat) {
        return build(NetConstants.PATH_PUSH_TAG, new PushTagParameter(token, lng, lat));
    }

    /**
     * Paged list plus location and area name; uses PageCountParameter, not the PageCountParameter2
     * used by getCashRecords and getShoukuan.
     */
    public static URI getLatestList(String token, int page, int count, String lat, String lng, String areaName) {
        return build(NetConstants.PATH_LATEST_LIST, new PageCountParameter(token, page, count, lat, lng, areaName));
    }

    public static URI getLatestCount(String token, long time, String areaName) {
        return build(NetConstants.PATH_LATEST_COUNT, new TimestampParameter(token, time, areaName));
    }

    public static URI getMyOrderList(String token, int page, int count, int orderStatus) {
        return build(NetConstants.PATH_MY_ORDERS, new MyOrdersParameter(token, page, count, orderStatus));
    }

    public static URI getOrderDetail(String token, String orderId) {
        return build(NetConstants.PATH_ORDER_DETAIL, new OrderIdParameter(token, orderId));
    }

    /**
     * getAdvanceRob and getEditPrice both send the order id with an integer money amount and
     * differ only in path and parameter class.
     */
    public static URI getAdvanceRob(String token, String orderId, int money) {
        return build(NetConstants.PATH_ADVANCE_ROB, new AdvanceRobParameter(token, orderId, money));
    }

    public static URI getEditPrice(String token, String orderId, int money) {
        return build(NetConstants.PATH_EDIT_PRICE, new EditPriceParameter(token, orderId, money));
    }

    /**
     * SubCertParameter takes img before orderId, the reverse of this method's arguments.
     */
    public static URI getSubmitCert(String token, String orderId, String img) {
        return build(NetConstants.PATH_SUBMIT_CERT, new SubCertParameter(token, img, orderId));
    }

    public static URI getSubmitExcuse(String token, String orderId, String remark) {
        return build(NetConstants.PATH_SUBMIT_EXCUSE, new RemarkParameter(token, orderId, remark));
    }

    /**
     * Same TokenParmeter as getUserInfo; only the path differs.
     */
    public static URI getQiniuToken(String token) {
        return build(NetConstants.PATH_QINIU_TOKEN, new TokenParmeter(token));
    }

    public static URI getAccountInfo(String token) {
        return build(NetConstants.PATH_ACCOUNT_INFO, new TokenParmeter(token));
    }

    public static URI getCashRecords(String token, int page, int count) {
        return build(NetConstants.PATH_CASH_RECORDS, new PageCountParameter2(token, page, count));
    }

    /**
     * The bank card fields and the integer money go into WithdrawalParameter in the same order as
     * the arguments.
     */
    public static URI getWithdrawal(String token, String cardUser, String cardNo, String bankName, String bankAdd, int money) {
        return build(NetConstants.PATH_WITHDRAWAL, new WithdrawalParameter(token, cardUser, cardNo, bankName, bankAdd, money));
    }

    public static URI getShoukuan(String token, int page, int count) {
        return build(NetConstants.PATH_SHOUKUAN, new PageCountParameter2(token, page, count));
    }

    /**
     * money and type are passed as strings, unlike the integer money in getAdvanceRob and
     * getEditPrice.
     */
    public static URI getErweima(String token, String money, String type) {
        return build(NetConstants.PATH_ERWEIMA, new GetErweimaParameter(token, money, type));
    }

    /**
     * The only call without a token: DefaultHttpParameter is built with no arguments, and
     * UpgradeManager uses this URI for the version check.
     */
    public static URI getVersion() {
        return build(NetConstants.PATH_VERSION, new DefaultHttpParameter());
    }
}
