/*
 * Holds a weather type and the level type where it occurs. The constructor picks a random level
 * whose locked value does not exceed Globals.curProgress and redraws until one qualifies, so at
 * least one level must be unlocked.
 */
package com.hg.dynamitefishing;

public class Weather {
	public static final int W_SUNSHINE 		= 0;
	public static final int W_RAINY_STORM 	= 1;
	public static final int W_THUNDERSTORM  = 2;
	
	int type;
	int location;
	
	public int getLocation() {
		return location;
	}

	public void setLocation(int location) {
		this.location = location;
	}

	public Weather(int type) {
		this.type = type;
		setRandomLocation();
		
	}
	
	public void setRandomLocation(){
		 
		Level tLevel = LevelConfig.sharedInstance().getAllLevels().get(Globals.rand.nextInt(LevelConfig.sharedInstance().getTypesCount()));
		while(tLevel.locked > Globals.curProgress){
			tLevel = LevelConfig.sharedInstance().getAllLevels().get(Globals.rand.nextInt(LevelConfig.sharedInstance().getTypesCount()));
		}
		location = tLevel.type;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	
	
}
