/*
 * Declares one method, mathch, that maps a RouterParam to an int.
 */
package com.miui.virtualsim.utils.router;

public interface IMatch {

    int mathch(RouterParam param);
}
