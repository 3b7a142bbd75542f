/*
 * Holds the app's cloud-to-device messaging permission name as a constant.
 */
package com.garlano.magmanager.library;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "com.multitema.google.openline.permission.C2D_MESSAGE";
  }
}
