/*
 * Integer constants for error and status codes. They cover client failures (101–107), response
 * parsing (1001, 1002), HTTP statuses and timeouts, and server codes for tokens, orders, payment,
 * real-name upload, activation and refunds. Values repeat across groups: 101–107 occur in both the
 * client and server sets, and 401 has three names. A code therefore means something only together
 * with the source that produced it.
 */
package com.miui.virtualsim.model;

public class ErrorCode {
    /**
     * These seven client codes, 101–107, carry the same numbers as the server codes
     * ERR_CODE_PARAMS_NULL through ERR_CODE_NEED_UPDATE_MIUI further down.
     */
    public static final int ERROR_CODE_CANCELED = 101;
    public static final int ERROR_CODE_INVALID_RESPONSE = 102;
    public static final int ERROR_CODE_NETWORK_ERROR = 103;
    public static final int ERROR_CODE_REMOTE_EXCEPTION = 104;
    public static final int ERROR_CODE_IO_EXCEPTION = 105;
    public static final int ERROR_CODE_TOKEN_OK = 106;
    public static final int ERRPR_CODE_TOKEN_TIMEOUT = 107;
    /**
     * 1001 and 1002 lie outside every other range here, so they do not collide with server or HTTP
     * codes.
     */
    public static final int ERROR_CODE_RESPONSE_NULL = 1001;
    public static final int ERROR_CODE_RESPONSE_INVALID_JSON = 1002;
    public static final int ERROR_CODE_HTTP_401 = 401;
    public static final int ERROR_CODE_HTTP_403 = 403;
    public static final int ERROR_CODE_HTTP_404 = 404;
    public static final int ERROR_CODE_HTTP_500 = 500;
    /**
     * 601 and 602 are not HTTP statuses; 601 is also the value of ERR_CODE_NEED_VERIFY.
     */
    public static final int ERROR_CODE_HTTP_TIMEOUT = 601;
    public static final int ERROR_CODE_HTTP_HOST = 602;
    /**
     * Same value as ERROR_CODE_HTTP_401 and ERR_CODE_UPLOAD_USER_MESSAGE_FAILED, so comparing
     * against any of the three matches all of them.
     */
    public static final int ERRPR_CODE_TIME_ERROR = 401;
    public static final int ERRPR_CODE_PUBLIC_KEY_NOT_EXIST = 701;
    public static final int ERRPR_CODE_ACTIVEREPORT_OVERDUE = 210;
    public static final int ERRPR_CODE_MERGE = 902;
    public static final int ERRPR_GLOBAL_PAY = 1103;
/*======================== MIUI服务器错误码定义 =======================*/
    /**
     * 缺少加密公钥
     */
    public static final int ERR_CODE_FID_LACK_OF_PUBLICKEY = 112;
    /**
     * Shares 403 with ERROR_CODE_HTTP_403.
     */
    public static final int ERR_CODE_ACCOUNT_EXIST = 403;
    /**
     * 令牌请求签名错误
     */
    public static final int ERR_CODE_SIGN_ERROR = 110;
    /**
     * 签名参数为空
     */
    public static final int ERR_CODE_SIGN_PARAMS_NULL = 111;
    public static final int ERR_CODE_DATA_NOT_COMPLETE = 102;
    /**
     * 参数为空
     */
    public static final int ERR_CODE_PARAMS_NULL = 101;
    /**
     * 内部服务器错误
     */
    public static final int ERR_CODE_INNER_SERVER_ERROR =-1;
    public static final int ERR_CODE_NOT_QUALIFIED = 103;
    /**
     * 令牌非法用户黑名单拒绝
     */
    public static final int ERR_CODE_BLACK_USER_REJECTION = 106;
    /**
     * 令牌非法用户白名单拒绝
     */
    public static final int ERR_CODE_WHITE_USER_REJECTION = 105;
    /**
     * 令牌非法服务停止
     */
    public static final int ERR_CODE_SERVICE_STOPPED = 104;
    public static final int ERR_CODE_NOUNCE_INVALID = 109;
    /**
     * 0 marks success; ERR_CODE_FAIL is 1 and ERR_CODE_UNKNOWN is 2.
     */
    public static final int ERR_CODE_OK=0;
    /**
     * MIUI客户端需升级
     */
    public static final int ERR_CODE_NEED_UPDATE_MIUI = 107;
    /**
     * 合作厂家客户端需升级
     */
    public static final int ERR_CODE_NEED_UPDATE_SKB = 108;
    /**
     * ESIM验证错误
     */
    public static final int ERR_CODE_VERIFY_WRONG = 607;
    /**
     * 需要验证
     */
    public static final int ERR_CODE_NEED_VERIFY = 601;
    /**
     * 未知错误
     */
    public static final int ERR_CODE_UNKNOWN = 2;
    public static final int ERR_CODE_FAIL=1;
    public static final int ERR_CODE_PAY_RESULT_WAITING = 201;
    /** 创建订单失败*/
    public static final int ERR_CODE_CREATE_ORDER_FAILED = 203;
    public static final int ERR_CODE_SIM_INSUFFICIENT = 302;
    /**
     * Shares 305 with ERR_CODE_PUBLICKKEY_ERROR.
     */
    public static final int ERR_CODE_ONE_DAY_LIMIT = 305;
    /** 购买个数限制*/
    public static final int ERR_CODE_BUY_NUM_LIMIT = 205;
    /** 用户信息不完整*/
    public static final int ERR_CODE_USER_MESSAGE_INCOMPLETE = 204;
    /** 创建订单错误*/
    public static final int ERR_CODE_CREATE_SIM_ORDER_ERROR = 207;
    /** 商品校验失败*/
    public static final int ERR_CODE_PRODUCT_VALIDATION_FAILED = 206;
    /** 实名信息上传失败*/
    public static final int ERR_CODE_UPLOAD_USER_MESSAGE_FAILED = 401;
    public static final int ERR_CODE_UPLOAD_USER_MESSAGE_WRONG = 402;
    /**
     * 公开密钥错误
     */
    public static final int ERR_CODE_PUBLICKKEY_ERROR=305;
    public static final int ERR_CODE_UPLOAD_FAILED = 301;
    public static final int ERR_CODE_ACTIVATE_FAILED = 303;
    /** 重复激活异常*/
    public static final int ERR_CODE_ACTIVATE_REPEAT = 304;
    /** 请求退款异常*/
    public static final int ERR_CODE_REFUND_FAILED = 404;
    /** 退款内部服务异常*/
    public static final int ERR_CODE_REFUND_INNER_ERROR = 405;

    /**
     * 308 is used by no other constant here.
     */
    public static final int ERR_CODE_LACK_SIM_RESOURCE = 308;
}
