// Part of the back-end stand-in (see BackendServer): the roaming SIM's accounts: orders, bills, refunds, exchange
// codes, gifts, identity verification status, consent and data-switch reports, and the key exchange and SIM data
// of paid orders. The products that can be ordered and the texts come from roam-orders.json; the orders the app
// creates are kept here for this server's life. The keys and SIM data (Ki, OPc) it hands out are random bytes for
// no real SIM: the native SIM authentication that would read them is the device's part and is absent here.
// Payment never succeeds here: an order stays unpaid until a test's own call to markPaid says otherwise, and no
// exchange code, gift or finished verification exists until a test's own call adds it (addCode, give,
// setVerifyStatus).
package backend;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import javax.crypto.Cipher;

public final class RoamOrderRoutes {
    /** The answer codes ("errCode") the app's callers tell apart. */
    static final int OK = 0;
    static final int NOT_PAID = 201;
    static final int CREATE_ORDER_FAILED = 206;
    static final int NOT_CONFIRMED = 207;
    static final int NOT_FOUND = 404;
    static final int BAD_PARAMETER = 400;
    static final int CODE_UNKNOWN = 602;
    static final int CODE_USED = 603;
    static final int KEY_MISMATCH = 305;

    static final int WAITING_PAY = -2;
    static final int NOT_USED = 0;
    static final int REFUNDED = 4;

    private static final Map<BackendServer, RoamOrderRoutes> INSTANCES =
            Collections.synchronizedMap(new WeakHashMap<>());

    private final Map<String, Object> data;
    private final Map<Long, Map<String, Object>> products = new HashMap<>();
    private final Map<String, Map<String, Object>> codes = new HashMap<>();
    private final Set<String> usedCodes = new HashSet<>();
    /** Kept orders by simInfoId, oldest first; each is a bill as the bills API answers it. */
    private final Map<Long, Map<String, Object>> orders = new LinkedHashMap<>();
    /** Verification states and reported data-switch changes by account. */
    private final Map<String, Map<String, Object>> verify = new HashMap<>();
    private long nextSimInfoId = 880001;
    /** The transfer key pair, made on the first upload: its public half wraps the app's session keys. */
    private KeyPair transfer;
    /** The key handed out (getRsaKey) and the key uploaded by each account; the SIM issued to each order. */
    private final Map<String, String> issuedKeys = new HashMap<>();
    private final Map<String, String> uploadedKeys = new HashMap<>();
    private final Map<Long, Map<String, Object>> sims = new HashMap<>();
    private final SecureRandom random = new SecureRandom();

    private RoamOrderRoutes(Map<String, Object> data) {
        this.data = data;
        for (Object product : (List<?>) data.get("products")) {
            Map<String, Object> map = map(product);
            products.put(number(map.get("productId")), map);
        }
    }

    static void install(BackendServer server) {
        RoamOrderRoutes routes = new RoamOrderRoutes(server.data("roam-orders"));
        INSTANCES.put(server, routes);
        server.route("/pay/createOrder", routes::createOrder);
        server.route("/pay/orderAck", routes::orderAck);
        server.route("/account/activeBillsV3", routes::activeBills);
        server.route("/account/historyBillsV3", routes::historyBills);
        server.route("/account/activeOneBill", routes::oneBill);
        server.route("/account/refundSimOrder", routes::refund);
        server.route("/chargeCode/checkChargeId", routes::checkCode);
        server.route("/chargeCode/exchangeChargeId", routes::exchangeCode);
        server.route("/give/getPackage", routes::giftPackage);
        server.route("/activity/getActivityOrder", routes::activityOrders);
        server.route("/verify/getVerifyStatus", call -> routes.withAccount(call, routes::verifyStatus));
        server.route("/account/agreePrivacyPolicy", call -> routes.withAccount(call, account -> answer(OK, "errMsg", "")));
        server.route("/account/checkAccountCancellation", routes::checkCancellation);
        server.route("/simInfo/getRsaKey", call -> routes.withAccount(call, routes::skbKeys));
        server.route("/simInfo/uploadKey", call -> routes.withAccount(call, account -> routes.uploadKey(call, account)));
        server.route("/simInfo/applyMultiSimV2", call -> routes.withAccount(call, account -> routes.applySim(call, account)));
        server.route("/simInfo/recovery", call -> routes.withAccount(call, account -> routes.recovery(call, account)));
        // The withdrawal itself: the result screen sends it to the base URL (WithdrawPermissionActivity).
        server.route("/", routes::withdraw);
    }

