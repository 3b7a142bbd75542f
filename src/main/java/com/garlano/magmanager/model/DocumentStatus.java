package com.garlano.magmanager.model;

/**
 * Where an issue's document stands on this device.
 */
public enum DocumentStatus {
	UNAVAILABLE, AVAILABLE, QUEUED, DOWNLOADING, PAUSED, COMPRESSED, UNCOMPRESSING, READY
}
