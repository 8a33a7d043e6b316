package com.miui.common.network;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import kotlin.Metadata;
import kotlin.annotation.AnnotationRetention;

@Metadata(
    k = 1,
    mv = {1, 1, 16},
    bv = {1, 0, 3},
    d1 = {"\0\u0014\n\u0002\u0018\u0002\n\u0002\u0010\0\n\u0002\b\u0002\n\u0002\u0010\b\n\u0002\b\u0003\b\u00c6\u0002\u0018\u00002\u00020\u0001:\u0001\u0006B\u0007\b\u0002\u00a2\u0006\u0002\u0010\u0002R\u000e\u0010\u0003\u001a\u00020\u0004X\u0086T\u00a2\u0006\u0002\n\0R\u000e\u0010\u0005\u001a\u00020\u0004X\u0086T\u00a2\u0006\u0002\n\0\u00a8\u0006\u0007"},
    d2 = {"Lcom/miui/common/network/HttpType;", "", "()V", "GET", "", "POST", "Type", "VirtualSim_release"}
)
public final class HttpType {
   public static final int GET = 1;
   public static final int POST = 2;
   public static final HttpType INSTANCE = new HttpType();

   private HttpType() {
   }

   @Retention(RetentionPolicy.SOURCE)
   @kotlin.annotation.Retention(
      AnnotationRetention.SOURCE
   )
   @Metadata(
      k = 1,
      mv = {1, 1, 16},
      bv = {1, 0, 3},
      d1 = {"\0\n\n\u0002\u0018\u0002\n\u0002\u0010\u001b\n\0\b\u0087\u0002\u0018\u00002\u00020\u0001B\0\u00a8\u0006\u0002"},
      d2 = {"Lcom/miui/common/network/HttpType$Type;", "", "VirtualSim_release"}
   )
   public @interface Type {
   }
}
