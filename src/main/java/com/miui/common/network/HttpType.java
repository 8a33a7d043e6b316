/*
 * Integer codes for HTTP request methods, GET as 1 and POST as 2, with one shared instance.
 */
package com.miui.common.network;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public final class HttpType {
   public static final int GET = 1;
   public static final int POST = 2;
   public static final HttpType INSTANCE = new HttpType();

   private HttpType() {
   }

   @Retention(RetentionPolicy.SOURCE)
   public @interface Type {
   }
}
