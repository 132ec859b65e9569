/*
 * Holds one mission's definition and progress as public fields. The constructor stores the type,
 * and the MissionConfig singleton fills in the rest from the mission data, with both progress
 * counters at zero and finished set to false.
 */
package com.hg.dynamitefishing;

public class Mission {
	/**
	 * Compared against objectType, not type, to choose the branch in
	 * MissionConfig.updateMissionProgress.
	 */
	public static final int M_CATCH_FISH 	  		= 0;
	public static final int M_CATCH_SPECIAL_FISH  	= 1;
	public static final int M_FIND_TREASURE			= 2;
	public static final int M_WEAPONTEST			= 3;
	public static final int M_KILL_BIRDS			= 4;
	public static final int M_KILL_LEADER			= 5;
	
	
	public String name;
	public String description;
	public String description2;
	
	public int type;
	public int locked;
	public int objectTypeCondition;
	public int objectType;
	public int curObjectAmountValue;
	public int objectAmountValue;
	public int money;
	public int curObjectTypeCondition;
	public String objectImage;
	public int objectID;
	public int objectLocation;
	public boolean finished;
	
	public Mission(int type) {
		this.type 		     = type;
		MissionConfig.sharedInstance().setPropertiesFor(this);
		
	}
	

	
	

}
