// Part of the back-end stand-in (see BackendServer): the paths of the Flow service, the XF SIM's server
// (XFConstant.URL) and the mobile-plan server's paths (MmReqUrls). Products and the known accounts come from
// flow.json; the sub accounts an account orders are kept here and stay unpaid, every account starts with no
// balance and no bought plan until a test's own call to markPaid says otherwise, and the data-switch changes and
// feedback an account reports, its application for use and the SIMs it hands back are kept.
package backend;

import com.google.gson.JsonParseException;

import java.security.KeyPairGenerator;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.function.Function;

public final class FlowRoutes {
    /** A missing or bad parameter: the XF and Mi Mobile callers take any errCode but 0 to their error path. */
    private static final int BAD_PARAMETER = 1;
    /** What NetworkRequestMgr.CODE_NOT_LOGGED_IN names: a signed request without an account. */
    private static final int NOT_LOGGED_IN = 102;
    /** Status of a sub account that is ordered but never paid (XFAccountSubInfo.STATUS_INIT), and of a paid one. */
    private static final int STATUS_INIT = 0;
    private static final int STATUS_VALID = 10;
    /** An acknowledged charge whose payment has not arrived yet (XFPayHelper asks again on it). */
    private static final int NOT_PAID = 201;

    private static final Map<BackendServer, FlowRoutes> INSTANCES = Collections.synchronizedMap(new WeakHashMap<>());

    private final Map<String, Object> data;
    /**
     * Accounts by the user the app names (accountId; the mobile-plan requests, cUserId): mmId and the sub accounts
     * ordered, oldest first.
     */
    private final Map<String, Map<String, Object>> accounts = new HashMap<>();
    /** Charges by outOrderId: the sub account and the recharge item (sku) asked for; none is ever paid. */
    private final Map<String, Map<String, String>> charges = new HashMap<>();
    /** Data-switch changes ({isSwitch, timeStamp}) by the accountId that reported them, oldest first. */
    private final Map<String, List<Object>> dataSwitches = new HashMap<>();
    /** Feedback ({subMmId, ids, other}) by the accountId that sent it, oldest first. */
    private final Map<String, List<Map<String, Object>>> feedback = new HashMap<>();
    /** The accounts that applied for use (the no-service page's button). */
    private final Set<String> applied = new HashSet<>();
    private long nextMmId = 80001;
    /** The public half of the key the mobile-plan server hands out for the app to wrap its session key in. */
    private String transferKey;

    private FlowRoutes(Map<String, Object> data) {
        this.data = data;
    }

    static void install(BackendServer server) {
        FlowRoutes flow = new FlowRoutes(server.data("flow"));
        INSTANCES.put(server, flow);
        server.route("/product/productListV2", flow::productList);
        server.route("/account/getAccountStatus", flow::accountStatus);
        server.route("/account/getSubMmIdStatus", flow::subMmIdStatus);
        server.route("/account/getBusinessDetail", flow::businessDetail);
        server.route("/account/upgradeProduct", flow::upgradeInfo);
        server.route("/account/applyUpgrade", flow::applyUpgrade);
        server.route("/charge/rechargeOrder", flow::rechargeOrder);
        server.route("/charge/orderAck", flow::orderAck);
        server.route("/account/reportDataFlowSwitch", flow::reportDataFlowSwitch);
        server.route("/account/getPackageDetail", flow::packageDetail);
        server.route("/config/get5gSwitchData",
                call -> flow.account(call) == null ? error(NOT_LOGGED_IN, "not logged in") : ok(flow.data.get("switch5g")));
        server.route("/config/upload5gSwitchData", flow::upload5gSwitch);
        server.route("/account/getKeyInfo", flow::keyInfo);
        server.route("/account/getAccountInfoStatus", flow::mmAccountStatus);
        server.route("/config/tariffDetail", call -> ok(flow.data.get("tariff")));
        server.route("/account/isFinishedOrder", flow::finishedOrder);
        server.route("/account/guideUser", flow::guide);
        server.route("/config/bannerList", flow::bannerList);
        server.route("/feedback/getFeedbackMsg",
                call -> flow.account(call) == null ? error(NOT_LOGGED_IN, "not logged in") : ok(Map.of("data", flow.data.get("feedback"))));
        server.route("/feedback/uploadFeedback", flow::uploadFeedback);
        server.route("/account/applyForUse", flow::applyForUse);
        server.route("/simInfo/recoverySim", flow::recoverySim);
        // Identity verification and SIM provisioning: a plain refusal.
        for (String path : new String[] {"/verify/accountOcr", "/verify/acocuntOcr", "/verify/verifyIdentifySimple",
                "/verify/accountLiving", "/account/verifyIdentity", "/simInfo/applySim", "/simInfo/applySimV1"}) {
            server.route(path, call -> error(403, "refused"));
        }
    }

