/*
 * Holds one app-specific permission name string as a constant.
 */
package com.wc.wzl;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE="com.wc.wzl.permission.JPUSH_MESSAGE";
  }
}
