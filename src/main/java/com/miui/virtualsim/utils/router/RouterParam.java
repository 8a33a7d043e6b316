package com.miui.virtualsim.utils.router;

/**
 * The parameters of one route request, handed to the route matchers (IMatch). Nothing builds or
 * reads one yet, so it carries no fields.
 */
public class RouterParam {
}
