/*
 * Lists the three screen sides where a banner list can be shown.
 */
package com.garlano.magmanager.model;

public enum BannerPosition {
	Left,
	Right,
	Bottom;
}
