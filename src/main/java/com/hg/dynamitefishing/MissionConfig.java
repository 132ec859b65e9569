/*
 * Loads mission definitions from a raw resource once, copies them into Mission objects, and
 * advances missions when the game reports a kill, a pickup or a weapon use. The singleton parses
 * the "missions" array on first access, and its first dictionary maps each mission type, as a
 * string key, to that mission's properties. updateMissionProgress walks Globals.curMissions and
 * skips finished missions and those set in another level. For the rest it counts matching prey
 * toward the target and spawns the target once a warm-up count is reached. When a mission
 * completes, it shows a popup and records an analytics event.
 */
package com.hg.dynamitefishing;

import android.content.Context;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.CoreGraphics.ResHandler;
import com.hg.android.CoreTypes.NSDictionary;
import com.hg.dynamitefishing.actors.Actor;
import com.hg.dynamitefishing.actors.Bird;
import com.hg.dynamitefishing.actors.Collectable;
import com.hg.dynamitefishing.actors.Fish;
import com.hg.dynamitefishing.actors.FishConfig;
import com.hg.dynamitefishing.actors.Treasure;
import com.hg.dynamitefishing.weapons.Weapon;
import com.welrivel.ido155.dynamitefishing.R;

import java.util.ArrayList;

public class MissionConfig {
	public static final float missionFinishedTime = 4.0f;
	private static  MissionConfig sharedInstance = null;
	public 			ArrayList<NSDictionary> 		buffDefs;
	 
	
	/**
	 * Synchronized lazy creation; init needs ResHandler's context to be set before the first call.
	 */
	public static synchronized MissionConfig sharedInstance(){
		if (sharedInstance == null) {
			
			sharedInstance = new MissionConfig();
			sharedInstance.init();
			
		}
	
		return sharedInstance;
	}
	
	/**
	 * Counts the keys of the first dictionary, one per mission type; getAllMissions builds types 0
	 * through count-1 from it.
	 */
	public int geTypesCount(){
		
			return buffDefs.get(0).getKeys().size();
	
	}
	
	public void init(){
		Context c = ResHandler.getContext();
		buffDefs = new ArrayList<NSDictionary>();
		
		// Replaces the empty list made above with the parsed array; only element 0 is read
		// elsewhere.
		buffDefs  		= ((ArrayList<NSDictionary>) NSDictionary.dictionaryWithContentsOfFile(c, R.raw.mission_data).objectForKey("missions")); 
	}
	
	public void setPropertiesFor(Mission m){
		// Looks a mission up by the decimal string of its type, e.g. type 3 reads key "3".
		NSDictionary mDict = (NSDictionary)buffDefs.get(0).objectForKey(""+m.type);
		m.curObjectAmountValue = 0;
		m.curObjectTypeCondition = 0;
		m.name  				= ResHandler.getString(mDict.getStringValue("name"));
		m.description 			= ResHandler.getString(mDict.getStringValue("description"));
		try {
			// description2 holds a location number; a value that is missing or not numeric ends up
			// as an empty string.
			m.description2 			    = getLocationName(Integer.parseInt(mDict.getStringValue("description2")));
		}catch (Exception e) {
			m.description2	= "";
		}
		
		// Read as a float and truncated, so 2.9 becomes 2.
		m.locked 						=(int)mDict.getFloatValue("locked");
		m.objectTypeCondition 				=mDict.getIntValue("objectTypeCondition");
		m.objectType 					=mDict.getIntValue("objectType");
		m.objectID 					=mDict.getIntValue("objectID");
		m.objectAmountValue 			=mDict.getIntValue("amountValue");
		m.objectImage 				=(String)mDict.getStringValue("image");
		m.objectLocation = mDict.getIntValue("location");
		m.finished 					= false;
		

	}
	
	public String getLocationName(int loc){
		String locName = "";
		// Location numbers 0 to 5 map to map-name strings; any other number gives an empty string.
		switch (loc) {
		case 0:
			locName = ResHandler.getString(R.string.T_MAP_RIVER_01);
			break;
		case 1:
			locName = ResHandler.getString(R.string.T_MAP_LAKE_01);
			break;
		case 2:
			locName = ResHandler.getString(R.string.T_MAP_RIVER_02);
			break;
		case 3:
			locName = ResHandler.getString(R.string.T_MAP_SEA_02);
			break;
		case 4:
			locName = ResHandler.getString(R.string.T_MAP_SEA_01);
			break;
		case 5:
			locName = ResHandler.getString(R.string.T_MAP_LAKE_02);
			break;
		}
		return locName;
	}
	
