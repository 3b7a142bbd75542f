package com.garlano.magmanager.purchases;

public class InAppLayerException extends Exception {

	private static final long serialVersionUID = 1L;
}
