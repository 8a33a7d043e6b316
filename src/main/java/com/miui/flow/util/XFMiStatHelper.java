/*
 * Builds and forwards analytics events. recordCountEvent starts from a fresh map of common fields
 * (such as network name, model plus MIUI version, app version and the launch channel read from
 * XFPreferenceUtil), overlays any entries the caller supplies, and hands the event name and merged
 * map to XFTrackMgr.traceOldEvent. The public string constants supply the category names, event
 * names and parameter keys that callers pass in. getParams wraps one key/value pair into a map for
 * the three-argument overload. The common fields are rebuilt on every call, so values such as the
 * network type reflect the moment the event is recorded, and no state is kept between calls.
 */
package com.miui.flow.util;

import com.miui.virtualsim.account.VirtualSimAccountManager;
import com.miui.virtualsim.base.VirtualSimApp;
import com.miui.virtualsim.utils.CommonUtil;

import java.util.HashMap;
import java.util.Map;

public class XFMiStatHelper {
    // Category
    public static final String CATEGORY_COMMON_OPERATOR = "xf_common_operator";
    public static final String CATEGORY_PRODUCT_OPERATOR = "xf_product_operator";
    public static final String CATEGORY_SUBINFO_OPERATOR = "xf_subinfo_operator";
    public static final String CATEGORY_SIM_OPERATOR = "xf_sim_operator";
    public static final String CATEGORY_CHARGE_OPERATOR = "xf_charge_operator";
    public static final String CATEGORY_IDCARD_OPERATOR = "xf_idcard_operator";
    public static final String CATEGORY_LIVENESS_OPERATOR = "xf_liveness_operator";
    public static final String CATEGORY_PUSH_OPERATOR = "xf_push_operator";
    // Event
    public static final String EVENT_ENTRY = "xf_entry"; // 运营服务tab点击
    public static final String EVENT_ORDER = "xf_order"; // 发起购买
    public static final String EVENT_ORDER_SUCCESS = "xf_order_success"; // 发起购买成功，进入支付界面
    public static final String EVENT_ORDER_FAIL = "xf_order_fail"; // 发起购买失败
    public static final String EVENT_ORDER_H5 = "xf_order_h5"; // H5购买（需要进行支付态度的埋点）
    public static final String EVENT_ORDER_H5_SUCCESS = "xf_order_h5_success"; // 通知产品采购成功
    public static final String EVENT_ORDER_H5_FAIL = "xf_order_h5_fail"; // 通知产品采购失败
    public static final String EVENT_ORDER_APP = "xf_order_app"; // APP内购买
    public static final String EVENT_ORDER_APP_SUCCESS = "xf_order_app_success"; // 后台回调成功
    public static final String EVENT_ORDER_APP_FAIL = "xf_order_app_fail"; // 后台回调失败
    public static final String EVENT_PRIVACY = "xf_privacy"; // 进入隐私协议授权页面
    public static final String EVENT_PRIVACY_ACCEPT = "xf_privacy_accept"; // 首次启动协议页面后同意
    public static final String EVENT_PRIVACY_DENY = "xf_privacy_deny"; // 首次启动协议页面后拒绝
    public static final String EVENT_PRIVACY_UPGRADE = "xf_privacy_upgrade"; // 升级协议后进入协议升级页面
    public static final String EVENT_PRIVACY_UPGRADE_ACCEPT = "xf_privacy_upgrade_accept"; // 点击协议升级页面“同意并继续”
    public static final String EVENT_PRIVACY_UPGRADE_DENY = "xf_privacy_upgrade_deny"; // 点击协议升级页面“取消”
    public static final String EVENT_SCAN_FRONT = "xf_scan_front"; // 进入拍摄身份证正面界面
    public static final String EVENT_SCAN_FRONT_SUCCESS = "xf_scan_front_success"; // 拍摄身份证正面成功
    public static final String EVENT_SCAN_FRONT_FAIL = "xf_scan_front_fail"; // 拍摄身份证正面失败
    public static final String EVENT_SCAN_BACK = "xf_scan_back"; // 进入拍摄身份证反面界面
    public static final String EVENT_SCAN_BACK_SUCCESS = "xf_scan_back_success"; // 拍摄身份证反面成功
    public static final String EVENT_SCAN_BACK_FAIL = "xf_scan_back_fail"; // 拍摄身份证反面失败
    public static final String EVENT_PAY = "xf_pay"; // 进入支付界面
    public static final String EVENT_PAY_SUCCESS = "xf_pay_success"; // 支付成功
    public static final String EVENT_PAY_FAIL = "xf_pay_fail"; // 支付失败
    public static final String EVENT_PAY_CANCEL = "xf_pay_cancel"; // 取消支付
    public static final String EVENT_CHARGE = "xf_charge"; // 营销失败，直接走充值逻辑
    public static final String EVENT_OCR_NEW = "xf_ocr_new"; // 身份证本地识别成功结果回调
    public static final String EVENT_OCR_SELECTED = "xf_ocr_selected"; // 身份证本地识别失败，用户自己输入
    public static final String EVENT_IDCARD_INIT = "xf_idcard_init"; // 初始化sdk
    public static final String EVENT_IDCARD_INIT_SUCCESS = "xf_idcard_init_success"; // 初始化成功
    public static final String EVENT_IDCARD_INIT_FAIL = "xf_idcard_init_fail"; // 初始化失败
    public static final String EVENT_IDCARD_VERIFY = "xf_idcard_verify"; // 调起身份证H5页面
    public static final String EVENT_IDCARD_VERIFY_SUCCESS = "xf_idcard_verify_success"; // 上传身份证信息成功
    public static final String EVENT_IDCARD_VERIFY_FAIL = "xf_idcard_verify_fail"; // 上传身份证信息失败
    public static final String EVENT_IDCARD_BACK = "xf_idcard_back"; // 身份验证界面点击返回按钮
    public static final String EVENT_IDCARD_RESCAN = "xf_idcard_rescan"; // 身份验证界面点击重新扫描按钮
    public static final String EVENT_LIVENESS_INIT = "xf_liveness_init"; // 初始化
    public static final String EVENT_LIVENESS_INIT_SUCCESS = "xf_liveness_init_success"; // 初始化成功
    public static final String EVENT_LIVENESS_INIT_FAIL = "xf_liveness_init_fail"; // 初始化失败
    public static final String EVENT_LIVENESS = "xf_liveness"; // 调起人脸照片上传页面
    public static final String EVENT_LIVENESS_SUCCESS = "xf_liveness_success"; // 上传人脸照片成功
    public static final String EVENT_LIVENESS_FAIL = "xf_liveness_fail"; // 上传人脸照片失败
    public static final String EVENT_LINENESS_MANUAL = "xf_liveness_manual"; // 人像核身界面点击人工验证
    public static final String EVENT_LIVENESS_VERIFY = "xf_liveness_verify"; // 通知产品进行人像识别，走到错误页面结束
    public static final String EVENT_LIVENESS_VERIFY_SUCCESS = "xf_liveness_verify_success"; // 通知产品人像识别成功
    public static final String EVENT_LIVENESS_VERIFY_FAIL = "xf_liveness_verify_fail"; // 通知产品人像识别失败
    public static final String EVENT_MESSAGE_SHOW = "xf_show_message_"; // 离线消息展示
    public static final String EVENT_MESSAGE_CLICK = "xf_click_message_"; // 消息点击
    public static final String EVENT_DOWNLOAD = "xf_download"; // 启动下载
    public static final String EVENT_DOWNLOAD_SUCCESS = "xf_download_success"; // 下载成功
    public static final String EVENT_DOWNLOAD_FAIL = "xf_download_fail"; // 下载失败
    public static final String EVENT_PRODUCT_SHOW = "xf_product_show_"; // 离线产品展示
    public static final String EVENT_PRODUCT_ORDER = "xf_product_order_"; // 离线产品订购
    public static final String EVENT_ENABLE = "xf_enable";//启用接口被调用
    public static final String EVENT_ENABLE_SUCCESS = "xf_enable_success";
    public static final String EVENT_DISABLE = "xf_diable";//禁用接口被调用
    public static final String EVENT_DISABLE_SUCCESS = "xf_disable";
    public static final String EVENT_LOGIN = "xf_login";
    public static final String EVENT_LOGIN_SUCCESS = "xf_login_success";
    public static final String EVENT_LOGIN_FAIL = "xf_login_fail";
    public static final String EVENT_LOGIN_CANCEL = "xf_login_cancel";

