/*
 * Turns player input (touches, accelerometer tilt and a two-pad joystick) into a target scroll
 * speed and weapon throws, and each frame eases the current scroll speed toward that target. Input
 * handlers write Globals.tarScrollSpeed or Globals.tarScrollSpeedTouch. update() reads them, steps
 * Globals.curScrollSpeed, moves the panning layer and the first boat, and adds to the distance
 * meters. Touches in the water band call throwWeapon, and joystick pad 1 calls startWeapon on the
 * boat's red actor directly. onEnter registers the joystick delegate, and onExit removes both
 * input delegates and turns off the accelerometer.
 */
package com.hg.dynamitefishing.scenes;

import android.hardware.Sensor;
import android.view.MotionEvent;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.UI.UIAcceleration;
import com.hg.android.chipmunk.cpSpace;
import com.hg.android.cocos2d.CCDirector;
import com.hg.android.cocos2d.CCLayer;
import com.hg.android.cocos2d.CCTouchDispatcher;
import com.hg.android.cocos2d.platforms.android.CCSonyJoystickDelegate;
import com.hg.android.cocos2d.platforms.android.CCSonyJoystickDispatcher;
import com.hg.android.cocos2d.support.CGPointExtension;
import com.hg.android.cocos2d.support.UITouch;
import com.hg.dynamitefishing.Achievements;
import com.hg.dynamitefishing.Globals;
import com.hg.dynamitefishing.actors.Bird;
import com.hg.dynamitefishing.weapons.AirWeapon;

