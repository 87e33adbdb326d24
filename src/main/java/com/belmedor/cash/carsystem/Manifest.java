/*
 * Holds the name of the app's push message permission as a constant.
 */
package com.belmedor.cash.carsystem;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE="com.belmedor.cash.carsystem.permission.JPUSH_MESSAGE";
  }
}