    // key
    public static final String KEY_PRODUCT_ID = "product_id";
    /**
     * Keys for the params map. For example, getParams(KEY_REASON, msg) gives a one-entry map that
     * recordCountEvent merges over the common fields. A key equal to a common field name, such as
     * "network", would replace that field.
     */
    public static final String KEY_REASON = "reason";

    /**
     * 记录自定义统计事件
     *
     * @param category :Category
     * @param event    :事件
     */
    public static void recordCountEvent(String category, String event) {
        // Passing null makes the three-argument overload skip its merge step, so only the common
        // parameters are sent.
        recordCountEvent(category, event, null);
    }

    /**
     * 记录自定义统计事件
     *
     * @param category :Category
     * @param event    :事件
     * @param params   :扩展参数
     */
    public static void recordCountEvent(String category, String event, Map<String, String> params) {
        // A new map is built on each call, so the caller's params map is not written to and no
        // entries carry over from one event to the next.
        Map<String, String> map = buildMiStatCommonParams();
        // Null and empty params are treated alike, and the common map goes out unchanged.
        if (params != null && !params.isEmpty()) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // Null values from the caller are copied as they are, because HashMap accepts null
                // values.
                map.put(entry.getKey(), entry.getValue());
            }
        }
        // The merged map is forwarded: the common parameters plus any entries from the caller's
        // params, with the caller's values taking precedence.
        XFTrackMgr.getInstance(VirtualSimApp.getInstance()).traceOldEvent(event, map);
    }

    /**
     * 获取map
     */
    public static Map<String, String> getParams(String key, String value) {
        // Initial capacity 1 sizes the map for its single entry. The returned HashMap is still
        // mutable, so a caller can add more keys before passing it to recordCountEvent.
        Map<String, String> map = new HashMap<String, String>(1);
        map.put(key, value);
        return map;
    }

    /**
     * 获取公共的上报参数
     */
    private static Map<String, String> buildMiStatCommonParams() {
        // HashMap keeps no insertion order, so whatever reads this map cannot rely on the order of
        // the fields.
        Map<String, String> map = new HashMap<>();
        VirtualSimAccountManager.getInstance().getAccountNameFor("miflow");
        map.put("accountId", null);
        map.put("network", CommonUtil.getActiveNetworkName(VirtualSimApp.getInstance())); //网络类型
        map.put("model", getModelDetail()); // 型号详细信息（详情请参照getModelDetail()）
        map.put("appVersion", CommonUtil.getVersionName(VirtualSimApp.getInstance())); // app版本号
        // This is the empty string when no channel has been stored with
        // XFPreferenceUtil.putLaunchChannel, or after XFPreferenceUtil.clearAll.
        map.put("accessChannel", XFPreferenceUtil.getLaunchChannel()); // 用户来源
        return map;
    }

    /**
     * 获取型号简要信息
     */
    private static String getModelDetail() {
        // The two parts are joined with an underscore, so a model string M and MIUI version V give
        // "M_V".
        return CommonUtil.getModel() + "_" + CommonUtil.getMiuiVersion();
    }
}