    /** The products, and the application for use (flow.json) that the account may still send. */
    @SuppressWarnings("unchecked")
    private synchronized Object productList(BackendServer.Call call) {
        if (account(call) == null) {
            return error(NOT_LOGGED_IN, "not logged in");
        }
        Map<String, Object> result = new LinkedHashMap<>(data);
        result.keySet().removeAll(List.of("accounts", "upgrade", "businessDetail", "packageDetail", "switch5g", "tariff",
                "guide", "banners", "feedback", "applyForUse"));
        Map<String, Object> apply = new LinkedHashMap<>((Map<String, Object>) data.get("applyForUse"));
        apply.put("isCanApply", applied.contains(call.param("accountId")) ? 0 : 1);
        result.put("applyForUseInfo", apply);
        return ok(result);
    }

    @SuppressWarnings("unchecked")
    private synchronized Object accountStatus(BackendServer.Call call) {
        Map<String, Object> account = account(call);
        if (account == null) {
            return error(NOT_LOGGED_IN, "not logged in");
        }
        List<Map<String, Object>> cards = new ArrayList<>();
        for (Map<String, Object> sub : subs(account)) {
            cards.add(Map.of("subMmId", sub.get("subMmId"), "productId", sub.get("productId"), "isShowCard", 1));
        }
        // The products on offer to the account: its own list in flow.json, else every product.
        List<Object> offered = (List<Object>) account.get("productIdList");
        if (offered == null) {
            offered = new ArrayList<>();
            for (Map<String, Object> product : products()) {
                offered.add(product.get("productId"));
            }
        }
        return ok(Map.of("mmId", account.get("mmId"), "subInfoList", cards, "productIdList", offered));
    }

    /** A sub account's state; without a subMmId, an order of the product (kept, unpaid). */
    private synchronized Object subMmIdStatus(BackendServer.Call call) {
        Map<String, Object> account = account(call);
        if (account == null) {
            return error(NOT_LOGGED_IN, "not logged in");
        }
        String productId = call.param("productId");
        if (product(productId) == null) {
            return error(BAD_PARAMETER, "no such product: " + productId);
        }
        String subMmId = call.param("subMmId");
        Map<String, Object> sub = subMmId == null ? sub(account, "productId", productId) : sub(account, "subMmId", subMmId);
        if (sub == null && subMmId != null) {
            return error(BAD_PARAMETER, "no such sub account: " + subMmId);
        }
        if (sub == null) {
            sub = new LinkedHashMap<>();
            sub.put("subMmId", account.get("mmId") + String.valueOf(subs(account).size() + 1));
            sub.put("productId", productId);
            sub.put("status", STATUS_INIT);
            sub.put("simStatus", 1);
            sub.put("balance", 0);
            sub.put("imsi", "");
            subs(account).add(sub);
        }
        Map<String, Object> result = new LinkedHashMap<>(sub);
        result.put("isShowCard", 1);
        return ok(result);
    }

    /** The packages a sub account may change to (flow.json, by its product), with the change's terms. */
    @SuppressWarnings("unchecked")
    private Object businessDetail(BackendServer.Call call) {
        return bySubProduct(call, "businessDetail", offer -> {
            Map<String, Object> answer = new LinkedHashMap<>(offer == null ? Map.of("businessDetail", List.of()) : (Map<String, Object>) offer);
            answer.put("errCode", 0);
            return answer;
        });
    }

    /** The home's banners for a sub account (flow.json, by its product). */
    private Object bannerList(BackendServer.Call call) {
        return bySubProduct(call, "banners", rows -> ok(Map.of("banner", Map.of("data", rows == null ? List.of() : rows))));
    }

    /** The answer made from the entry of a flow.json section for the product of the account's sub account (subMmId). */
    @SuppressWarnings("unchecked")
    private synchronized Object bySubProduct(BackendServer.Call call, String section, Function<Object, Object> answer) {
        Map<String, Object> account = account(call);
        if (account == null) {
            return error(NOT_LOGGED_IN, "not logged in");
        }
        Map<String, Object> sub = sub(account, "subMmId", call.param("subMmId"));
        if (sub == null) {
            return error(BAD_PARAMETER, "no such sub account: " + call.param("subMmId"));
        }
        return answer.apply(((Map<String, Object>) data.get(section)).get(sub.get("productId")));
    }

