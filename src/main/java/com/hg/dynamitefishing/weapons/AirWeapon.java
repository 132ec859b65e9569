/*
 * A throw weapon that only passes its type on to ThrowWeapon.
 */
package com.hg.dynamitefishing.weapons;

public class AirWeapon extends ThrowWeapon {

	public AirWeapon(int theType) {
		super(theType);
	}
}