    /** The orders of the server a test started. */
    public static RoamOrderRoutes of(BackendServer server) {
        return INSTANCES.get(server);
    }

    /** A test's own word that the payment of an order (its outOrderId) has arrived. */
    public synchronized void markPaid(String outOrderId) {
        Map<String, Object> order = findByOrderId(outOrderId);
        if (order != null && number(order.get("simStatus")) == WAITING_PAY) {
            setStatus(order, NOT_USED);
        }
    }

    /** A test's own word that an exchange code for these products (buyNum days or packs each) exists. */
    public synchronized void addCode(String chargeId, long buyNum, long... productIds) {
        Map<String, Object> code = new HashMap<>(map(data.get("codeTexts")));
        code.put("chargeId", chargeId);
        code.put("buyNum", buyNum);
        List<Object> ids = new ArrayList<>();
        for (long id : productIds) {
            ids.add(id);
        }
        code.put("productIds", ids);
        codes.put(chargeId, code);
    }

    /** A test's own word that a campaign gave the account a package; returns its simInfoId. */
    public synchronized long give(String account, long productId) {
        Map<String, Object> order = newOrder(account, products.get(productId), 1, 0, NOT_USED, (String) data.get("giftPayName"));
        order.put("refundable", 1);
        order.put("gift", true);
        return number(order.get("simInfoId"));
    }

    /** A test's own word on the account's identity verification (the fields of the verify status answer). */
    public synchronized void setVerifyStatus(String account, Map<String, Object> state) {
        verify.put(account, new HashMap<>(state));
    }

    private interface AccountAnswer {
        Object answer(String account);
    }

    private synchronized Object withAccount(BackendServer.Call call, AccountAnswer answer) {
        String account = call.param("accountId");
        return isEmpty(account) ? answer(BAD_PARAMETER, "errMsg", "not signed in") : answer.answer(account);
    }

    /** The account's state as set by a test, or the data file's state of an account never verified. */
    private Object verifyStatus(String account) {
        Map<String, Object> answer = answer(OK, "errMsg", "");
        answer.put("data", verify.getOrDefault(account, map(data.get("verify"))));
        return answer;
    }

    /** Whether the account may withdraw consent or leave the service: not while a paid package waits for use. */
    private synchronized Object checkCancellation(BackendServer.Call call) {
        Map<String, Object> texts = map(map(data.get("cancellation")).get(String.valueOf(call.param("channel"))));
        if (isEmpty(call.param("accountId")) || texts == null) {
            return answer(BAD_PARAMETER, "errMsg", "missing account or unknown channel");
        }
        boolean inUse = waitsForUse(call.param("accountId"));
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("title", texts.get("title"));
        result.put("content", texts.get(inUse ? "inUse" : "content"));
        result.put("canCancel", inUse ? 0 : 1);
        Map<String, Object> answer = answer(OK, "errMsg", "");
        answer.put("result", result);
        return answer;
    }

    /** Withdraws consent or leaves the service for the account: refused (1) while a paid package waits for use. */
    private synchronized Object withdraw(BackendServer.Call call) {
        if (isEmpty(call.param("accountId")) || map(map(data.get("cancellation")).get(String.valueOf(call.param("channel")))) == null) {
            return answer(BAD_PARAMETER, "errMsg", "missing account or unknown channel");
        }
        return waitsForUse(call.param("accountId")) ? answer(1, "errMsg", "a bought package waits for use") : answer(OK, "errMsg", "");
    }

    private boolean waitsForUse(String account) {
        boolean inUse = false;
        for (Map<String, Object> order : ordersOf(account)) {
            inUse |= number(order.get("simStatus")) == NOT_USED;
        }
        return inUse;
    }

    /** A new key for the account's SIM data; privateKey and identityKey go to the device's SIM authentication. */
    private Object skbKeys(String account) {
        Map<String, Object> answer = answer(OK, "errMsg", "");
        answer.put("privateKey", randomBase64(32));
        answer.put("publicKey", randomBase64(32));
        answer.put("identityKey", randomBase64(16));
        issuedKeys.put(account, (String) answer.get("publicKey"));
        return answer;
    }

