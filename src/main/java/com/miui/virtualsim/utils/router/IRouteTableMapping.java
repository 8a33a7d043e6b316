/*
 * Callback handed a route map of string keys to Activity classes, which it can edit in place.
 */
package com.miui.virtualsim.utils.router;

import android.app.Activity;

import java.util.Map;

public interface IRouteTableMapping {

    public void operaRouterTable(Map<String, Class<? extends Activity>> table);
}
