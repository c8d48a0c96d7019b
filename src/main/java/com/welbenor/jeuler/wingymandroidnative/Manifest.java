/*
 * Holds one permission name string for the app package.
 */
package com.welbenor.jeuler.wingymandroidnative;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "com.welbenor.wingym.permission.C2D_MESSAGE";
  }
}