    /** The key this server handed the account is uploaded; the answer's transferKey is the X.509 public half. */
    private Object uploadKey(BackendServer.Call call, String account) {
        if (isEmpty(call.param("publicKey")) || !call.param("publicKey").equals(issuedKeys.get(account))) {
            return answer(BAD_PARAMETER, "errMsg", "not a key this server handed out");
        }
        uploadedKeys.put(account, call.param("publicKey"));
        Map<String, Object> answer = answer(OK, "errMsg", "");
        answer.put("transferKey", Base64.getEncoder().encodeToString(transferKeys().getPublic().getEncoded()));
        return answer;
    }

    private KeyPair transferKeys() {
        if (transfer == null) {
            try {
                KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
                generator.initialize(2048);
                transfer = generator.generateKeyPair();
            } catch (NoSuchAlgorithmException e) {
                throw new IllegalStateException(e);
            }
        }
        return transfer;
    }

    /**
     * The SIM of a paid order of the account, issued on its first request: an IMSI under the order's first mccMnc,
     * its ICCID, and the product's APN. 305 when the key is not the uploaded one or the session key (publicKey1)
     * was not wrapped with the transferKey.
     */
    private Object applySim(BackendServer.Call call, String account) {
        Long simInfoId = parseLong(call.param("simInfoId"));
        if (simInfoId == null) {
            return answer(BAD_PARAMETER, "errMsg", "missing simInfoId");
        }
        if (!String.valueOf(call.param("publicKey")).equals(uploadedKeys.get(account)) || !unwraps(call.param("publicKey1"))) {
            return answer(KEY_MISMATCH, "errMsg", "key unknown or session key not wrapped with the transfer key");
        }
        Map<String, Object> order = orders.get(simInfoId);
        if (order == null || !order.get("userId").equals(account) || number(order.get("simStatus")) == WAITING_PAY
                || number(order.get("simStatus")) == REFUNDED) {
            return answer(NOT_FOUND, "errMsg", "no such paid order");
        }
        Map<String, Object> sim = sims.computeIfAbsent(simInfoId, id -> issueSim(order));
        order.put("imsi", List.of(sim.get("imsi")));
        Map<String, Object> answer = answer(OK, "errMsg", "");
        answer.put("simInfoId", simInfoId);
        answer.put("simInfo", List.of(sim));
        return answer;
    }

    private Map<String, Object> issueSim(Map<String, Object> order) {
        List<?> mccMncs = (List<?>) order.get("mccMnc");
        String mccMnc = String.valueOf(mccMncs.get(0));
        long id = number(order.get("simInfoId"));
        Map<String, Object> product = products.get(number(order.get("productId")));
        Map<String, Object> sim = new LinkedHashMap<>();
        sim.put("imsi", mccMnc + String.format(Locale.ROOT, "%0" + (15 - mccMnc.length()) + "d", id));
        sim.put("iccid", "89" + mccMnc + String.format(Locale.ROOT, "%0" + (18 - mccMnc.length()) + "d", id));
        sim.put("apn", product.get("apn"));
        sim.put("spn", order.get("operatorName"));
        sim.put("data1", randomBase64(16));
        sim.put("data2", randomBase64(16));
        sim.put("data3", randomBase64(16));
        sim.put("mccMnc", mccMncs);
        sim.put("fplmn", new ArrayList<>());
        sim.put("simType", "USIM");
        sim.put("networkType", product.get("networkType"));
        return sim;
    }

