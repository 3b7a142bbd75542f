package com.garlano.agcrossselling2.action;

/**
 * Opens the URLs of the server's actions; the stand-in server sends none.
 */
public class AGCrossSelling2URLProcessorImp {
}
