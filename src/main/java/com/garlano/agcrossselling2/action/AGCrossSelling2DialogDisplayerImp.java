package com.garlano.agcrossselling2.action;

/**
 * Shows the server's cross-selling dialogs; the stand-in server sends none.
 */
public class AGCrossSelling2DialogDisplayerImp {
}