    /** Whether the session key was wrapped (RSA, PKCS#1) with this server's transfer key. */
    private boolean unwraps(String wrapped) {
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, transferKeys().getPrivate());
            return cipher.doFinal(Base64.getMimeDecoder().decode(wrapped)).length > 0;
        } catch (Exception e) {
            return false;
        }
    }

    /** The SIM of an order that left the bills is taken back (0); 1 while the order is still in the bills. */
    private Object recovery(BackendServer.Call call, String account) {
        Long simInfoId = parseLong(call.param("simInfoId"));
        Map<String, Object> order = simInfoId == null ? null : orders.get(simInfoId);
        if (order == null || !order.get("userId").equals(account)) {
            return answer(NOT_FOUND, "errMsg", "no such order");
        }
        return number(order.get("simStatus")) == REFUNDED ? answer(OK, "errMsg", "") : answer(1, "errMsg", "the order is still in use");
    }

    private String randomBase64(int size) {
        byte[] bytes = new byte[size];
        random.nextBytes(bytes);
        return Base64.getEncoder().encodeToString(bytes);
    }

    /** The account's gift for the country of mcc, or 1 (ErrCode FAIL: no gift, the app recommends a package). */
    private synchronized Object giftPackage(BackendServer.Call call) {
        String mcc = call.param("mcc");
        if (isEmpty(call.param("accountId")) || isEmpty(mcc)) {
            return answer(BAD_PARAMETER, "errMsg", "missing account or mcc");
        }
        for (Map<String, Object> order : ordersOf(call.param("accountId"))) {
            if (order.containsKey("gift") && covers(order, mcc)) {
                Map<String, Object> gift = new LinkedHashMap<>(map(data.get("giftTexts")));
                gift.put("simInfoId", order.get("simInfoId"));
                gift.put("content", order.get("productName"));
                Map<String, Object> answer = answer(OK, "errMsg", "");
                answer.put("data", gift);
                return answer;
            }
        }
        return answer(1, "errMsg", "no gift for this account here");
    }

    /** The gifts of the account that the request's cUserId cookie names (the call carries no accountId). */
    private synchronized Object activityOrders(BackendServer.Call call) {
        String account = call.cookie("cUserId");
        if (isEmpty(account)) {
            return answer(BAD_PARAMETER, "errMsg", "not signed in");
        }
        List<Object> gifts = new ArrayList<>();
        for (Map<String, Object> order : ordersOf(account)) {
            if (order.containsKey("gift")) {
                Map<String, Object> gift = new LinkedHashMap<>();
                gift.put("simInfoId", order.get("simInfoId"));
                gift.put("desc", map(data.get("giftTexts")).get("title") + ": " + order.get("productName"));
                gift.put("picUrl", map(data.get("giftTexts")).get("explainBanner"));
                gifts.add(gift);
            }
        }
        Map<String, Object> answer = answer(OK, "errMsg", "");
        answer.put("data", gifts);
        return answer;
    }

    private static boolean covers(Map<String, Object> order, String mcc) {
        for (Object mccMnc : (List<?>) order.get("mccMnc")) {
            if (String.valueOf(mccMnc).startsWith(mcc)) {
                return true;
            }
        }
        return false;
    }

    /** productId, dayNum and type (the pay channel) make an unpaid order of the signed-in account. */
    private synchronized Object createOrder(BackendServer.Call call) {
        String account = call.param("accountId");
        String type = call.param("type");
        Long productId = parseLong(call.param("productId"));
        Long dayNum = parseLong(call.param("dayNum"));
        if (isEmpty(account) || isEmpty(type) || productId == null || dayNum == null) {
            return answer(BAD_PARAMETER, "errMsg", "missing or bad parameter");
        }
        Map<String, Object> product = products.get(productId);
        if (product == null || dayNum < 1) {
            return answer(CREATE_ORDER_FAILED, "errMsg", "This package can't be ordered");
        }
        long fee = number(product.get("unitPrice")) * dayNum;
        Map<String, Object> order = newOrder(account, product, dayNum, fee, WAITING_PAY, (String) data.get("payName"));
        order.put("refundable", 0);
        order.put("refundReason", data.get("refundReasons"));

        Map<String, Object> orderJson = new LinkedHashMap<>();
        orderJson.put("outOrderId", order.get("orderId"));
        orderJson.put("productName", product.get("productName"));
        orderJson.put("totalFee", fee);
        Map<String, Object> answer = answer(OK, "errMsg", "");
        if ("cn_mi_h5".equals(type)) {
            String returnUrl = "https://" + call.host + "/pay/h5Return?outOrderId=" + order.get("orderId");
            orderJson.put("returnUrl", returnUrl);
            // The wallet's web cashier can't be reached from here: the page only leads back to the app.
            answer.put("mipayH5Url", "<html><body><p>Payment is not available here.</p><a href=\""
                    + returnUrl + "\">Back</a></body></html>");
        }
        answer.put("orderJson", orderJson);
        return answer;
    }

    /** Whether an order is paid: 201 while it waits for its payment, the caller asks again. */
    private synchronized Object orderAck(BackendServer.Call call) {
        String outOrderId = call.param("outOrderId");
        if (isEmpty(outOrderId)) {
            return answer(BAD_PARAMETER, "errMsg", "missing outOrderId");
        }
        Map<String, Object> order = findByOrderId(outOrderId);
        if (order == null || !order.get("userId").equals(call.param("accountId"))) {
            return answer(NOT_FOUND, "errMsg", "no such order");
        }
        long status = number(order.get("simStatus"));
        Map<String, Object> answer = answer(status == WAITING_PAY ? NOT_PAID : status == REFUNDED ? NOT_CONFIRMED : OK,
                "errMsg", "");
        answer.put("simInfoId", order.get("simInfoId"));
        return answer;
    }

    /** The account's orders that are not over: unpaid, or paid and not refunded. */
    private synchronized Object activeBills(BackendServer.Call call) {
        List<Map<String, Object>> bills = new ArrayList<>();
        for (Map<String, Object> order : ordersOf(call.param("accountId"))) {
            if (number(order.get("simStatus")) != REFUNDED) {
                bills.add(order);
            }
        }
        return bills(call, bills, null);
    }

    /** All the account's orders, newest first, page (from 1) by pageSize. */
    private synchronized Object historyBills(BackendServer.Call call) {
        Long page = parseLong(call.param("page"));
        Long pageSize = parseLong(call.param("pageSize"));
        if (page == null || pageSize == null || page < 1 || pageSize < 1) {
            return answer(BAD_PARAMETER, "errMsg", "bad page");
        }
        List<Map<String, Object>> all = ordersOf(call.param("accountId"));
        Collections.reverse(all);
        int from = (int) Math.min(all.size(), (page - 1) * pageSize);
        int to = (int) Math.min(all.size(), from + pageSize);
        return bills(call, all.subList(from, to), page);
    }

    private synchronized Object oneBill(BackendServer.Call call) {
        Long simInfoId = parseLong(call.param("simInfoId"));
        if (simInfoId == null) {
            return answer(BAD_PARAMETER, "errMsg", "missing simInfoId");
        }
        Map<String, Object> order = findOwn(call, simInfoId);
        if (order == null) {
            return answer(NOT_FOUND, "errMsg", "no such order");
        }
        Map<String, Object> answer = answer(OK, "errMsg", "");
        answer.put("data", order);
        return answer;
    }

    /** A paid order that is still refundable is refunded; any other is refused with 404. */
    private synchronized Object refund(BackendServer.Call call) {
        Long simInfoId = parseLong(call.param("simInfoId"));
        if (simInfoId == null || isEmpty(call.param("refundReason"))) {
            return answer(BAD_PARAMETER, "errMsg", "missing simInfoId or refundReason");
        }
        Map<String, Object> order = findOwn(call, simInfoId);
        if (order == null || number(order.get("simStatus")) != NOT_USED || number(order.get("refundable")) == 1) {
            return answer(NOT_FOUND, "errMsg", "This order can't be refunded");
        }
        setStatus(order, REFUNDED);
        order.put("refundable", 1);
        return answer(OK, "errMsg", "");
    }

    /** A known, unused exchange code answers the areas and products it can be exchanged for. */
    private synchronized Object checkCode(BackendServer.Call call) {
        Object refused = refuseCode(call);
        if (refused != null) {
            return refused;
        }
        Map<String, Object> code = codes.get(call.param("chargeId"));
        Map<String, List<Map<String, Object>>> byArea = new LinkedHashMap<>();
        for (Object id : (List<?>) code.get("productIds")) {
            Map<String, Object> product = products.get(number(id));
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("productId", String.valueOf(number(id)));
            item.put("productName", product.get("productName"));
            byArea.computeIfAbsent((String) product.get("areaName"), k -> new ArrayList<>()).add(item);
        }
        List<Map<String, Object>> areaProduct = new ArrayList<>();
        for (Map.Entry<String, List<Map<String, Object>>> area : byArea.entrySet()) {
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("areaName", area.getKey());
            item.put("product", area.getValue());
            areaProduct.add(item);
        }
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("chargeId", code.get("chargeId"));
        result.put("areaProduct", areaProduct);
        result.put("chargeOrderSuccessText", code.get("successText"));
        Map<String, Object> answer = answer(OK, "errMessage", "");
        answer.put("data", result);
        return answer;
    }

    /** Uses the code once: the chosen product of the code becomes an order that needs no payment. */
    private synchronized Object exchangeCode(BackendServer.Call call) {
        Object refused = refuseCode(call);
        if (refused != null) {
            return refused;
        }
        Map<String, Object> code = codes.get(call.param("chargeId"));
        Long productId = parseLong(call.param("productId"));
        boolean offered = false;
        for (Object id : (List<?>) code.get("productIds")) {
            offered |= productId != null && number(id) == productId;
        }
        if (!offered) {
            return answer(BAD_PARAMETER, "errMessage", "This code is not for that package");
        }
        usedCodes.add((String) code.get("chargeId"));
        Map<String, Object> order = newOrder(call.param("accountId"), products.get(productId),
                number(code.get("buyNum")), 0, NOT_USED, (String) data.get("codePayName"));
        order.put("refundable", 1);
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("simInfoId", order.get("simInfoId"));
        result.put("chargeOrderSuccessPopText", code.get("successPopText"));
        Map<String, Object> answer = answer(OK, "errMessage", "");
        answer.put("data", result);
        return answer;
    }

    /** The refusal of a code that is missing, unknown or used, or null when the code can be used. */
    private Map<String, Object> refuseCode(BackendServer.Call call) {
        String chargeId = call.param("chargeId");
        if (isEmpty(chargeId) || isEmpty(call.param("accountId"))) {
            return answer(BAD_PARAMETER, "errMessage", "Enter an exchange code");
        }
        if (!codes.containsKey(chargeId)) {
            return answer(CODE_UNKNOWN, "errMessage", "This exchange code does not exist");
        }
        if (usedCodes.contains(chargeId)) {
            return answer(CODE_USED, "errMessage", "This exchange code has already been used");
        }
        return null;
    }

    private Map<String, Object> newOrder(String account, Map<String, Object> product, long days, long fee,
            int status, String payName) {
        long simInfoId = nextSimInfoId++;
        long now = System.currentTimeMillis();
        long validEnd = now + number(product.get("validDays")) * 24 * 60 * 60 * 1000L;
        Map<String, Object> order = new LinkedHashMap<>();
        order.put("simInfoId", simInfoId);
        order.put("orderId", "RO" + simInfoId);
        order.put("userId", account);
        order.put("productId", number(product.get("productId")));
        for (String key : new String[] {"areaId", "areaName", "productName", "productType", "productTypeName",
                "operatorName", "mccMnc"}) {
            order.put(key, product.get(key));
        }
        order.put("unitPrice", number(product.get("unitPrice")));
        order.put("totalTraffic", number(product.get("totalTraffic")));
        order.put("totalBuyDays", days);
        order.put("orderAmount", String.format(Locale.ROOT, "¥%d.%02d", fee / 100, fee % 100));
        order.put("payName", payName);
        order.put("buyTime", time(now));
        order.put("buyTimeLong", now);
        order.put("validEndTime", time(validEnd));
        order.put("validEndTimeLong", validEnd);
        order.put("thisModel", 1);
        order.put("imsi", new ArrayList<>());
        setStatus(order, status);
        orders.put(simInfoId, order);
        return order;
    }

    private void setStatus(Map<String, Object> order, int status) {
        order.put("simStatus", status);
        order.put("simStatusStr", map(data.get("statusText")).get(String.valueOf(status)));
    }

    private Map<String, Object> bills(BackendServer.Call call, List<Map<String, Object>> bills, Long page) {
        if (isEmpty(call.param("accountId"))) {
            return answer(BAD_PARAMETER, "errMsg", "not signed in");
        }
        Map<String, Object> answer = answer(OK, "errMsg", "");
        answer.put("userId", call.param("accountId"));
        if (page != null) {
            answer.put("page", page);
        }
        answer.put("data", new ArrayList<>(bills));
        return answer;
    }

    private List<Map<String, Object>> ordersOf(String account) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> order : orders.values()) {
            if (order.get("userId").equals(account)) {
                list.add(order);
            }
        }
        return list;
    }

    private Map<String, Object> findOwn(BackendServer.Call call, long simInfoId) {
        Map<String, Object> order = orders.get(simInfoId);
        return order != null && order.get("userId").equals(call.param("accountId")) ? order : null;
    }

    /** A copy of the account's kept order of that simInfoId, or null (for the reports, RoamReportRoutes). */
    synchronized Map<String, Object> order(String account, Long simInfoId) {
        Map<String, Object> order = simInfoId == null ? null : orders.get(simInfoId);
        return order != null && order.get("userId").equals(account) ? new LinkedHashMap<>(order) : null;
    }

    private Map<String, Object> findByOrderId(String outOrderId) {
        for (Map<String, Object> order : orders.values()) {
            if (order.get("orderId").equals(outOrderId)) {
                return order;
            }
        }
        return null;
    }

    static Map<String, Object> answer(int errCode, String messageKey, String message) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("errCode", errCode);
        answer.put(messageKey, message);
        return answer;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> map(Object value) {
        return (Map<String, Object>) value;
    }

    static long number(Object value) {
        return ((Number) value).longValue();
    }

    static Long parseLong(String value) {
        try {
            return value == null ? null : Long.valueOf(value.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

    private static String time(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ROOT).format(new Date(millis));
    }
}
