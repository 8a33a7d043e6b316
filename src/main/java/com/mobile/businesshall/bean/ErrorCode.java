/*
 * Integer error codes shared by request handling code, grouped by origin: codes defined by the
 * server interface in the 100s, business results from 200 to 700, generic failure values, network
 * request failures written in hex, HTTP status codes, and empty or malformed responses. Callers
 * compare result codes against these constants. Some groups sit in the same numeric ranges, so the
 * group a code came from has to be known from where it was produced.
 */
package com.mobile.businesshall.bean;

public class ErrorCode {
    //服务端接口定义了错误的code
    public static final int ERR_CODE_OK = 0;
    public static final int ERR_CODE_PARAMS_NULL = 101;       //参数为空
    public static final int ERR_CODE_DATA_NOT_COMPLETE = 102;    //信息不完备
    public static final int ERR_CODE_NOT_QUALIFIED = 103;        //开卡资格不满足
    public static final int ERR_CODE_SERVICE_STOPPED = 104;      //服务器停止服务
    public static final int ERR_CODE_WHITE_USER_REJECTION = 105;
    public static final int ERR_CODE_BLACK_USER_REJECTION = 106;
    public static final int ERR_CODE_NEED_UPDATE_MIUI = 107;    //miui不是最新的版本
    public static final int ERR_CODE_NEED_UPDATE_SKB = 108;     //skb不是最新的版本
    public static final int ERR_CODE_NOUNCE_INVALID = 109;    //SIGN因为Nonce字段错误，请求无效
    public static final int ERR_CODE_SIGN_ERROR = 110;
    public static final int ERR_CODE_SIGN_PARAMS_NULL = 111;
    public static final int ERR_CODE_FID_LACK_OF_PUBLICKEY = 112;     //FID确少关联的公钥

    //业务返回的错误
    public static final int ERR_CODE_PAY_RESULT_WAITING = 201;     //支付结果未知需要二次确认
    public static final int ERR_CODE_CREATE_ORDER_FAILED = 203;   //创建订单失败
    public static final int ERR_CODE_USER_MESSAGE_INCOMPLETE = 204;   //用户信息未完善
    public static final int ERR_CODE_BUY_NUM_LIMIT = 205;
    public static final int ERR_CODE_PRODUCT_VALIDATION_FAILED = 206;
    public static final int ERR_CODE_CREATE_SIM_ORDER_ERROR = 207;

    public static final int ERR_CODE_UPLOAD_FAILED = 301;
    public static final int ERR_CODE_SIM_INSUFFICIENT = 302;
    public static final int ERR_CODE_ACTIVATE_FAILED = 303;
    public static final int ERR_CODE_ACTIVATE_REPEAT = 304;
    public static final int ERR_CODE_PUBLICKKEY_ERROR = 305;
    public static final int ERR_CODE_ONE_DAY_LIMIT = 305;
    public static final int ERR_CODE_NEED_VERIFY = 601;
    public static final int ERR_CODE_VERIFY_WRONG = 607;

    public static final int ERR_CODE_LACK_SIM_RESOURCE = 308;

    public static final int ERR_CODE_UPLOAD_USER_MESSAGE_FAILED = 401; // 用户信息上传失败
    public static final int ERR_CODE_UPLOAD_USER_MESSAGE_WRONG = 402; //用户信息有误
    public static final int ERR_CODE_ACCOUNT_EXIST = 403;
    public static final int ERR_CODE_REFUND_FAILED = 404; //退款失败
    public static final int ERR_CODE_REFUND_INNER_ERROR = 405; //退款内部错误

    /**
     * -1 marks a program error that matches none of the listed codes.
     */
    public static final int ERR_CODE_INNER_SERVER_ERROR = -1; //意味程序错误，不符合上面列出信息

    // 未知错误
    public static final int ERR_CODE_FAIL = 1;
    public static final int ERR_CODE_UNKNOWN = 2;

    //other
    public static final int ERRPR_CODE_TIME_ERROR = 401;
    public static final int ERRPR_CODE_MERGE = 902;
    public static final int ERRPR_CODE_ACTIVEREPORT_OVERDUE = 210;//激活上报已过期
    public static final int ERRPR_CODE_PUBLIC_KEY_NOT_EXIST = 701;
    public static final int ERRPR_GLOBAL_PAY = 1103;
    /**
     * 0x6B is 107 in decimal.
     */
    public static final int ERRPR_CODE_TOKEN_TIMEOUT = 0x6B;

    /**
     * 网络请求相关错误码
     */
    public static final int ERROR_CODE_CANCELED = 0x65;  // 取消了访问网络
    public static final int ERROR_CODE_INVALID_RESPONSE = 0x66;  // 返回了invalid的数据，解析过程中发生错误
    public static final int ERROR_CODE_NETWORK_ERROR = 0x67; // 网络错误，执行网络请求时返回异常
    public static final int ERROR_CODE_REMOTE_EXCEPTION = 0x68; // service远程错误
    public static final int ERROR_CODE_IO_EXCEPTION = 0x69;      // 网络IO断开导致读取错误
    public static final int ERROR_CODE_TOKEN_OK = 0x6A;

    /**
     * 0x259 is 601 and 0x25a is 602 in decimal.
     */
    public static final int ERROR_CODE_HTTP_TIMEOUT = 0x259;  // 超时
    public static final int ERROR_CODE_HTTP_HOST = 0x25a;     // 服务器名称处理错误
    /**
     * Each hex value equals the HTTP status in its name: 0x194 is 404, 0x193 is 403, 0x191 is 401,
     * and 0x1F4 is 500.
     */
    public static final int ERROR_CODE_HTTP_404 = 0x194;
    public static final int ERROR_CODE_HTTP_403 = 0x193;
    public static final int ERROR_CODE_HTTP_401 = 0x191;
    public static final int ERROR_CODE_HTTP_500 = 0x1F4;

    /**
     * 0x3E9 is 1001 and 0x3EA is 1002 in decimal, above every other code listed.
     */
    public static final int ERROR_CODE_RESPONSE_NULL = 0x3E9;      // 服务器返回空数据
    public static final int ERROR_CODE_RESPONSE_INVALID_JSON = 0x3EA;
}
