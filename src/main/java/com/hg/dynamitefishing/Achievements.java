/*
 * Tracks progress and completion of 27 achievements in two arrays indexed by the ACH_ constants,
 * through a lazily created singleton. update applies a rule chosen per achievement to the new
 * score (keep the maximum, add to a running total, replace, count Globals flags, or match
 * exactly), compares the result with targetAchScore and marks completion through setIsAchieved. On
 * a first completion it sends an analytics event and loads the achievement sprite sheet into the
 * frame cache. createAchievmentPopup then looks up its icon frame in that cache to build the popup
 * banner.
 */
package com.hg.dynamitefishing;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.CoreGraphics.ResHandler;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCSpriteFrame;
import com.hg.android.cocos2d.CCSpriteFrameCache;
import com.hg.android.cocos2d.CCTextureCache;
import com.hg.android.cocos2d.CCTypes;
import com.hg.dynamitefishing.extra.CCLabel;
import com.welrivel.ido155.dynamitefishing.R;

import java.util.Hashtable;

public class Achievements
{
	static private Achievements sharedInstance;
	
	/**
	 * Set by setIsAchieved on each first completion; resetAll leaves it unchanged.
	 */
	int lastNewAchievementIndex;
	
	/**
	 * The completion flag and progress value for each index are both sized MAX_ACHIEVMENTS, so
	 * every ACH_ constant is a valid index.
	 */
	boolean [] isAchieved = new boolean[MAX_ACHIEVMENTS];
	int [] data = new int[MAX_ACHIEVMENTS];
	
	/**
	 * Target for each achievement, filled in init; update unboxes it with intValue, so every index
	 * handled by update needs an entry.
	 */
	public Hashtable<Integer, Integer> targetAchScore;
	
	/**
	 * Synchronized so that concurrent first calls create and init only one instance.
	 */
	static synchronized public Achievements sharedInstance()
	{
		if(sharedInstance == null)
		{
			sharedInstance = new Achievements();
			sharedInstance.init();
		}
		return sharedInstance;
	}
	
	/**
	 * Indices outside 0..MAX_ACHIEVMENTS-1 throw ArrayIndexOutOfBoundsException, here and in the
	 * other array accessors.
	 */
	public int dataFor(int aIndex)
	{
		return data[aIndex];
	}
	
	public boolean isAchieved(int aIndex)
	{
		return isAchieved[aIndex];
	}
	
	/**
	 * Writes progress directly, without checking the target or the completion flag.
	 */
	public void setDataFor(int aIndex, int aValue)
	{
		data[aIndex] = aValue;
	}

	/**
	 * Clears all progress before filling the targets, so calling init again on the shared instance
	 * wipes saved progress.
	 */
	public void init()
	{
		resetAll();
		
		targetAchScore = new Hashtable<Integer, Integer>();
		targetAchScore.put(ACH_KILLERGAMER, 50);
		targetAchScore.put(ACH_ESPORTS, 5);
		targetAchScore.put(ACH_TREASURE, 100);
		targetAchScore.put(ACH_GLOBE, 10);
		targetAchScore.put(ACH_LOVE, 30);
		targetAchScore.put(ACH_QUEST, 50);
		targetAchScore.put(ACH_FLYING, 25);
		targetAchScore.put(ACH_COUPON, 50);
		targetAchScore.put(ACH_DAILY, 50);
		targetAchScore.put(ACH_REDNECK, 100);
		targetAchScore.put(ACH_MILLIONAIRE, 1000000);
		targetAchScore.put(ACH_KING, 1000);
		targetAchScore.put(ACH_BIRD, 1000);
		targetAchScore.put(ACH_COLUMBUS, 1000);
		targetAchScore.put(ACH_CREATIVE, 100);
		targetAchScore.put(ACH_ANNIHILATION, 500);
		targetAchScore.put(ACH_SHARPSHOOT, 50);
		targetAchScore.put(ACH_BATTLERAGE, 50);
		targetAchScore.put(ACH_CRAP, 250);
		targetAchScore.put(ACH_HELL, 666);
		targetAchScore.put(ACH_HARMLESS, 5);
		targetAchScore.put(ACH_ONEWAY, 100);
		targetAchScore.put(ACH_NATURAL, 2);
		targetAchScore.put(ACH_ACCURACY, 2);
		targetAchScore.put(ACH_GREENPEACE, 5);
		targetAchScore.put(ACH_LONGTIME, 500);
		targetAchScore.put(ACH_DYNAMITE, 20);
		
	}
	
