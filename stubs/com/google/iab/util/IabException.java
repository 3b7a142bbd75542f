/*
 * Has no IabResult, unlike the billing sample's class.
 */
package com.google.iab.util;

/**
 * Stand-in for Google Play billing's IabException, thrown when an inventory query fails.
 */
public class IabException extends Exception {

    private static final long serialVersionUID = 1L;
}
