// Part of the back-end stand-in (see BackendServer): the reports the roaming app sends and the checks that
// follow them. The data-use reports of the data-statistics manager (sent to the bill URL) are kept per user
// (an order's simInfoId, or the XF user) and IMSI, and the time where they stop is answered from them. The
// first-use report and the check whether an order is over read the account's kept orders (RoamOrderRoutes):
// an order is over once refunded or past its valid end, and a traffic package also once the reported use
// reaches its traffic. The agreement to use the service abroad is acknowledged.
package backend;

import static backend.RoamOrderRoutes.BAD_PARAMETER;
import static backend.RoamOrderRoutes.NOT_FOUND;
import static backend.RoamOrderRoutes.OK;
import static backend.RoamOrderRoutes.REFUNDED;
import static backend.RoamOrderRoutes.answer;
import static backend.RoamOrderRoutes.isEmpty;
import static backend.RoamOrderRoutes.number;
import static backend.RoamOrderRoutes.parseLong;

import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

final class RoamReportRoutes {
    /** The first-use report's answer for an order that is over: the app turns its SIM off. */
    private static final int ORDER_OVER = 210;

    private final RoamOrderRoutes orders;
    /** Reported periods by user and IMSI: each period's start time to its end time and bytes used. */
    private final Map<String, TreeMap<Long, long[]>> reports = new HashMap<>();

    private RoamReportRoutes(RoamOrderRoutes orders) {
        this.orders = orders;
    }

    static void install(BackendServer server) {
        RoamReportRoutes routes = new RoamReportRoutes(RoamOrderRoutes.of(server));
        server.route("/queryTrafficTime", routes::lastReport);
        server.route("/uploadTrafficData", routes::upload);
        server.route("/simInfo/activeReport", routes::firstUse);
        server.route("/order/isFinishedOrder", routes::finished);
        server.route("/account/agreeToUseForInternational", call -> answer(OK, "errMsg", ""));
    }

    /** Where the user's reports for the IMSI stop (0 when there are none) and the use in that last period. */
    private synchronized Object lastReport(BackendServer.Call call) {
        String userId = call.param("userId");
        String imsi = call.param("imsi");
        if (isEmpty(userId) || isEmpty(imsi)) {
            return answer(BAD_PARAMETER, "errMsg", "missing userId or imsi");
        }
        Map.Entry<Long, long[]> last = reports.getOrDefault(userId + "/" + imsi, new TreeMap<>()).lastEntry();
        Map<String, Object> answer = answer(OK, "errMsg", "");
        answer.put("userId", userId);
        answer.put("imsi", imsi);
        answer.put("lastTime", last == null ? 0 : last.getValue()[0]);
        answer.put("trafficData", last == null ? 0 : last.getValue()[1]);
        return answer;
    }

    /** Keeps the reported periods (data: startTime, endTime, trafficData each); a period sent again replaces its use. */
    private synchronized Object upload(BackendServer.Call call) {
        String userId = call.param("userId");
        String imsi = call.param("imsi");
        TreeMap<Long, long[]> sent = new TreeMap<>();
        try {
            for (Map<String, Object> period : BackendServer.GSON.<List<Map<String, Object>>>fromJson(call.param("data"),
                    new TypeToken<List<Map<String, Object>>>() {}.getType())) {
                sent.put(number(period.get("startTime")),
                        new long[] {number(period.get("endTime")), number(period.get("trafficData"))});
            }
        } catch (RuntimeException e) {
            sent = null;
        }
        if (isEmpty(userId) || isEmpty(imsi) || sent == null) {
            return answer(BAD_PARAMETER, "errMsg", "missing userId or imsi, or bad data");
        }
        reports.computeIfAbsent(userId + "/" + imsi, key -> new TreeMap<>()).putAll(sent);
        return answer(OK, "errMsg", "");
    }

    /** The first use of an order's SIM: 210 when the order is over, else acknowledged. */
    private Object firstUse(BackendServer.Call call) {
        Map<String, Object> order = orders.order(call.param("accountId"), parseLong(call.param("simInfoId")));
        if (order == null) {
            return answer(NOT_FOUND, "errMsg", "no such order");
        }
        return over(order) ? answer(ORDER_OVER, "errMsg", "this order is over") : answer(OK, "errMsg", "");
    }

    /** Whether the order is over, also for a traffic package whose reported use reached its traffic. */
    private Object finished(BackendServer.Call call) {
        Map<String, Object> order = orders.order(call.param("accountId"), parseLong(call.param("simInfoId")));
        if (order == null) {
            return answer(NOT_FOUND, "errMsg", "no such order");
        }
        boolean usedUp = "limitTrafficPackage".equals(order.get("productType"))
                && used(String.valueOf(order.get("simInfoId"))) >= number(order.get("totalTraffic")) * 1024;
        Map<String, Object> answer = answer(OK, "errMsg", "");
        answer.put("isFinish", over(order) || usedUp);
        return answer;
    }

    private static boolean over(Map<String, Object> order) {
        return number(order.get("simStatus")) == REFUNDED
                || number(order.get("validEndTimeLong")) < System.currentTimeMillis();
    }

    /** The bytes reported for a user over all its IMSIs. */
    private synchronized long used(String userId) {
        long bytes = 0;
        for (Map.Entry<String, TreeMap<Long, long[]>> kept : reports.entrySet()) {
            if (kept.getKey().startsWith(userId + "/")) {
                for (long[] period : kept.getValue().values()) {
                    bytes += period[1];
                }
            }
        }
        return bytes;
    }
}