	// return YES if new achievment earned
	public boolean update(int aIndex, int aNewScore)
	{
		// Once an achievement is complete its data stops changing and update reports nothing.
		if(isAchieved[aIndex])
		{
			return false;
		}
		
		boolean isNewAch = false;
		// check if the score earned new achievment
		switch (aIndex)
		{
			case ACH_KILLERGAMER:
			{
				// Keeps only the best score: with data 40, a score of 30 is ignored, while 55
				// replaces it and meets the target of 50.
				if(aNewScore > data[aIndex])
				{
					data[aIndex] = aNewScore;
										
					if(data[aIndex] >= targetAchScore.get(ACH_KILLERGAMER).intValue())
					{
						isNewAch = setIsAchieved(aIndex, true);
					}
				}
			}
			break;
			
			case ACH_ESPORTS:
			{
				// Running-total rule, used by most cases below: e.g. data 3 plus a score of 2
				// reaches the target of 5.
				data[aIndex] += aNewScore;
						
				if(data[aIndex] >= targetAchScore.get(ACH_ESPORTS).intValue())
				{
					isNewAch = setIsAchieved(aIndex, true);
				}
			}
			break;
			
			case ACH_TREASURE:
			{
				data[aIndex] += aNewScore;
				
				if(data[aIndex] >= targetAchScore.get(ACH_TREASURE).intValue())
				{
					isNewAch = setIsAchieved(aIndex, true);
				}
			}
			break;
			
			case ACH_GLOBE:
			{	
				// aNewScore is ignored here. The count is rebuilt from ten flags: one per tutorial
				// flag that is false and one per visited area, so the target of 10 needs all of
				// them.
				data[aIndex] = 0;
				if (!Globals.tutorialBoatShop)
					data[aIndex]++;
				if (!Globals.tutorialHome)
					data[aIndex]++;
				if (!Globals.tutorialRose)
					data[aIndex]++;
				if (!Globals.tutorialWeaponShop)
					data[aIndex]++;
				if (Globals.visitCoast)
					data[aIndex]++;
				if (Globals.visitHorror)
					data[aIndex]++;
				if (Globals.visitMountain)
					data[aIndex]++;
				if (Globals.visitOcean)
					data[aIndex]++;
				if (Globals.visitToxic)
					data[aIndex]++;
				if (Globals.visitRiver)
					data[aIndex]++;
				
				if(data[aIndex] >= targetAchScore.get(ACH_GLOBE).intValue())
				{
					isNewAch = setIsAchieved(aIndex, true);
				}
			}
			break;
			
			case ACH_LOVE:
			{
				data[aIndex] += aNewScore;
							
				if(data[aIndex] >= targetAchScore.get(ACH_LOVE).intValue())
				{
					isNewAch = setIsAchieved(aIndex, true);
				}
			}
			break;
			
			case ACH_QUEST:
			{
				data[aIndex] += aNewScore;
						
				if(data[aIndex] >= targetAchScore.get(ACH_QUEST).intValue())
				{
					isNewAch = setIsAchieved(aIndex, true);
				}
			}
			break;
			
			case ACH_FLYING:
			{
				data[aIndex] += aNewScore;
					
				if(data[aIndex] >= targetAchScore.get(ACH_FLYING).intValue())
				{
					isNewAch = setIsAchieved(aIndex, true);
				}
			}
			break;
			
			case ACH_COUPON:
			{
				data[aIndex] += aNewScore;
							
				if(data[aIndex] >= targetAchScore.get(ACH_COUPON).intValue())
				{
					isNewAch = setIsAchieved(aIndex, true);
				}
			}
			break;
			
			case ACH_DAILY:
			{
				data[aIndex] += aNewScore;
						
				if(data[aIndex] >= targetAchScore.get(ACH_DAILY).intValue())
				{
					isNewAch = setIsAchieved(aIndex, true);
				}
			}
			break;
			
			case ACH_REDNECK:
			{
				data[aIndex] += aNewScore;
						
				if(data[aIndex] >= targetAchScore.get(ACH_REDNECK).intValue())
				{
					isNewAch = setIsAchieved(aIndex, true);
				}
			}
			break;
			
			case ACH_MILLIONAIRE:
			{
				// Replacing rule, also used by BATTLERAGE, LONGTIME and DYNAMITE: only the latest
				// value counts, so progress can go down.
				data[aIndex] = aNewScore;
							
				if(data[aIndex] >= targetAchScore.get(ACH_MILLIONAIRE).intValue())
				{
					isNewAch = setIsAchieved(aIndex, true);
				}
			}
			break;
			
			case ACH_KING:
			{
				data[aIndex] += aNewScore;
										
				if(data[aIndex] >= targetAchScore.get(ACH_KING).intValue())
				{
					isNewAch = setIsAchieved(aIndex, true);
				}
			}
			break;
			
			case ACH_BIRD:
			{
				data[aIndex] += aNewScore;
										
				if(data[aIndex] >= targetAchScore.get(ACH_BIRD).intValue())
				{
					isNewAch = setIsAchieved(aIndex, true);
				}
			}
			break;
			
			case ACH_COLUMBUS:
			{
				data[aIndex] += aNewScore;
						
				if(data[aIndex] >= targetAchScore.get(ACH_COLUMBUS).intValue())
				{
					isNewAch = setIsAchieved(aIndex, true);
				}
			}
			break;
			
			case ACH_CREATIVE:
			{
				data[aIndex] += aNewScore;
							
				if(data[aIndex] >= targetAchScore.get(ACH_CREATIVE).intValue())
				{
					isNewAch = setIsAchieved(aIndex, true);
				}
			}
			break;
				
			case ACH_ANNIHILATION:
			{
				data[aIndex] += aNewScore;
					
				if(data[aIndex] >= targetAchScore.get(ACH_ANNIHILATION).intValue())
				{
					isNewAch = setIsAchieved(aIndex, true);
				}
			}
			break;
			
			case ACH_SHARPSHOOT:
			{
				data[aIndex] += aNewScore;
						
				if(data[aIndex] >= targetAchScore.get(ACH_SHARPSHOOT).intValue())
				{
					isNewAch = setIsAchieved(aIndex, true);
				}
			}
			break;
			
			case ACH_BATTLERAGE:
			{
				data[aIndex] = aNewScore;
							
				if(data[aIndex] >= targetAchScore.get(ACH_BATTLERAGE).intValue())
				{
					isNewAch = setIsAchieved(aIndex, true);
				}
			}
			break;
			
			case ACH_CRAP:
			{
				data[aIndex] += aNewScore;
										
				if(data[aIndex] >= targetAchScore.get(ACH_CRAP).intValue())
				{
					isNewAch = setIsAchieved(aIndex, true);
				}
			}
			break;
			
			case ACH_HELL:
			{
				// Exact match rather than a threshold: 666 completes it, while 667 does not.
				data[aIndex] = aNewScore;
										
				if(data[aIndex] == targetAchScore.get(ACH_HELL).intValue())
				{
					isNewAch = setIsAchieved(aIndex, true);
				}
			}
			break;
			
			case ACH_HARMLESS:
			{
				data[aIndex] += aNewScore;
					
				if(data[aIndex] >= targetAchScore.get(ACH_HARMLESS).intValue())
				{
					isNewAch = setIsAchieved(aIndex, true);
				}
			}
			break;
			
			case ACH_ONEWAY:
			{
				data[aIndex] += aNewScore;
						
				if(data[aIndex] >= targetAchScore.get(ACH_ONEWAY).intValue())
				{
					isNewAch = setIsAchieved(aIndex, true);
				}
			}
			break;
			
			case ACH_NATURAL:
			{
				data[aIndex] += aNewScore;
							
				if(data[aIndex] >= targetAchScore.get(ACH_NATURAL).intValue())
				{
					isNewAch = setIsAchieved(aIndex, true);
				}
			}
			break;
			
			case ACH_ACCURACY:
			{
				data[aIndex] += aNewScore;
					
				if(data[aIndex] >= targetAchScore.get(ACH_ACCURACY).intValue())
				{
					isNewAch = setIsAchieved(aIndex, true);
				}
			}
			break;
			
			case ACH_GREENPEACE:
			{
				data[aIndex] += aNewScore;
						
				if(data[aIndex] >= targetAchScore.get(ACH_GREENPEACE).intValue())
				{
					isNewAch = setIsAchieved(aIndex, true);
				}
			}
			break;
			
			case ACH_LONGTIME:
			{
				data[aIndex] = aNewScore;
						
				if(data[aIndex] >= targetAchScore.get(ACH_LONGTIME).intValue())
				{
					isNewAch = setIsAchieved(aIndex, true);
				}
			}
			break;
			
			case ACH_DYNAMITE:
			{
				data[aIndex] = aNewScore;
										
				if(data[aIndex] >= targetAchScore.get(ACH_DYNAMITE).intValue())
				{
					isNewAch = setIsAchieved(aIndex, true);
				}
			}
			break;
		}
		// if we have new achievement, track it and load the achievement sprites
		if(isNewAch)
		{
			// Runs once per achievement, because update returns early once the achievement is
			// complete.
			Main.getInstance().trackEvent("CAT_APPLICATION",
			"ACTION_ACHIEVEMENTS", "earnedAchivements/"+ aIndex, 1);
			// Gives "images/map/ach.plist", the frame list paired with the ach.png texture; it is
			// added again on every new achievement.
			String filename = "images/map/ach.png".replace(".png", ".plist");
			CCSpriteFrameCache.sharedSpriteFrameCache().addSpriteFramesWithFile(filename, CCTextureCache.sharedTextureCache().addImage("images/map/ach.png"));
			return true;
		}
		return false;
	}

