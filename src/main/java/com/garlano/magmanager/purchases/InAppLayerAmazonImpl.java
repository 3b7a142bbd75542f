package com.garlano.magmanager.purchases;

/**
 * Stand-in for Amazon's in-app purchasing, whose SDK is not to be had here either: it answers as
 * the Samsung stand-in does, so it never starts, nothing is priced or sold, and every item stays
 * unpaid.
 */
public class InAppLayerAmazonImpl extends InAppLayerSamsungImpl {
}
