// Part of the back-end stand-in (see BackendServer): the paths of the business hall's service
// (service.businesshall.example), answered in the shapes of com.mobile.businesshall.bean (errCode 0 is OK), and the
// older hall's order lists (com.miui.businesshall.data.bean.order). The products, recommendations and past orders
// come from hall.json, none of them paid; the orders the app creates are kept here and stay unpaid (payment is
// billing: only a test's own call, markPaid, marks one paid).
package backend;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.Predicate;

public final class HallRoutes {
    /** errCode of a missing or bad parameter, and of an order or product that is not there. */
    static final int BAD_PARAM = 400;
    static final int NOT_FOUND = 404;
    /** errCode PayUtil's caller handles by dropping the product it showed. */
    static final int PRODUCT_GONE = 2;

    private static final Map<BackendServer, HallRoutes> INSTANCES = new WeakHashMap<>();

    private final Map<String, Object> data;
    private final List<Map<String, Object>> orders = new ArrayList<>();
    private int nextOrder = 2001;

    @SuppressWarnings("unchecked")
    private HallRoutes(Map<String, Object> data) {
        this.data = data;
        for (Object order : (List<Object>) data.get("orders")) {
            orders.add(new LinkedHashMap<>((Map<String, Object>) order));
        }
    }

    static void install(BackendServer server) {
        HallRoutes hall = new HallRoutes(server.data("hall"));
        synchronized (INSTANCES) {
            INSTANCES.put(server, hall);
        }
        server.route("/product/product_list", hall::productList);
        server.route("/product/recommend_product", hall::recommend);
        server.route("/product/pay_result_recommend", hall::recommend);
        server.route("/privacy/agree", call -> ok(null));
        server.route("/privacy/update_info", call -> ok(hall.data.get("privacy")));
        server.route("/order/migrate", call -> ok(null));
        server.route("/order/sso_multi_order", hall::orderList);
        server.route("/order/order_detail", hall::orderDetail);
        server.route("/order/card_order/detail", hall::cardOrderDetail);
        server.route("/order/card_order", hall::cardOrders);
        server.route("/order/package_order", hall::packageOrders);
        server.route("/product/sso_product_pay_info", hall::payInfo);
        server.route("/product/product_order_detail", hall::productOrderDetail);
        server.route("/cashier", call -> {
            Map<String, Object> order = hall.order(call.param("orderId"));
            return order == null ? error(NOT_FOUND, "no such order") : ok(Map.of("orderStatus", order.get("orderStatus")));
        });
    }

    /** The route state of a running server, for a test. */
    public static HallRoutes of(BackendServer server) {
        synchronized (INSTANCES) {
            return INSTANCES.get(server);
        }
    }

    /** The order with that id as the server keeps it (null when there is none). */
    public synchronized Map<String, Object> order(String orderId) {
        for (Map<String, Object> order : orders) {
            if (order.get("orderId").equals(orderId)) {
                return order;
            }
        }
        return null;
    }

    /** A test's own word that the payment of an order has arrived. */
    public synchronized void markPaid(String orderId) {
        order(orderId).putAll(Map.of("orderStatus", "paySuccess", "orderStatusName", "Paid", "orderStatusDesc", "Payment received"));
    }

    @SuppressWarnings("unchecked")
    private Object productList(BackendServer.Call call) {
        String type = call.param("productType");
        String number = call.param("phoneNumber");
        Map<String, Object> products = (Map<String, Object>) data.get("products");
        if (!"all".equals(type) && !products.containsKey(type)) {
            return error(BAD_PARAM, "unknown productType");
        }
        if (number == null || !number.isEmpty() && !isPhone(number)) {
            return error(BAD_PARAM, "invalid phoneNumber");
        }
        Map<String, Object> entry = new HashMap<>();
        entry.put("phoneNumber", number);
        entry.put("rechargeNotice", data.get("rechargeNotice"));
        entry.put("trafficNotice", data.get("trafficNotice"));
        for (String kind : products.keySet()) {
            if ("all".equals(type) || kind.equals(type)) {
                entry.put(kind, products.get(kind));
            }
        }
        return ok(entry);
    }

