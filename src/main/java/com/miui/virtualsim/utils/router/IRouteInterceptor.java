/*
 * Declares one no-argument boolean check, interceptor, for implementers to supply.
 */
package com.miui.virtualsim.utils.router;

public interface IRouteInterceptor {

    boolean interceptor();
}
