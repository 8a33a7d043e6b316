// Part of the back-end stand-in (see BackendServer): the paths of the Roam service's catalogue (store home,
// search, package details), answered from stubs/backend/roam.json. Every answer carries "errCode" (0 is OK,
// the app's ErrorCode): 101 (ERR_CODE_PARAMS_NULL) when a parameter the caller always sends is missing, 1
// (ERR_CODE_FAIL) when the area or product asked for is not in the catalogue.
package backend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class RoamRoutes {
    private static final int OK = 0;
    private static final int FAIL = 1;
    private static final int PARAMS_NULL = 101;

    private final Map<String, Object> data;

    private RoamRoutes(Map<String, Object> data) {
        this.data = data;
    }

    static void install(BackendServer server) {
        RoamRoutes roam = new RoamRoutes(server.data("roam"));
        server.route("/v7/simProduct/getAreaList", call -> roam.areaList());
        server.route("/give/getGuideBanner", call -> ok("data", roam.list("topBanners")));
        server.route("/activity/getBanners", roam::banner);
        server.route("/notice/info", call -> ok("data", roam.data.get("notice")));
        server.route("/activity/getChannels", call -> ok("data", roam.list("entrances")));
        server.route("/activity/functionDiversion", call -> ok("functionDiversionList", roam.list("plugins")));
        server.route("/search/v1/searchDefaultData", call -> roam.searchDefault());
        server.route("/search/v1/getBanner", call -> roam.searchBanner());
        server.route("/search/v1/searchData", roam::search);
        server.route("/search/v1/searchRealTimeData", roam::search);
        server.route("/v6/simProduct/getProductDetails", call -> roam.withArea(call, roam::detail));
        server.route("/v6/simProduct/getProductQa", call -> roam.withArea(call, area -> ok("data", area.get("qa"))));
        server.route("/feedback/productId/one", call -> roam.withArea(call, area -> ok("data", area.get("evaluate"))));
        server.route("/v4/simProduct/getProductById", roam::productById);
        server.route("/simProduct/getAvailableProducts", call -> roam.withMcc(call, roam::available));
        server.route("/commendProduct/getProduct", call -> roam.withMcc(call, roam::recommended));
    }

    /** The store's groups of areas, each area as its tile shows it, and the links under the list. */
    private Map<String, Object> areaList() {
        List<Object> groups = new ArrayList<>();
        for (Map<String, Object> group : list("groups")) {
            List<Object> tiles = new ArrayList<>();
            for (Object id : (List<?>) group.get("areaIds")) {
                Map<String, Object> area = area(String.valueOf(id));
                tiles.add(pick(area, "areaId", "areaName", "priceDesc", "areaIcon", "activityText"));
            }
            Map<String, Object> shown = pick(group, "labelName", "viewType");
            shown.put("areaList", tiles);
            groups.add(shown);
        }
        Map<String, Object> answer = ok("data", groups);
        answer.put("bottomList", list("bottomList"));
        return answer;
    }

    /** The banner of a type for the area the phone is in (by its mcc). */
    private Object banner(BackendServer.Call call) {
        String type = call.param("bannerType");
        if (type == null) {
            return error(PARAMS_NULL, "bannerType is missing");
        }
        Map<String, Object> area = areaByMcc(call.param("mcc"));
        for (Map<String, Object> banner : list("guideBanners")) {
            if (area != null && type.equals(number(banner.get("bannerType")))) {
                Map<String, Object> shown = new LinkedHashMap<>(banner);
                shown.put("areaName", area.get("areaName"));
                shown.put("areaDesc", area.get("areaDescription"));
                shown.put("actionDest", areaLink(area));
                return ok("data", shown);
            }
        }
        return error(FAIL, "no banner for this place");
    }

    private Map<String, Object> searchDefault() {
        Map<String, Object> search = map(data.get("search"));
        Map<String, Object> area = area(String.valueOf(search.get("defaultAreaId")));
        Map<String, Object> answer = ok("areaDataArray", searchInfos((List<?>) search.get("hotAreaIds")));
        answer.put("defaultAreaId", area.get("areaId"));
        answer.put("defaultAreaName", area.get("areaName"));
        return answer;
    }

    private Map<String, Object> searchBanner() {
        Map<String, Object> search = map(data.get("search"));
        Map<String, Object> answer = ok("bannerUrl", search.get("bannerUrl"));
        answer.put("newSearchJumpUrl", search.get("newSearchJumpUrl"));
        return answer;
    }

    /** The areas whose name or one of whose keywords holds the searched text, ignoring case. */
    private Object search(BackendServer.Call call) {
        String field = call.param("searchField");
        if (field == null || field.trim().isEmpty()) {
            return error(PARAMS_NULL, "searchField is missing");
        }
        String query = field.trim().toLowerCase(Locale.ROOT);
        List<Object> ids = new ArrayList<>();
        for (Map<String, Object> area : list("areas")) {
            List<Object> words = new ArrayList<>((List<?>) area.get("keywords"));
            words.add(area.get("areaName"));
            for (Object word : words) {
                if (String.valueOf(word).toLowerCase(Locale.ROOT).contains(query)) {
                    ids.add(area.get("areaId"));
                    break;
                }
            }
        }
        return ok("areaDataArray", searchInfos(ids));
    }

    private List<Object> searchInfos(List<?> areaIds) {
        List<Object> infos = new ArrayList<>();
        for (Object id : areaIds) {
            infos.add(pick(area(String.valueOf(id)), "areaId", "areaName", "priceDesc"));
        }
        return infos;
    }

    private interface AreaAnswer {
        Object answer(Map<String, Object> area);
    }

    private Object withArea(BackendServer.Call call, AreaAnswer answer) {
        String areaId = call.param("areaId");
        if (areaId == null) {
            return error(PARAMS_NULL, "areaId is missing");
        }
        Map<String, Object> area = area(areaId);
        return area == null ? error(FAIL, "no such area") : answer.answer(area);
    }

    private interface MccAnswer {
        Object answer(Map<String, Object> area, String mcc);
    }

    private Object withMcc(BackendServer.Call call, MccAnswer answer) {
        String mcc = call.param("mcc");
        if (mcc == null) {
            return error(PARAMS_NULL, "mcc is missing");
        }
        Map<String, Object> area = areaByMcc(mcc);
        return area == null ? error(FAIL, "no area for this mcc") : answer.answer(area, mcc);
    }

    /** The products of the area that work on the network's country (by their mcc). */
    private Object available(Map<String, Object> area, String mcc) {
        List<Object> products = new ArrayList<>();
        for (Map<String, Object> group : list(area, "productGroup")) {
            for (Map<String, Object> product : list(group, "products")) {
                if (((List<?>) product.get("mcc")).contains(mcc)) {
                    products.add(pick(product, "productId", "productName"));
                }
            }
        }
        return ok("data", products);
    }

    /** The area's first package, as the recommendation page shows it. */
    private Object recommended(Map<String, Object> area, String mcc) {
        Map<String, Object> group = list(area, "productGroup").get(0);
        Map<String, Object> product = list(group, "products").get(0);
        Map<String, Object> shown = pick(product, "productId", "productName", "operatorType", "priceList");
        shown.put("title", group.get("superProductName"));
        shown.put("description", group.get("productDescription"));
        shown.put("productType", group.get("productType"));
        shown.put("priceDesc", group.get("presentPrice"));
        shown.put("areaName", area.get("areaName"));
        return ok("data", shown);
    }

    /** An area's page: its description and its product groups with their products and prices. */
    private Map<String, Object> detail(Map<String, Object> area) {
        return ok("data", page(area, list(area, "productGroup")));
    }

    /** The page of the area that sells a product, with only the product's group on it. */
    private Object productById(BackendServer.Call call) {
        String productId = call.param("productId");
        if (productId == null) {
            return error(PARAMS_NULL, "productId is missing");
        }
        for (Map<String, Object> area : list("areas")) {
            for (Map<String, Object> group : list(area, "productGroup")) {
                for (Map<String, Object> product : list(group, "products")) {
                    if (productId.equals(number(product.get("productId")))) {
                        return ok("data", page(area, List.of(group)));
                    }
                }
            }
        }
        return error(FAIL, "no such product");
    }

    private static Map<String, Object> page(Map<String, Object> area, List<Map<String, Object>> groups) {
        Map<String, Object> page = pick(area, "areaId", "areaName", "areaDescription", "summaryDayDesc", "bannerUrl",
                "onlineService", "isVerify");
        page.put("productGroup", groups);
        return page;
    }

    private Map<String, Object> area(String areaId) {
        for (Map<String, Object> area : list("areas")) {
            if (areaId.equals(area.get("areaId"))) {
                return area;
            }
        }
        return null;
    }

    private Map<String, Object> areaByMcc(String mcc) {
        for (Map<String, Object> area : list("areas")) {
            if (mcc != null && ((List<?>) area.get("mcc")).contains(mcc)) {
                return area;
            }
        }
        return null;
    }

    private static String areaLink(Map<String, Object> area) {
        return "{\"target\":\"internal\",\"intent\":\"productid://purchase?areaId=" + area.get("areaId") + "\"}";
    }

    private List<Map<String, Object>> list(String name) {
        return list(data, name);
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> list(Map<String, Object> from, String name) {
        return (List<Map<String, Object>>) from.get(name);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> map(Object value) {
        return (Map<String, Object>) value;
    }

    /** A whole number read from the data file (Gson reads numbers as doubles) as the app writes it. */
    private static String number(Object value) {
        return String.valueOf(((Number) value).longValue());
    }

    private static Map<String, Object> pick(Map<String, Object> from, String... names) {
        Map<String, Object> picked = new LinkedHashMap<>();
        for (String name : names) {
            picked.put(name, from.get(name));
        }
        return picked;
    }

    private static Map<String, Object> ok(String name, Object value) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("errCode", OK);
        if (name != null) {
            answer.put(name, value);
        }
        return answer;
    }

    private static Map<String, Object> error(int code, String message) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("errCode", code);
        answer.put("errMsg", message);
        return answer;
    }
}
