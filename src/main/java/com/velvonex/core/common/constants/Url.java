/*
 * Holds the fixed endpoint addresses the code calls. Account and login paths sit under the
 * authorize host, while order and payment-page paths sit under the payments host. There is also a
 * statistics report endpoint, a static customer-service page and a customer-service site. Every
 * field is a public static final String, so callers read it directly and no instance is ever
 * needed.
 */
package com.velvonex.core.common.constants;

public class Url {

    public static final String OAUTH_BASE_URL = "https://authorize.gamesdk.example/v1";
    public static final String ACCOUNT_CENTER = "https://authorize.gamesdk.example/v1/userCenterUI";    //用户中心
    public static final String FORGET_PASSWORD_URL = "https://authorize.gamesdk.example/v1/forgetPassword";    //忘记密码
    public static final String BIND_TEL_URL = "https://authorize.gamesdk.example/v1/bindTel";    //绑定手机号
    public static final String CHECK_BIND_TEL_URL = "https://authorize.gamesdk.example/v1/checkTelBind";    //手机号是否绑定
    public static final String ACTIVATE_URL = "https://authorize.gamesdk.example/v1/activeAccept";    //账号激活
    public static final String REGISTER_URL = "https://authorize.gamesdk.example/v1/register";    //注册
    public static final String REQUEST_SMS_CODE_URL = "https://authorize.gamesdk.example/v1/verifyCode";    //获取短信验证码
    public static final String CHECK_SMS_CODE_URL = "https://authorize.gamesdk.example/v1/?";    //校验短信验证码
    public static final String RESET_PASSWORD_URL = "https://authorize.gamesdk.example/v1/resetPassword";    //密码重置
    /**
     * Holds exactly the same string as OAUTH_BASE_URL, so either name reaches the same authorize
     * base.
     */
    public static final String OAUTH_BASE_URL_HTTPS = "https://authorize.gamesdk.example/v1";
    public static final String PAY_BASE_URL = "https://payments.gamesdk.example/v1";
    /**
     * Holds exactly the same string as PAY_BASE_URL.
     */
    public static final String PAY_BASE_URL_HTTPS = "https://payments.gamesdk.example/v1";
    public static final String GET_REGISTER_INFO_URL = "https://authorize.gamesdk.example/v1/randomAccountPw";
    public static final String LOGIN_URL = "https://authorize.gamesdk.example/v1/authorize";         //登录
    /**
     * Both operands are literals, so the concatenation is folded at compile time and the field
     * stays a compile-time constant equal to the base followed by the path.
     */
    public static final String GET_EXIT_PUSH = "https://authorize.gamesdk.example/v1" + "/PackCenterSDK/getExitPush";         //退出消息
    public static final String GET_NOTICE_INFO = "https://authorize.gamesdk.example/v1/PackCenterSDK/getEventNotice";         //公告
    /**
     * Points to a static HTML page on a separate host rather than to an API path.
     */
    public static final String SERVICE_UI = "https://static.gamesdk.example/android/customServiceUI.html";
    public static final String ANALYSIS_REPORT = "https://data.gamesdk.example/api/analysisReport";     //统计
    /**
     * Unlike the other authorize-host entries, this path sits outside the v1 prefix.
     */
    public static final String AB_TEST = "https://authorize.gamesdk.example/abtest";
    public static final String REQUEST_ORDER = "https://payments.gamesdk.example/v1/order";//下单
    public static final String SHOW_PAY_UI = "https://payments.gamesdk.example/v1/android/paymentUI";

    public static final String KEFU = "https://kefu.gamesdk.example/";
    public static final String ANTI_ADDICTION_FOR_PAY = "https://authorize.gamesdk.example/v1/userCenter/antiAddictionForPay";
    public static final String GET_FLOATING_TAB_INFO = "https://authorize.gamesdk.example/v1/userCenter/getFloatingTabInfo";
}
