/*
 * Owns one HashMap from string keys to Activity classes. Entries come from a mapping callback that
 * is given the live map, or from direct adds. getRouterTable returns that same map, not a copy.
 */
package com.miui.virtualsim.utils.router;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class RouteTableHandle {

    private Map<String, Class<? extends Activity>> routerTable = new HashMap<>();

    public void initRouteTable(IRouteTableMapping iRouteTableMapping) {
        if (routerTable != null) {
            iRouteTableMapping.operaRouterTable(routerTable);
        }
    }

    public void addRouterTable(String key, Class<? extends Activity> target) {
        // A duplicate key replaces the class stored earlier under that key.
        routerTable.put(key, target);
    }

    public Map<String, Class<? extends Activity>> getRouterTable() {
        return this.routerTable;
    }
}
