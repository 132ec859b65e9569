package com.hg.dynamitefishing.hapticlayer;

import android.content.Context;

import com.hg.dynamitefishing.Globals;
import com.hg.dynamitefishing.Main;

/**
 * An object of this class manages the playback of haptic effects on the device. 
 *
 */
public class HapticLayer {

	private static HapticLayer sharedInstance;
	
	private volatile boolean hasDeviceHandle;
	private volatile boolean opening;
	private volatile boolean resumeOnOpen;
	private HapticLayerPlayer currentPlayer;

	private HapticLayer() {
		// Both libraries must be loaded before openDevice, whose background thread calls a native
		// method.
		System.loadLibrary("ImmEmulatorJ");
		System.loadLibrary("hg_haptic");
		openDevice();
	}
	
	/**
	 * Explicitely shuts down the haptic player. 
	 */
	public void close() {
		// Closes the native device and clears the Java-side state, so the next playEffect starts a
		// new open.
		closeDevice();
		currentPlayer = null;
	}
	
	/**
	 * Returns the singleton instance of the haptic player.
	 */
	public static HapticLayer sharedInstance() {
		if (sharedInstance == null) {
			sharedInstance = new HapticLayer();
		}
		return sharedInstance;
	}

	/**
	 * Plays a haptic effect. An effect that is still playing gets interrupted unless it is the same
	 * effect or it has a higher priority than the new one, in which case the new effect is not played.
	 */
	public void playEffect(HapticLayerPlayer player) {
		if (openDevice()) {
			if (Globals.vibrate) {
				
				// An effect counts as playing only while the native side reports its handle
				// active. Equal priority replaces: current 3 and new 3 stops the current one,
				// while current 4 and new 3 drops the new one.
				if (currentPlayer != null && jniIsPlaying(currentPlayer.getEffectHandle())) {
					if(currentPlayer == player) {
						return;
					} else if (currentPlayer.getPriority() > player.getPriority()) {
						return;
					} else {
						jniStop(currentPlayer.getEffectHandle());
						currentPlayer = null;
					}
				}
				
				// The returned handle is stored on the player so stop, pause and resume can
				// address it later.
				int effectHandle = jniPlayEffect(player.getEffectHandle(), player.getPriority(), player.getEffectId());
				player.setEffectHandle(effectHandle);
				currentPlayer = player;
			}
		}
	}

	/**
	 * Stops a haptic effect.
	 */
	public void stop(HapticLayerPlayer player) {
		jniStop(player.getEffectHandle());
		if (player == currentPlayer) {
			currentPlayer = null;
		}
	}
	
	/**
	 * Stops all haptic effects.
	 */
	public void stopAll() {
		if (currentPlayer != null) {
			jniStop(currentPlayer.getEffectHandle());
			// The handle is reset to 0 here, whereas stop() leaves the old handle on the player.
			currentPlayer.setEffectHandle(0);
			currentPlayer = null;
		}
	}
	
	/**
	 * Pauses all haptic effects.
	 */
	public void pause() {
		resumeOnOpen = false;
		if (currentPlayer != null) {
			jniPause(currentPlayer.getEffectHandle());
		}
		// The device is closed after pausing, so resume() has to open it again first; as that open
		// runs on its own thread, the effect is resumed once it has opened.
		closeDevice();
	}
	
	/**
	 * Resumes playback of paused haptic effects.
	 */
	public void resume() {
		resumeOnOpen = true;
		if (openDevice()) {
			resumeOnOpen = false;
			if (hasDeviceHandle) {
				if (currentPlayer != null) {
					jniResume(currentPlayer.getEffectHandle());
				}
			}
		}
	}
	
	private synchronized boolean openDevice() {
		// The open runs on its own thread, and a watchdog interrupts it after 5 seconds. The flag
		// is read right away, so this can return false before the open completes. An exception
		// leaves the flag false.
		if (hasDeviceHandle == false && !opening) {
			opening = true;
			final Thread openThread = new Thread() {
				@Override
				public void run() {
					super.run();
					try {
						hasDeviceHandle = jniOpenDevice(Main.instance);
						if (hasDeviceHandle && resumeOnOpen) {
							resume();
						}
					} catch (Exception e) {
						
					} finally {
						opening = false;
					}
				}
			};
			openThread.start();
			
			new Thread() {
				@Override
				public void run() {
					try {
						Thread.sleep(5000);
						System.out.println("scene() openDevice thread1.isAlive()="+openThread.isAlive());
						if (openThread.isAlive() ) {
							openThread.interrupt();
						}
					} catch (Exception e) {
						
					}
				}
				
			}.start();
		}
		return hasDeviceHandle;
	}
	
	private void closeDevice() {
		jniCloseDevice();
		hasDeviceHandle = false;
	}
	
	
	
	// JNI native methods
	
	native private boolean  jniOpenDevice(Context context);
	native private void     jniCloseDevice();
	native private void     jniTerminate();
	native private int      jniPlayEffect(int currentHandle, int priority, int effectId);
	native private void     jniStop(int handle);
	native private void     jniPause(int handleId);
	native private void     jniResume(int handleId);
	native private boolean  jniIsPlaying(int handleId);
	native private boolean  jniIsPaused(int handleId);
	
}