    /** The upgrade offer; the Mi Mobile server answers it to any Mi Mobile user. */
    private Object upgradeInfo(BackendServer.Call call) {
        return ok(data.get("upgrade"));
    }

    /**
     * Names the product the sub account (sent as "mmId") upgrades to; the app then orders it. The Mi
     * Mobile requests carry no XF account id, so the sub account is found by its own id.
     */
    private synchronized Object applyUpgrade(BackendServer.Call call) {
        Map<String, Object> sub = anySub(call.param("mmId"));
        Map<String, Object> product = sub == null ? null : product((String) sub.get("productId"));
        if (product == null || product.get("upgradeTo") == null) {
            return error(BAD_PARAMETER, "no upgrade for " + call.param("mmId"));
        }
        return ok(Map.of("productId", product.get("upgradeTo")));
    }

    /**
     * Opens a charge of a sub account's balance, kept until acknowledged, with the H5 cashier page
     * (payment is billing's: here it never completes) and the address the cashier returns to.
     */
    private synchronized Object rechargeOrder(BackendServer.Call call) {
        Map<String, Object> account = account(call);
        if (account == null) {
            return error(NOT_LOGGED_IN, "not logged in");
        }
        String subMmId = call.param("subMmId");
        String sku = call.param("productId");
        if (sub(account, "subMmId", subMmId) == null || sku == null || !sku.matches("\\d+")) {
            return error(BAD_PARAMETER, "bad charge of " + subMmId + ": " + sku);
        }
        String outOrderId = subMmId + "-" + (charges.size() + 1);
        charges.put(outOrderId, Map.of("subMmId", subMmId, "sku", sku));
        String returnUrl = "https://" + call.host + "/charge/chargeResultFrontEnd";
        return ok(Map.of("outOrderId", outOrderId, "mipayH5ReturnUrl", returnUrl,
                "mipayH5Url", "<html><body><p>Cashier: order " + outOrderId + "</p><a href=\"" + returnUrl + "\">Back</a></body></html>"));
    }

    /** A kept charge is acknowledged as not paid; an unknown one is a bad parameter. */
    private synchronized Object orderAck(BackendServer.Call call) {
        if (account(call) == null) {
            return error(NOT_LOGGED_IN, "not logged in");
        }
        String outOrderId = call.param("outOrderId");
        return charges.containsKey(outOrderId) ? error(NOT_PAID, "not paid") : error(BAD_PARAMETER, "no such order: " + outOrderId);
    }

    /** The data-switch changes an account has reported to the server a test started. */
    public static List<Object> dataSwitches(BackendServer server, String accountId) {
        FlowRoutes flow = INSTANCES.get(server);
        synchronized (flow) {
            return new ArrayList<>(flow.dataSwitches.getOrDefault(accountId, List.of()));
        }
    }

    /** Keeps the changes the app sends (a JSON list under DataFlowSwitchList) for its account. */
    private synchronized Object reportDataFlowSwitch(BackendServer.Call call) {
        if (account(call) == null) {
            return error(NOT_LOGGED_IN, "not logged in");
        }
        List<?> changes;
        try {
            changes = BackendServer.GSON.fromJson(call.param("DataFlowSwitchList"), List.class);
        } catch (JsonParseException e) {
            changes = null;
        }
        if (changes == null) {
            return error(BAD_PARAMETER, "bad DataFlowSwitchList");
        }
        dataSwitches.computeIfAbsent(call.param("accountId"), id -> new ArrayList<>()).addAll(changes);
        return ok(Map.of());
    }

    /** The server a test started. */
    public static FlowRoutes of(BackendServer server) {
        return INSTANCES.get(server);
    }

    /** A test's own word that a payment for a sub account has arrived: its plan is bought, with this balance. */
    public synchronized void markPaid(String accountId, String subMmId, long balance) {
        Map<String, Object> sub = sub(account(accountId), "subMmId", subMmId);
        sub.put("status", STATUS_VALID);
        sub.put("balance", balance);
    }

    /** The package details of a sub account's product (flow.json), for the XF and the mobile-plan server alike. */
    @SuppressWarnings("unchecked")
    private synchronized Object packageDetail(BackendServer.Call call) {
        Map<String, Object> sub = anySub(call.param("subMmId"));
        if (sub == null) {
            return error(BAD_PARAMETER, "no such sub account: " + call.param("subMmId"));
        }
        Object groups = ((Map<String, Object>) data.get("packageDetail")).get(sub.get("productId"));
        return ok(Map.of("data", groups == null ? List.of() : groups));
    }