	ArrayList<Mission> missions = null;
	/**
	 * Built once and cached. Each Mission gets its properties from its constructor and again here,
	 * and later calls return the same objects with their progress kept.
	 */
	public ArrayList<Mission> getAllMissions(){
		if (missions == null){
			missions = new ArrayList<Mission>();
			for (int i = 0; i < geTypesCount(); i++) {
				Mission m = new Mission(i);
				MissionConfig.sharedInstance().setPropertiesFor(m);
				missions.add(m);
			}
		}
		return missions;
	}
	
	
	public void updateMissionProgress(Actor prey, Weapon w){
		
		
		for (Mission m : Globals.curMissions) {
			
			// Skips finished missions and those whose location differs from the current level's
			// type. As a result, the tracking event below fires only on the call that finishes a
			// mission.
			if( !(m.finished == true) && (m.objectLocation == Globals.curLevel.type)){
			
			switch (m.objectType) {
			case Mission.M_KILL_BIRDS:
				
				if (prey instanceof Bird){
					Bird b = (Bird)prey;
					// The first objectTypeCondition kills of any bird only count up. The target
					// bird spawns on exactly the condition-th kill, for example the third kill
					// when the condition is 3. break leaves only this mission's switch, so later
					// missions in the list are still updated for this prey.
					if(m.objectTypeCondition > 0){
						m.curObjectTypeCondition++;
						if(m.objectTypeCondition > m.curObjectTypeCondition){
							break;
						}else{
							if(m.objectTypeCondition == m.curObjectTypeCondition){
								Bird.spawn(m.objectID);
							}
						}
					}
					
					if( b.birdID == m.objectID){
						m.curObjectAmountValue++;
						if(m.objectAmountValue <= m.curObjectAmountValue){
							Globals.gameScene.showPopup(ResHandler.getString(R.string.T_MISSION_ACCOMPLISHED), m.name, missionFinishedTime);
							m.finished = true;
							
						}
						
						
					}
				}
				break;
			case Mission.M_CATCH_FISH:
			case Mission.M_CATCH_SPECIAL_FISH:
			case Mission.M_KILL_LEADER:	
				if (prey instanceof Fish){
					Fish f = (Fish)prey;
					if(m.objectTypeCondition > 0){   // only missions with a type condition
						m.curObjectTypeCondition++;
						// Until the warm-up count is reached, a kill only advances this counter
						// and does not count toward the target amount.
						if(m.objectTypeCondition > m.curObjectTypeCondition){
							break;
						}else{
							if(m.objectTypeCondition == m.curObjectTypeCondition){
							// condition reached: spawn the mission fish off screen
							Fish fi = FishConfig.sharedInstance().getAllFishes().get(m.objectID);
							CGGeometry.CGPoint pos = Fish.randomDestination(fi);
							CGGeometry.CGPoint boatPos = Globals.boats.get(0).position;
							// Rerolls until the spawn point is out of view: not within
							// getScreenW2() of the boat, and, when the boat is near a map edge,
							// not near either edge. With a W2 of 240, mapWidth 2000 and the boat
							// at 100, a roll at 300 or 1900 is rejected and 1000 is kept.
							while( (pos.x > boatPos.x - Globals.getScreenW2() && pos.x < boatPos.x + Globals.getScreenW2())
									|| ((boatPos.x > Globals.mapWidth - Globals.getScreenW2() || boatPos.x < 0.0f + Globals.getScreenW2()) && (pos.x > Globals.mapWidth - Globals.getScreenW2() || pos.x < 0.0f + Globals.getScreenW2())) ){
								pos = Fish.randomDestination(fi);
								
								
							}
							Fish.spawnAt(pos, fi.fishID);

							}
						}
					}
					
					// An objectID of -1 lets any fish count toward the amount.
					if( f.fishID == m.objectID || m.objectID == -1){
						   m.curObjectAmountValue++;
						   if(m.objectAmountValue <= m.curObjectAmountValue){
							    Globals.gameScene.showPopup(ResHandler.getString(R.string.T_MISSION_ACCOMPLISHED), m.name, missionFinishedTime);
							    m.finished = true;
						   }
						}
					
				}
				break;
			case Mission.M_FIND_TREASURE:
				// Treasure hits only drive the warm-up count and the spawn; progress comes from
				// Collectable pickups whose questID matches objectID.
				if (prey instanceof Treasure){
					Treasure t = (Treasure)prey;
					if(m.objectTypeCondition > 0){   // only missions with a type condition
						m.curObjectTypeCondition++;
						if(m.objectTypeCondition > m.curObjectTypeCondition){
							break;
						}else{
							if(m.objectTypeCondition == m.curObjectTypeCondition){
							// condition reached: spawn the mission treasure
							Treasure.spawn(m.objectID);

							}
						}
					}
				}else if (prey instanceof Collectable){
					Collectable t = (Collectable)prey;
					if(t.questID == m.objectID){
						m.curObjectAmountValue++;
						if(m.objectAmountValue <= m.curObjectAmountValue){
							Globals.gameScene.showPopup(ResHandler.getString(R.string.T_MISSION_ACCOMPLISHED), m.name, missionFinishedTime);
							m.finished = true;
						}
					}
				}
				break;
			case Mission.M_WEAPONTEST:
				// Weapon tests count uses of the matching weapon type whatever the prey is; a null
				// weapon counts nothing.
				if(w != null){
					if(w.type == m.objectID){
						m.curObjectAmountValue++;
						if(m.objectAmountValue <= m.curObjectAmountValue){
							Globals.gameScene.showPopup(ResHandler.getString(R.string.T_MISSION_ACCOMPLISHED), m.name, missionFinishedTime);
							m.finished = true;
						}
					}
				}
				break;
			default:
				break;
			}
			if(m.finished){
				// Mission types of 9 or less are zero-padded, e.g. type 3 gives
				// finishedMissions/03 and type 12 gives finishedMissions/12.
				Main.getInstance().trackEvent("CAT_APPLICATION", "ACTION_MISSIONS", "finishedMissions/"+((m.type <= 9)?"0"+m.type:m.type), 1);
			}
			}
		}
	}

}