	public boolean setIsAchieved(int aIndex, boolean aValue)
	{
		boolean isNewAch = false;
		
		// false clears both the progress and the flag for that index.
		if(!aValue)
		{
			data[aIndex] = 0;
			isAchieved[aIndex] = aValue;
		}
		
		// If we want to set achievement, check if already achieved.
	    // We dont want multiple achievements for one achievement.
		if(aValue && !isAchieved[aIndex])
		{
			// Only a change from false to true counts as new; the returned flag tells update
			// whether to report it.
			lastNewAchievementIndex = aIndex;
			isNewAch = true;
			isAchieved[aIndex] = aValue;
		}
		
		return isNewAch;
	}

	public void resetAll()
	{
		// lastNewAchievementIndex and targetAchScore are left untouched.
		for(int i=0; i < MAX_ACHIEVMENTS; i++)
		{
			isAchieved[i] = false;
			data[i] = 0;
		}
	}
	
	
	/**
	 * Expects the frames that update loads to be in the sprite frame cache. Sizes achBg to half
	 * the screen width and an eighth of its height, and places its bottom-right corner at the
	 * right screen edge, one height below the bottom. It then adds the icon and the name as
	 * children.
	 */
	static public CCSprite createAchievmentPopup(CCSprite achBg, int aIndex)
	{
		float h = Globals.getScreenH() / 8f;
		achBg.setTextureRect(CGGeometry.CGRectMake(0, 0, Globals.getScreenW() / 2f, h));
		// Blue runs from 93 to 119 across indices 0..26, so the 255 cap is not reached for valid
		// indices.
		achBg.setColor(new CCTypes.ccColor3B(97, 84, Math.min(93+aIndex, 255)));
		achBg.setPosition(Globals.getScreenW(), -h);
		achBg.setAnchorPoint(1, 0);
		
		String frameName = "";
		// Pads to two digits: index 3 gives "ach_03.png" and index 12 gives "ach_12.png".
		if (aIndex >= 10)
		{
			frameName += "ach_" + aIndex + ".png";
		}
		else
		{
			frameName += "ach_0" + aIndex + ".png";
		}
		
		// Display ach image
		CCSpriteFrame spriteFrame = CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName(frameName);
		CCSprite achSprite = CCSprite.spriteWithSpriteFrame(spriteFrame);
		achSprite.setAnchorPoint(0.5f, 0.5f);
		// The icon is centred one icon-width from the left edge and the label starts at two
		// icon-widths; both are vertically centred.
		achSprite.setPosition(achSprite.contentSize().width, h/2f);
		achBg.addChild(achSprite, 1);
		
		// Display ach name
		CCLabel achLbl = CCLabel.labelWithString(ResHandler.getString(R.string.T_ACHIEVEMENT_KILLER_NAME + aIndex*2), Globals.fontTypeHeader, 12, true, CCTypes.ccc3(0, 0, 0));
		// The label text uses the base string id plus 2 per index, so names must lie at every
		// second resource id from T_ACHIEVEMENT_KILLER_NAME; e.g. index 3 reads the base id plus
		// 6.
		achLbl.setAnchorPoint(0, 0.5f);
		achLbl.setPosition(achSprite.contentSize().width*2, h/2f);
		achBg.addChild(achLbl, 2);
		
		return achBg;
	}
	
	
	/**
	 * Indices into data, isAchieved and targetAchScore; they also select the frame name, colour
	 * and string id in createAchievmentPopup.
	 */
	public static final int ACH_KILLERGAMER = 0;
	public static final int ACH_ESPORTS = 1;
	public static final int ACH_TREASURE = 2;
	public static final int ACH_GLOBE = 3;
	public static final int ACH_LOVE = 4;
	public static final int ACH_QUEST = 5;
	public static final int ACH_FLYING = 6;
	public static final int ACH_COUPON = 7;
	public static final int ACH_DAILY = 8;
	public static final int ACH_REDNECK = 9;
	public static final int ACH_MILLIONAIRE = 10;
	public static final int ACH_KING = 11;
	public static final int ACH_BIRD = 12;
	public static final int ACH_COLUMBUS = 13;
	public static final int ACH_CREATIVE = 14;
	public static final int ACH_ANNIHILATION = 15;
	public static final int ACH_SHARPSHOOT = 16;
	public static final int ACH_BATTLERAGE = 17;
	public static final int ACH_CRAP = 18;
	public static final int ACH_HELL = 19;
	public static final int ACH_HARMLESS = 20;
	public static final int ACH_ONEWAY = 21;
	public static final int ACH_NATURAL = 22;
	public static final int ACH_ACCURACY = 23;
	public static final int ACH_GREENPEACE = 24;
	public static final int ACH_LONGTIME = 25;
	public static final int ACH_DYNAMITE = 26;
	
	/**
	 * One more than the highest index, 26.
	 */
	public static final int MAX_ACHIEVMENTS = 27;
}