    @SuppressWarnings("unchecked")
    private Object recommend(BackendServer.Call call) {
        String location = call.param("location");
        if (location == null || location.isEmpty()) {
            return error(BAD_PARAM, "missing location");
        }
        Map<String, Object> recommendations = (Map<String, Object>) data.get("recommendations");
        if ("contactTrafficAnalyse".equals(location)) {
            // The analysis page reads this location's cards as AnalysisRecommendResponse.
            Map<String, Object> cards = new HashMap<>();
            cards.put("contactTrafficAnalyses", recommendations.get(location));
            return Map.of("code", 0, "data", cards);
        }
        Map<String, Object> answer = new HashMap<>();
        if (recommendations.containsKey(location)) {
            answer.put(location, recommendations.get(location));
        }
        return ok(answer);
    }

    private synchronized Object orderList(BackendServer.Call call) {
        String types = call.param("productTypes");
        int page;
        int size;
        try {
            page = Integer.parseInt(call.param("pageNo"));
            size = Integer.parseInt(call.param("pageSize"));
        } catch (NumberFormatException e) {
            return error(BAD_PARAM, "bad pageNo or pageSize");
        }
        if (types == null || types.isEmpty() || page < 0 || size <= 0) {
            return error(BAD_PARAM, "missing productTypes");
        }
        List<Map<String, Object>> matching = new ArrayList<>();
        for (Map<String, Object> order : orders) {
            if (List.of(types.split(",")).contains(order.get("productType"))) {
                matching.add(order);
            }
        }
        matching.sort((a, b) -> Double.compare(number(b.get("buyTimeLong")), number(a.get("buyTimeLong"))));
        List<Map<String, Object>> pageOrders = matching.subList(Math.min(page * size, matching.size()),
                Math.min((page + 1) * size, matching.size()));
        Map<String, Object> answer = new HashMap<>();
        answer.put("totalOrder", pageOrders);
        answer.put("lastPage", (page + 1) * size >= matching.size());
        return ok(answer);
    }

    /** The older hall's card orders of the account (miId), newest first, a page older than createTime (0: from now). */
    private synchronized Object cardOrders(BackendServer.Call call) {
        Long before = parseLong(call.param("createTime"));
        if (call.param("miId") == null || before == null) {
            return error(BAD_PARAM, "missing miId or createTime");
        }
        Map<String, Object> page = page(order -> order.containsKey("card"), before);
        return ok(Map.of("cardOrder", page.get("orders"), "createTime", page.get("next")));
    }

    /**
     * The older hall's package orders: the unpaid ones as processing, and a page of the paid ones older than
     * createTime1 (0: from now) as finished. createTime2 pages the roaming orders, which this server keeps elsewhere.
     */
    private synchronized Object packageOrders(BackendServer.Call call) {
        Long before = parseLong(call.param("createTime1") == null ? "0" : call.param("createTime1"));
        if (before == null) {
            return error(BAD_PARAM, "bad createTime1");
        }
        Map<String, Object> finished = page(order -> isPackage(order) && !"payInit".equals(order.get("orderStatus")), before);
        Map<String, Object> answer = new HashMap<>();
        answer.put("processingOrder", page(order -> isPackage(order) && "payInit".equals(order.get("orderStatus")), 0).get("orders"));
        answer.put("finishedOrder", finished.get("orders"));
        answer.put("createTime1", finished.get("next"));
        answer.put("createTime2", -1);
        return ok(answer);
    }

    private static boolean isPackage(Map<String, Object> order) {
        return "trafficProduct".equals(order.get("productType")) && !order.containsKey("card");
    }

    /** Ten of the orders that match, newest first, older than before (0: from now), and the next page's before. */
    private Map<String, Object> page(Predicate<Map<String, Object>> matches, long before) {
        List<Map<String, Object>> matching = new ArrayList<>();
        for (Map<String, Object> order : orders) {
            if (matches.test(order) && (before == 0 || number(order.get("buyTimeLong")) < before)) {
                matching.add(order);
            }
        }
        matching.sort((a, b) -> Double.compare(number(b.get("buyTimeLong")), number(a.get("buyTimeLong"))));
        List<Map<String, Object>> shown = matching.subList(0, Math.min(10, matching.size()));
        Map<String, Object> page = new HashMap<>();
        page.put("orders", shown);
        page.put("next", matching.size() > 10 ? (long) number(shown.get(9).get("buyTimeLong")) : -1L);
        return page;
    }

    private Object orderDetail(BackendServer.Call call) {
        Map<String, Object> order = order(call.param("orderId"));
        if (order == null || !orderType(order).equals(call.param("orderType"))) {
            return error(NOT_FOUND, "no such order");
        }
        return ok(order);
    }