    /** The user's 5G choice: turnOnOff 1 (on) or 0 (off), at turnOnOffTime (ms). */
    private Object upload5gSwitch(BackendServer.Call call) {
        if (account(call) == null) {
            return error(NOT_LOGGED_IN, "not logged in");
        }
        String onOff = call.param("turnOnOff");
        String time = call.param("turnOnOffTime");
        if (!("0".equals(onOff) || "1".equals(onOff)) || time == null || !time.matches("\\d+")) {
            return error(BAD_PARAMETER, "bad 5G choice: " + onOff + " at " + time);
        }
        return ok(Map.of());
    }

    /** The mobile-plan server's transfer key: the public half of an RSA key made for this server's life. */
    private synchronized Object keyInfo(BackendServer.Call call) throws Exception {
        if (transferKey == null) {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            transferKey = Base64.getEncoder().encodeToString(generator.generateKeyPair().getPublic().getEncoded());
        }
        return ok(Map.of("transferKey", transferKey));
    }

    /**
     * The mobile-plan server's account: the account's mobile-plan sub account (its id is the mobile-plan mmId) with
     * its tools and balance; without one, the mobile-plan product it may order.
     */
    private synchronized Object mmAccountStatus(BackendServer.Call call) {
        Map<String, Object> account = mmAccount(call);
        if (account == null) {
            return error(NOT_LOGGED_IN, "not logged in");
        }
        Map<String, Object> sub = mmSub(account);
        if (sub == null) {
            Object offered = products().stream().filter(p -> "mimobile".equals(p.get("serviceType"))).findFirst()
                    .map(p -> p.get("productId")).orElse("");
            return ok(Map.of("availability", 0, "productId", offered));
        }
        Map<String, Object> result = new LinkedHashMap<>(sub);
        result.put("mmId", Long.parseLong((String) sub.get("subMmId")));
        result.put("availability", 0);
        result.put("lastImsi", sub.get("imsi"));
        result.put("toolInfo", sub.getOrDefault("tools", List.of()));
        result.put("balanceInfo", Map.of("balance", sub.get("balance"), "useAmountForDay", sub.getOrDefault("todayFee", 0),
                "useFlowForDay", sub.getOrDefault("todayFlow", 0), "serviceTime", System.currentTimeMillis()));
        return ok(result);
    }

    /** The day's order is finished when the mobile-plan sub account's balance no longer pays a day at the tariff. */
    @SuppressWarnings("unchecked")
    private synchronized Object finishedOrder(BackendServer.Call call) {
        Map<String, Object> account = mmAccount(call);
        if (account == null) {
            return error(NOT_LOGGED_IN, "not logged in");
        }
        Map<String, Object> sub = mmSub(account);
        if (sub == null) {
            return error(BAD_PARAMETER, "no mobile plan");
        }
        Object price = ((Map<String, Object>) data.get("tariff")).get("price");
        return ok(Map.of("isFinish", ((Number) sub.get("balance")).longValue() < ((Number) price).longValue() ? 1 : 0));
    }

    /** The mobile-plan guide's texts (flow.json); a signed-in user (login 1) is taken straight on to turn it on. */
    @SuppressWarnings("unchecked")
    private Object guide(BackendServer.Call call) {
        String login = call.param("login");
        if (call.param("accessChannel") == null || !("0".equals(login) || "1".equals(login))) {
            return error(BAD_PARAMETER, "bad guide request");
        }
        Map<String, Object> guide = new LinkedHashMap<>((Map<String, Object>) data.get("guide"));
        guide.put("guideStart", Integer.parseInt(login));
        return ok(guide);
    }

    /** Feedback on a sub account of the account: the chosen answers' ids (feedbackData, a JSON list) and a text. */
    @SuppressWarnings("unchecked")
    private synchronized Object uploadFeedback(BackendServer.Call call) {
        Map<String, Object> account = account(call);
        if (account == null) {
            return error(NOT_LOGGED_IN, "not logged in");
        }
        String subMmId = call.param("subMmId");
        List<Object> ids = new ArrayList<>();
        try {
            for (Map<String, Object> item : (List<Map<String, Object>>) BackendServer.GSON.fromJson(call.param("feedbackData"), List.class)) {
                ids.add(((Number) item.get("id")).intValue());
            }
        } catch (RuntimeException e) {
            ids = null;
        }
        if (sub(account, "subMmId", subMmId) == null || ids == null) {
            return error(BAD_PARAMETER, "bad feedback on " + subMmId);
        }
        String other = call.param("other") == null ? "" : call.param("other");
        feedback.computeIfAbsent(call.param("accountId"), id -> new ArrayList<>())
                .add(Map.of("subMmId", subMmId, "ids", ids, "other", other));
        return ok(Map.of());
    }

