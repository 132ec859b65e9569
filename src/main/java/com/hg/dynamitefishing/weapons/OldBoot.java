/*
 * Stuns non-immune fish within the dropped weapon's radius, keeps each successful stun in the
 * shared fishes list and counts non-leaders toward mission progress. explode unstuns them all,
 * clears the list and fades the weapon out.
 */
package com.hg.dynamitefishing.weapons;

import com.hg.dynamitefishing.MissionConfig;
import com.hg.dynamitefishing.actors.Fish;

public class OldBoot extends DropWeapon {
	public OldBoot(int aType) {
		super(aType);
	}
	@Override
	public void explode() {	
		if (!exploded) {
			exploded = true;
					
			for (Fish fish : fishes) {
				fish.stun(false);
			}
			fishes.clear();
			fadeOutAndRemove();
		}
	}
	@Override
	public int radiusCollissionWith(Fish aFish) {
		if (!fishes.contains(aFish) && !aFish.isImmunity(type)) {
			if (aFish.stun(true)) {
				fishes.add(aFish);
				if (!aFish.isLeader()) {
					MissionConfig.sharedInstance().updateMissionProgress(aFish, this);
				}
			}
		}
		return 0;
	}

}