    @SuppressWarnings("unchecked")
    private Object cardOrderDetail(BackendServer.Call call) {
        Map<String, Object> order = order(call.param("orderId"));
        if (order == null || !order.containsKey("card") || !order.get("operatorType").equals(call.param("operatorType"))) {
            return error(NOT_FOUND, "no such card order");
        }
        Map<String, Object> card = new HashMap<>((Map<String, Object>) order.get("card"));
        card.put("orderId", order.get("orderId"));
        card.put("phoneNumber", order.get("phoneNumber"));
        return ok(card);
    }

    /** Creates the order of a product for a number; it waits unpaid for the cashier. */
    @SuppressWarnings("unchecked")
    private synchronized Object payInfo(BackendServer.Call call) {
        String number = call.param("phoneNumber");
        String type = call.param("productType");
        String payMode = call.param("payMode");
        if (number == null || !isPhone(number) || !"h5".equals(payMode) && !"native".equals(payMode)) {
            return error(BAD_PARAM, "invalid phoneNumber or payMode");
        }
        Map<String, Object> card = null;
        Object categories = ((Map<String, Object>) data.get("products")).get(type);
        for (Object category : categories == null ? List.of() : (List<Object>) categories) {
            for (Object product : (List<Object>) ((Map<String, Object>) category).get("data")) {
                if (((Map<String, Object>) product).get("productId").equals(call.param("productId"))) {
                    card = (Map<String, Object>) product;
                }
            }
        }
        if (card == null) {
            return error(PRODUCT_GONE, "the product is no longer sold");
        }
        String orderId = "BH" + nextOrder++;
        long salePrice = (long) number(card.get("salePrice"));
        Map<String, Object> order = new LinkedHashMap<>();
        order.put("orderId", orderId);
        order.put("productType", type);
        order.put("operatorCategory", "rechargeProduct".equals(type) ? "recharge" : "local");
        order.put("operatorType", call.param("mnoCode"));
        order.put("productName", card.get("productTitle1"));
        order.put("productTitle", card.get("productTitle1"));
        order.put("phoneNumber", number);
        order.put("paidFee", salePrice / 100000.0);
        order.put("salePrice", salePrice);
        order.put("orderStatus", "payInit");
        order.put("orderStatusName", "Unpaid");
        order.put("orderStatusDesc", "Waiting for payment");
        order.put("buyTimeLong", System.currentTimeMillis());
        orders.add(order);

        String cashier = "https://" + call.host.replaceFirst(":.*", "") + "/cashier";
        Map<String, Object> payInfo = new LinkedHashMap<>();
        payInfo.put("orderId", orderId);
        payInfo.put("fee", salePrice);
        payInfo.put("returnUrl", cashier + "/return");
        Map<String, Object> answer = new HashMap<>();
        answer.put("productOrderId", orderId);
        answer.put("actionUrl", cashier);
        answer.put("payInfo", payInfo);
        return ok(answer);
    }

    private Object productOrderDetail(BackendServer.Call call) {
        Map<String, Object> order = order(call.param("productOrderId"));
        if (order == null || !order.get("productType").equals(call.param("productType"))) {
            return error(NOT_FOUND, "no such order");
        }
        Map<String, Object> detail = new HashMap<>();
        detail.put("productOrderId", order.get("orderId"));
        detail.put("salePrice", (long) number(order.get("salePrice")));
        detail.put("orderStatus", order.get("orderStatus"));
        detail.put("orderStatusDesc", order.get("orderStatusDesc"));
        detail.put("createTime", (long) number(order.get("buyTimeLong")));
        return ok(detail);
    }

    /** The order type the order list hands to the detail page (RecordBean.OrderBean.orderType). */
    private static String orderType(Map<String, Object> order) {
        return "local".equals(order.get("operatorCategory")) ? "package" : String.valueOf(order.get("operatorCategory"));
    }

    private static Long parseLong(String value) {
        try {
            return Long.valueOf(value);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static boolean isPhone(String number) {
        return number.matches("1\\d{10}");
    }

    private static double number(Object value) {
        return ((Number) value).doubleValue();
    }

    private static Map<String, Object> ok(Object data) {
        Map<String, Object> answer = new HashMap<>();
        answer.put("errCode", 0);
        answer.put("errMsg", "");
        answer.put("data", data);
        return answer;
    }

    private static Map<String, Object> error(int code, String message) {
        Map<String, Object> answer = new HashMap<>();
        answer.put("errCode", code);
        answer.put("errMsg", message);
        return answer;
    }
}