    /** The feedback an account has sent, for a test to read. */
    public synchronized List<Map<String, Object>> feedback(String accountId) {
        return new ArrayList<>(feedback.getOrDefault(accountId, List.of()));
    }

    /** The account's application for use is kept: it may not apply again (isCanApply 0). */
    private synchronized Object applyForUse(BackendServer.Call call) {
        if (account(call) == null) {
            return error(NOT_LOGGED_IN, "not logged in");
        }
        applied.add(call.param("accountId"));
        return ok(Map.of("isCanApply", 0));
    }

    /**
     * The app gives up the SIM (imsi) of its mobile-plan sub account: with recyclable 1 the server takes it back, and
     * either way the client's recovery is noted (clientRecoveryStatus 1).
     */
    private synchronized Object recoverySim(BackendServer.Call call) {
        Map<String, Object> account = mmAccount(call);
        if (account == null) {
            return error(NOT_LOGGED_IN, "not logged in");
        }
        Map<String, Object> sub = mmSub(account);
        String imsi = call.param("imsi");
        if (sub == null || imsi == null || imsi.isEmpty() || !imsi.equals(sub.get("imsi"))) {
            return error(BAD_PARAMETER, "no such SIM: " + imsi);
        }
        if ("1".equals(call.param("recyclable"))) {
            sub.put("imsi", "");
        }
        sub.put("clientRecoveryStatus", 1);
        return ok(Map.of());
    }

    /** The account's sub account of a mobile-plan product, if it has one. */
    private Map<String, Object> mmSub(Map<String, Object> account) {
        for (Map<String, Object> sub : subs(account)) {
            if ("mimobile".equals(product((String) sub.get("productId")).get("serviceType"))) {
                return sub;
            }
        }
        return null;
    }

    private Map<String, Object> account(BackendServer.Call call) {
        return account(call.param("accountId"));
    }

    /**
     * The mobile-plan server's signed-in user, named by the passport cookie (cUserId): its requests' accountId is a
     * hash of the user with the device's id.
     */
    private Map<String, Object> mmAccount(BackendServer.Call call) {
        return account(call.param("cUserId"));
    }

    /** A sub account found by its own id, for the requests that name no XF account. */
    private synchronized Map<String, Object> anySub(String subMmId) {
        Map<String, Object> sub = null;
        for (Map<String, Object> account : accounts.values()) {
            sub = sub == null ? sub(account, "subMmId", subMmId) : sub;
        }
        return sub;
    }

    /** The account of the signed-in user the request names; a new one (no orders) the first time. */
    @SuppressWarnings("unchecked")
    private synchronized Map<String, Object> account(String accountId) {
        if (accountId == null || accountId.isEmpty()) {
            return null;
        }
        return accounts.computeIfAbsent(accountId, id -> {
            Map<String, Object> known = (Map<String, Object>) ((Map<String, Object>) data.get("accounts")).get(id);
            Map<String, Object> account = new HashMap<>();
            account.put("mmId", known == null ? nextMmId++ : ((Number) known.get("mmId")).longValue());
            List<Map<String, Object>> subs = new ArrayList<>();
            if (known != null) {
                for (Object sub : (List<Object>) known.get("subInfoList")) {
                    subs.add(new LinkedHashMap<>((Map<String, Object>) sub));
                }
            }
            account.put("subInfoList", subs);
            if (known != null && known.containsKey("productIdList")) {
                account.put("productIdList", known.get("productIdList"));
            }
            return account;
        });
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> subs(Map<String, Object> account) {
        return (List<Map<String, Object>>) account.get("subInfoList");
    }

    private static Map<String, Object> sub(Map<String, Object> account, String field, String value) {
        for (Map<String, Object> sub : subs(account)) {
            if (String.valueOf(sub.get(field)).equals(value)) {
                return sub;
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private List<Map<String, Object>> products() {
        return (List<Map<String, Object>>) data.get("productList");
    }

    private Map<String, Object> product(String productId) {
        for (Map<String, Object> product : products()) {
            if (product.get("productId").equals(productId)) {
                return product;
            }
        }
        return null;
    }

    /** The XF and Mi Mobile servers answer errCode 0 with the data under "result". */
    private static Map<String, Object> ok(Object result) {
        return Map.of("errCode", 0, "result", result);
    }

    private static Map<String, Object> error(int errCode, String errMsg) {
        return Map.of("errCode", errCode, "errMsg", errMsg);
    }
}
