/*
 * Item states; ItemBase starts each item at UNKNOWN.
 */
package com.cydalin.newpowerselfie.phototaker.share.model;

public enum ItemStatus {
	UNKNOWN, OK, ERROR
}