public class GameLayer
	extends CCLayer
	implements CCSonyJoystickDelegate
{
	cpSpace space;
	
	/**
	 * While true, speed changes step by the boat's fastTurning instead of its acceleration. A
	 * touch in a steering zone sets it. Releasing that pointer clears it, and so does a speed that
	 * falls within one step of zero.
	 */
	public static boolean revertSpeed;

	
	boolean mMotionEventHasGetSource;
	
	/**
	 * Only this pointer's release clears the touch speed, so lifting a finger that threw or shot
	 * does not stop the boat.
	 */
	int boatMovePointerID = 0;
	
	/**
	 * Pad 1 sets these on press and reads them on release, giving the throw's distance and hold
	 * time.
	 */
	public CGGeometry.CGPoint startThrowPoint = CGPointExtension.ccp(0, 0);
	public float startThrowTime = 0;

	float targetRadius;

	@Override
	public void init()
	{
		super.init();
		
		mMotionEventHasGetSource = false;
		try
		{
			mMotionEventHasGetSource = true;
		}
		catch ( Exception e )
		{
			mMotionEventHasGetSource = false;
		}
		
		revertSpeed = false;
		
		targetRadius = 30;
		// Both distance meters restart at zero for a new layer.
		Globals.curBoatMeter = 0;
		Globals.curBoatMeterOneWay = 0;
		
		if (this != null)
		{
			// The scheduler calls update(dt) every frame from here on.
			schedule("update");
			setIsTouchEnabled(true);
			setIsAccelerometerEnabled(Globals.hasAccelerometer);
		}
	}
	
	@Override
	public void update(float dt)
	{
		// While paused or while a box is shown, the speeds stay frozen and nothing moves.
		if(!Globals.isIngamePause && !Globals.gameScene.isBoxShown)
		{
			// Without an accelerometer, touch is the only source, so a zero touch speed stops the
			// boat. With one, a nonzero touch overrides tilt, and a zero touch leaves tilt in
			// control.
			if(!Globals.hasAccelerometer)
				Globals.tarScrollSpeed = Globals.tarScrollSpeedTouch;
			
			if(Globals.tarScrollSpeedTouch != 0)
				Globals.tarScrollSpeed = Globals.tarScrollSpeedTouch;
			
			if(Globals.tarScrollSpeed != Globals.lastTarScrollSpeed)
			{
				// Facing is synced only once the current speed already has the target's sign. A
				// reversal waits until the speed crosses zero, and lastTarScrollSpeed makes the
				// sync happen once per target change.
				if((Globals.tarScrollSpeed > 0 && Globals.curScrollSpeed > 0) || 
						(Globals.tarScrollSpeed < 0 && Globals.curScrollSpeed < 0))
				{
					Globals.boats.get(0).red.setScaleX(Globals.boats.get(0).scaleX());
					
					Globals.lastTarScrollSpeed = Globals.tarScrollSpeed;
				}
			}
			
			// A 0.1 dead band ends stepping: with target 5 and current 4.95 the gap is 0.05, so no
			// step is taken. A step can overshoot the target by up to one step size.
			if(Globals.tarScrollSpeed != Globals.curScrollSpeed && 
					!(Math.abs(Globals.tarScrollSpeed - Globals.curScrollSpeed) < 0.1f))
			{
				if(Globals.tarScrollSpeed > Globals.curScrollSpeed)
				{
					Globals.curScrollSpeed += revertSpeed ? Globals.boats.get(0).fastTurning : Globals.boats.get(0).acceleration;
					
					// Crossing into the opposite sign resets the one-way meter and the ACH_ONEWAY
					// data. For example, with direction -1, a step from -0.5 to +0.5 sets
					// direction to 1 and resets both.
					if(Globals.direction == 0)
					{
						Globals.direction = 1;
					}
					else if(Globals.direction != 1 && Globals.curScrollSpeed > 0)
					{
						Globals.direction = 1;
						Globals.curBoatMeterOneWay = 0;
						Achievements.sharedInstance().setDataFor(Achievements.ACH_ONEWAY, 0);
					}
				}
				else if(Globals.tarScrollSpeed < Globals.curScrollSpeed)
				{
					Globals.curScrollSpeed -= revertSpeed ? Globals.boats.get(0).fastTurning : Globals.boats.get(0).acceleration;
									
					if(Globals.direction == 0)
					{
						Globals.direction = -1;
					}
					else if(Globals.direction != -1 && Globals.curScrollSpeed < 0)
					{
						Globals.direction = -1;
						Globals.curBoatMeterOneWay = 0;
						Achievements.sharedInstance().setDataFor(Achievements.ACH_ONEWAY, 0);
					}
				}
			}
			
			// A speed strictly inside (-step, step) counts as stopped. With acceleration 0.5, a
			// speed of 0.3 moves nothing and clears revertSpeed, so the next change uses the
			// normal step.
			if(Globals.curScrollSpeed > (revertSpeed ? -Globals.boats.get(0).fastTurning : -Globals.boats.get(0).acceleration) && 
					Globals.curScrollSpeed < (revertSpeed ? Globals.boats.get(0).fastTurning : Globals.boats.get(0).acceleration))
			{
				revertSpeed = false;
			}
			else
			{
				// Layer and boat move by the same amount per frame, not scaled by dt.
				Globals.gameScene.panningLayer.movePositionX(Globals.curScrollSpeed);
				Globals.boats.get(0).movePositionX(Globals.curScrollSpeed);
				
				//Tutorial
				if(Globals.tutorialLevel && Globals.gameScene.tutState == 0)
				{
					// In tutorial state 0, reaching speed 4 in either direction solves that
					// direction's task.
					if(Globals.curScrollSpeed >= 4)
					{
						Globals.gameScene.tutorialArrow.setVisible(false);
						Globals.gameScene.tutSolved1 = true;
					}
					else if(Globals.curScrollSpeed <= -4)
					{
						Globals.gameScene.tutSolved2 = true;
						Globals.gameScene.tutorialArrow2.setVisible(false);
					}
				}
				
				// Each meter grows by |speed|/1000 per frame, so speed 6 held for 100 frames adds
				// 0.6.
				Globals.curBoatMeter += ((Globals.curScrollSpeed < 0) ? (Globals.curScrollSpeed * -1) : Globals.curScrollSpeed) / 1000.0f;
				Globals.curBoatMeterOneWay += ((Globals.curScrollSpeed < 0) ? (Globals.curScrollSpeed * -1) : Globals.curScrollSpeed) / 1000.0f;
				
			}
		}
	}
	
	/** registers as targeted touch delegate without swallowing touches
	 * 
	 */
	@Override
	public void registerWithTouchDispatcher()
	{
		CCTouchDispatcher.sharedDispatcher().addTargetedDelegate(this, 1, false);
	}
	
	@Override
	public void accelerometer(Sensor sensor, UIAcceleration acceleration)
	{		
		float accelX = acceleration.x;
		
		// The tilt threshold is 0.5 + |sensibility-100|*0.01. At sensibility 80 the threshold is
		// 0.7 and sen is 8, so accelX 0.8 gives a target of -(force+8). Tilt inside the band gives
		// a target of 0.
		int sen = (int) (Globals.acclSensibility / 10);
		
		if(accelX >= (0.5f + Math.abs(Globals.acclSensibility-100)*0.01f))
		{
			Globals.tarScrollSpeed = -Globals.boats.get(0).force - sen;
		}
		else if(accelX <= -(0.5f + Math.abs(Globals.acclSensibility-100)*0.01f) )
		{
			Globals.tarScrollSpeed = Globals.boats.get(0).force + sen;
		}
		else
		{
			Globals.tarScrollSpeed = 0;
		}
				
	}

	@Override
	public boolean ccTouchBegan(UITouch e)
	{
		if(!Globals.isIngamePause && !Globals.endLevel && !Globals.gameScene.isBoxShown)
		{
			CGGeometry.CGPoint location = e.locationInView();
			location = CCDirector.sharedDirector().convertToGL(location);
			float tX = location.x;
			float tY = location.y;
			boolean throwAtSky = true;
			
			// The left half of the band between mapWaterHeight and getScreenH2()+mapWaterHeight/5
			// steers at +force, and the right half steers at -force. Touches below mapWaterHeight
			// throw.
			if(tX > 0 && tX < Globals.getScreenW2() && tY > Globals.mapWaterHeight && tY < Globals.getScreenH2() + (Globals.mapWaterHeight / 5))
			{
				Globals.tarScrollSpeedTouch = Globals.boats.get(0).force;
				boatMovePointerID = e.getPointerID();
				revertSpeed = true;
				Globals.boats.get(0).red.setScaleX(1);
			}
			else if(tX >= Globals.getScreenW2() && tX < Globals.getScreenW() && tY > Globals.mapWaterHeight && tY < Globals.getScreenH2() + (Globals.mapWaterHeight / 5))
			{
				Globals.tarScrollSpeedTouch = -Globals.boats.get(0).force;
				boatMovePointerID = e.getPointerID();
				revertSpeed = true;
				Globals.boats.get(0).red.setScaleX(-1);
			}
			else if(tY < Globals.mapWaterHeight)
			{
				throwWeapon(location);
				throwAtSky = false;
			}	
						
			//Schussnahekill
			if(throwAtSky)
			{
				// Screen x becomes map x by removing the pan offset, and negative values wrap.
				// With x 100 and pan 300 the result is -200, which becomes mapWidth-200.
				location.x -= Globals.gameScene.panningLayer.position.x;
				if(location.x < 0)
					location.x = Globals.mapWidth + location.x;
				
				// Every bird within 30 units is shot at, so one touch can fire at several birds.
				for(Bird bi : Globals.birds)
						{
							float dist = CGPointExtension.ccpDistance(bi.position, location) ;
							
							dist = dist < 0 ? dist * -1 : dist;
							if(dist <= 30)
							{

								if(tX >= Globals.getScreenW2())
									Globals.boats.get(0).red.setScaleX(-1);
								else
									Globals.boats.get(0).red.setScaleX(1);
								 
								Globals.boats.get(0).red.shootAtBird(location);
							}
						}
			}

			// Returning true claims the touch so ccTouchEnded reaches this layer. Touches refused
			// during a pause, a level end or a shown box produce no end event here.
			return true;
		}
		return false;
	}
	
	public void throwWeapon(CGGeometry.CGPoint location)
	{
		// The distance is measured from (getScreenW2(), getScreenH2()/2), capped at 200 and then
		// halved, so it spans 0 to 100. A tap 150 units away gives 75.
		float dist = Math.min(200, CGPointExtension.ccpDistance(CGPointExtension.ccp(Globals.getScreenW2(), Globals.getScreenH2() / 2), location));
		dist /= 2;
		float time = Globals.gameScene.gameTime - 0.1f;
		Globals.boats.get(0).red.setScaleX(Globals.getScreenW2() < location.x ? -1 : 1);
		
		if(Globals.boats.get(0).red.curWeapon.isInHand)
			Globals.boats.get(0).red.curWeapon.setFlipX(Globals.getScreenW2() < location.x);
		// hitSign is 1 when red's scaleX is the opposite of the boat's facing sign (1 against a
		// boat scaleX of -1, otherwise -1), and -1 when they match.
		float hitSign = Globals.boats.get(0).red.scaleX() == (Globals.boats.get(0).scaleX() == -1 ? 1 : -1) ? 1 : -1;
		
		// Clearing canStart first means further taps start nothing while it stays false. An
		// AirWeapon is never started from here.
		if(Globals.boats.get(0).red.canStart && !(Globals.boats.get(0).red.curWeapon instanceof AirWeapon))
		{
			Globals.boats.get(0).red.canStart = false;
			Globals.boats.get(0).red.startWeapon(location, dist, time, hitSign);
		}
		
		// This is set whether or not a throw started.
		Globals.boats.get(0).timeWithoutTouch = 0.1f;
	}
	
	@Override
	public void ccTouchEnded(UITouch e)
	{
			// Releasing any other pointer leaves the steering untouched.
			if(boatMovePointerID == e.getPointerID())
			{
					Globals.tarScrollSpeedTouch = 0;
				
				revertSpeed = false;
			}
			super.ccTouchEnded(e);
	}
	
	@Override
	public void ccTouchMoved(UITouch e)
	{
		super.ccTouchMoved(e);
	}
	
	@Override
	public void ccTouchCancelled(UITouch e)
	{
		super.ccTouchCancelled(e);
	}

	@Override
	public boolean ccJoystickDown(CCSonyJoystickDispatcher.PointerData data)
	{
		handleJoystick(data.padID, data);
		return true;
	}

	@Override
	public void ccJoystickMoved(CCSonyJoystickDispatcher.PointerData data)
	{
		handleJoystick(data.padID, data);
		
	}

	@Override
	public void ccJoystickUp(CCSonyJoystickDispatcher.PointerData data)
	{
		handleJoystick(data.padID, data);
	}
	
	
	public void handleJoystick(int id, CCSonyJoystickDispatcher.PointerData data)
	{
		// Pad 0 steers the boat. Pad 1 throws, using its touchX on an assumed 0 to 256 scale.
		switch ( id )
		{
			// left pad steers the boat
			case 0:
				switch( data.action)
				{
					case MotionEvent.ACTION_MOVE:
						// touchX above 127 is the right half, which gives a negative speed,
						// matching a right-side screen touch. Every action other than move, press
						// included, stops the boat.
						if(data.touchX > 127)
						{
							Globals.tarScrollSpeedTouch = -Globals.boats.get(0).force;
						}
						else
						{
							Globals.tarScrollSpeedTouch = Globals.boats.get(0).force;
						}
						break;
					
					default:
						Globals.tarScrollSpeedTouch = 0;
						break;
				}
			break;
			
			// right pad throws the weapon
			case 1:
			{	
				switch( data.action)
				{
					case MotionEvent.ACTION_DOWN:
					{
						Globals.boats.get(0).timeWithoutTouch = 0.1f;
						
						startThrowTime = Globals.gameScene.gameTime;
						// A press records the screen centre and the current time as the throw
						// origin.
						startThrowPoint = CGPointExtension.ccp(Globals.getScreenW2(), Globals.getScreenH2());
					}
					break;
				
			
					case MotionEvent.ACTION_MOVE:break;
					
					case MotionEvent.ACTION_UP:
					{
						
						// Release maps touchX onto the screen width at mid-height, so touchX 192
						// on a 480-wide screen gives x 360. Unlike a touch throw, the distance is
						// capped at 200 without halving, and the time is the hold duration.
						CGGeometry.CGPoint location = CGPointExtension.ccp(Globals.getScreenW() * (data.touchX / 256f), Globals.getScreenH2());
						
						float dist = Math.min(200, CGPointExtension.ccpDistance(startThrowPoint, location));
						float time = Globals.gameScene.gameTime - startThrowTime;
						Globals.boats.get(0).red.setScaleX(startThrowPoint.x < location.x ? -1 : 1);
						if(Globals.boats.get(0).red.curWeapon.isInHand)
							Globals.boats.get(0).red.curWeapon.setFlipX(startThrowPoint.x < location.x);	
						float hitSign = Globals.boats.get(0).red.scaleX() == (Globals.boats.get(0).scaleX() == -1 ? 1 : -1) ? 1 : -1;
						
						
						if(Globals.boats.get(0).red.canStart && !(Globals.boats.get(0).red.curWeapon instanceof AirWeapon))
						{
							Globals.boats.get(0).red.startWeapon(location, dist, time, hitSign);
							Globals.boats.get(0).red.canStart = false;
						}
						
						Globals.boats.get(0).timeWithoutTouch = 0.1f;
					} break;
				}
			}
			break;
		}
		
	}


	
	@Override
	public void onEnter()
	{
		super.onEnter();

		// The joystick delegate registers with priority 50 and swallows its events.
		CCSonyJoystickDispatcher.sharedDispatcher().addDelegate( this, 50, true );
	}
	
	@Override
	public void onExit()
	{
		// All input sources are detached before super.onExit, so the layer gets no more input
		// after it leaves.
		CCTouchDispatcher.sharedDispatcher().removeDelegate(this);
		CCSonyJoystickDispatcher.sharedDispatcher().removeDelegate(this);
		setIsAccelerometerEnabled(false);
		super.onExit();
	}
}
