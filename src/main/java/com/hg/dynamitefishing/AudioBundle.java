/*
 * Plays the game's background music loops and short sound effects through Android MediaPlayer
 * objects. init builds a table from loop keys to lists of LoopObject entries found by probing
 * numbered raw resources. playLoop picks one entry at random, starts it looping and remembers its
 * key, so playLastLoop and resume can bring music back later. Effects are created on first
 * playSound and cached by resource id, and lastPlayedSounds keeps them in least-recently-played
 * order so the cache stays under MAX_SOUNDS. The one instance lives in Globals.audiobundle,
 * created by setup and cleared by destroy; fadeIn and fadeOutAndIn are scheduler callbacks that
 * step curVolume once per tick.
 */
package com.hg.dynamitefishing;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;

import com.appington.ads.HostAudioTracker;
import com.hg.android.CoreGraphics.DebugLog;
import com.hg.android.CoreGraphics.ResHandler;
import com.hg.android.CoreTypes.NSDictionary;
import com.hg.android.CoreTypes.NSObject;
import com.hg.android.cocos2d.CCScheduler;
import com.drateno.sdk.game.Drateno4GameBasic;
import com.welrivel.ido155.dynamitefishing.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;

public class AudioBundle extends NSObject {
    /**
     * Shared by every instance. initSession sets it from the "sound" key of the settings file, and
     * setup sets it through setMusic from the "music" key of the options file.
     */
    static boolean music;
    /**
     * Stays false until setSfx runs, so sound() returns false before setup.
     */
    static boolean sfx;
    /**
     * Picks the direction in fadeOutAndIn: false dims the current loop, true raises the next one.
     * Only fadeOutAndIn sets it to true, so callers set it to false before scheduling a
     * cross-fade.
     */
    public boolean fadeIn;
    public float startVolume = 10;
    /**
     * Target level for fades. init sets it to the raw stream volume; playLoop sets it to the
     * stream volume times volumeMusic, with a minimum of 1.
     */
    public float endVolume;
    public AudioManager am;
    /**
     * Maps each loop key to an ArrayList of LoopObject.
     */
    NSDictionary loops;

    /*
     * Array holding the last played sounds. If the array is full and a
     * new sound should be loaded, the oldest entry is removed. A sound
     * is moved to the end, if played again.
     */
    ArrayList<String> lastPlayedSounds;
    /*
     * Hashtable holding all loaded sounds, keyed by their R value
     */
    Hashtable<String, MediaPlayer> sounds;
    /**
     * Key of the loop that was last started; stopLoopFromOptions and resume set it back to null.
     * playLoop compares it with the requested key so the same loop is not restarted.
     */
    String loopkey;

    /*
     * MediaPlayer for continuously playing the loop
     */
    MediaPlayer loop;

    /*
     * String holding the key of the last played loop, or null if no
     * loop was played yet
     */
    String lastLoopkey;

    /*
     * Maximum of sounds loaded at a time
     */
    private static final int MAX_SOUNDS = 13;

    /**
     * Current fade level, multiplied by 1.2 or 0.8 on each scheduler tick.
     */
    private float curVolume;

    /**
     * Fractions from 0 to 1 passed to MediaPlayer.setVolume; setup replaces both defaults.
     */
    private float volumeSfx = 75f / 100f;
    private float volumeMusic = 25f / 100f;
    MediaPlayer sfxVolumePreview;

    /**
     * Pairs a raw resource id with a player that is created on first use and then reused for later
     * plays of that resource.
     */
    private static class LoopObject {
        private int resID;

        private MediaPlayer player;

        LoopObject(int id) {
            resID = id;
            player = null;
        }

        public MediaPlayer player() {
            if (player == null) {
                player = MediaPlayer.create(ResHandler.getContext(), resID);
            } else {
                try {
                    player.prepare();
                } catch (IOException e) {
                    DebugLog.i("rbft", "LoopObject::player Prepare loop failed"); //$NON-NLS-1$
                }
            }
            return player;
        }
    }

    /**
     * Probes format+"1", format+"2" and so on until getResID returns 0. If map_theme1 and
     * map_theme2 exist but map_theme3 does not, two entries are added; a missing first resource
     * leaves the list empty.
     */
    private void sequentiallyFillSoundArray(ArrayList<LoopObject> array, String format) {
        int i = 1;
        int resID = ResHandler.getResID(format + i, "raw"); //$NON-NLS-1$
        while (resID != 0) {
            array.add(new LoopObject(resID));
            i++;
            resID = ResHandler.getResID(format + i, "raw"); //$NON-NLS-1$
        }
    }

    /**
     * Evicts from the front of lastPlayedSounds, which is the least recently played entry, until
     * there is room. The new key is not added to the list here; playSound adds it after playing.
     */
    private void loadSound(int resID) {
        // The loop ends because deleteSound always removes the key from lastPlayedSounds, even
        // when no player is cached for it.
        while (lastPlayedSounds.size() >= MAX_SOUNDS) {
            deleteSound(lastPlayedSounds.get(0));
        }
        Context context = ResHandler.getContext();
        MediaPlayer loaded = MediaPlayer.create(context, resID);
        // MediaPlayer.create returns null on failure, and Hashtable.put then throws
        // NullPointerException; both callers catch it and log.
        sounds.put("" + resID, loaded); //$NON-NLS-1$
    }

    private void deleteSound(String key) {
        MediaPlayer player = sounds.get(key);
        if (player != null) {
            player.release();
            sounds.remove(key);
            // Clears the preview reference so setVolumeSfx loads a fresh player instead of using a
            // released one.
            if (player == sfxVolumePreview) sfxVolumePreview = null;
        }
        lastPlayedSounds.remove(key);
    }

    public void loadSounds() {
    }

    @Override
    public void init() {
        loadSounds();

        loops = new NSDictionary();

        am = (AudioManager) ResHandler.getContext().getSystemService(Context.AUDIO_SERVICE);
        endVolume = am.getStreamVolume(AudioManager.STREAM_MUSIC);

        ArrayList<LoopObject> ingameLoopArray;

        ingameLoopArray = new ArrayList<LoopObject>();
        // Every key gets its own list built from the same map_theme sequence, so keys never share
        // LoopObject instances or their players.
        sequentiallyFillSoundArray(ingameLoopArray, "map_theme"); //$NON-NLS-1$
        loops.setObject("ingame_loop", ingameLoopArray); //$NON-NLS-1$

        ingameLoopArray = new ArrayList<LoopObject>();
        sequentiallyFillSoundArray(ingameLoopArray, "map_theme"); //$NON-NLS-1$
        loops.setObject("ingame_loop_horror", ingameLoopArray); //$NON-NLS-1$

        ingameLoopArray = new ArrayList<LoopObject>();
        sequentiallyFillSoundArray(ingameLoopArray, "map_theme"); //$NON-NLS-1$
        loops.setObject("ingame_loop_ocean", ingameLoopArray); //$NON-NLS-1$

        ingameLoopArray = new ArrayList<LoopObject>();
        sequentiallyFillSoundArray(ingameLoopArray, "map_theme"); //$NON-NLS-1$
        loops.setObject("map_loop", ingameLoopArray); //$NON-NLS-1$

        ingameLoopArray = new ArrayList<LoopObject>();
        sequentiallyFillSoundArray(ingameLoopArray, "map_theme"); //$NON-NLS-1$
        loops.setObject("boat_loop", ingameLoopArray); //$NON-NLS-1$

        ingameLoopArray = new ArrayList<LoopObject>();
        sequentiallyFillSoundArray(ingameLoopArray, "map_theme"); //$NON-NLS-1$
        loops.setObject("love_loop", ingameLoopArray); //$NON-NLS-1$

        ingameLoopArray = new ArrayList<LoopObject>();
        sequentiallyFillSoundArray(ingameLoopArray, "map_theme"); //$NON-NLS-1$
        loops.setObject("menu_loop", ingameLoopArray); //$NON-NLS-1$

        ingameLoopArray = new ArrayList<LoopObject>();
        sequentiallyFillSoundArray(ingameLoopArray, "map_theme"); //$NON-NLS-1$
        loops.setObject("weapon_loop", ingameLoopArray); //$NON-NLS-1$

        ingameLoopArray = new ArrayList<LoopObject>();
        sequentiallyFillSoundArray(ingameLoopArray, "map_theme"); //$NON-NLS-1$
        loops.setObject("bank_loop", ingameLoopArray); //$NON-NLS-1$

        sounds = new Hashtable<String, MediaPlayer>();
        lastPlayedSounds = new ArrayList<String>(MAX_SOUNDS);
    }

    @Override
    public void dealloc() {
    }

    /*
     * Stop the current loop
     */
    public void stopLoop() {
        // Clearing lastLoopkey stops playLastLoop from restarting music. stopLoopFromOptions keeps
        // the key so music can come back with the same loop.
        lastLoopkey = null;
        stopLoopFromOptions();
        MainGroup.getInstance().muteAppington();
    }

    public void stopLoopFromOptions() {
        // Acts only on a loop that is playing; a paused loop keeps both loop and loopkey.
        if (loop != null && loop.isPlaying()) {
            try {
                loop.stop();
            } catch (Exception e) {
                DebugLog.w("rbft", "AudioBundle::stopLoop Stop loop failed"); //$NON-NLS-1$
            }
            // Dropping the reference makes the next playLoop or resume fetch the player again
            // through LoopObject.player(), which prepares it again.
            loop = null;
            loopkey = null;
        }
    }

    /*
     * Play a given loop. If there is currently a different loop playing,
     * it is stopped and replaced with the given one. If music is muted,
     * only the key is remembered.
     */
    public void playLoop(String key, boolean fade) {
        playLoop(key, fade, true);
    }

    public void playLoop(String key, boolean fade, boolean seek) {
        // The key is recorded even when music is off, so playLastLoop can start it later.
        lastLoopkey = key;
        curVolume = am.getStreamVolume(AudioManager.STREAM_MUSIC) * volumeMusic;
        // Asking for the key that is already current does nothing, so scene code can call this
        // repeatedly.
        if (music() && (loopkey == null || !loopkey.equals(key))) {
            loopkey = key;
            if (loop != null && loop.isPlaying()) {
		try {
		    loop.stop();
		} catch (Exception e) {
		    DebugLog.i("rbft", "AudioBundle::playLoop Stop loop failed"); //$NON-NLS-1$
		}
            }
            // An unknown key gives a null list and an empty list makes nextInt throw; in both
            // cases the catch below logs, with loopkey already set to the key.
            ArrayList<LoopObject> array = (ArrayList<LoopObject>) loops.objectForKey(key);
            endVolume = am.getStreamVolume(AudioManager.STREAM_MUSIC) * volumeMusic;
            // Only an exact 0 is raised to 1. A stream volume of 3 with volumeMusic 0.25 gives
            // 0.75, which is kept.
            if (endVolume == 0) endVolume = 1;
            try {
		loop = array.get(Globals.rand.nextInt(array.size())).player();
		loop.setLooping(true);
		// A fading start begins at full player volume and the fade callbacks then set it each
		// tick; otherwise the player goes straight to volumeMusic.
		if (fade) {
		    loop.setVolume(1, 1);
		} else {
		    loop.setVolume(volumeMusic, volumeMusic);
		}
		if (seek) loop.seekTo(0);
		loop.start();
		// Registers the player with the ad audio tracker only when MainGroup reports that tracking
		// is in use.
		if (MainGroup.getInstance().useAppington()) HostAudioTracker.register(loop);
            } catch (Exception e) {
		DebugLog.i("rbft", "AudioBundle::playLoop start loop failed"); //$NON-NLS-1$
            }

        }
    }

    /**
     * Scheduler callback registered as "fadeIn" on Globals.audiobundle; dt is not read. It uses
     * loop directly, so playLoop must have produced a player. It unschedules itself once curVolume
     * reaches endVolume.
     */
    public void fadeIn(float dt) {
        playLoop(Globals.nextLoop, true);
        loop.setVolume(curVolume * 1.2f, curVolume * 1.2f);
        curVolume *= 1.2f;
        if (curVolume >= endVolume) {
            curVolume = endVolume;
            loop.setVolume(curVolume, curVolume);
            CCScheduler.sharedScheduler().unscheduleSelector("fadeIn", Globals.audiobundle);
        }
    }

    public void fadeOutAndIn(float dt) {
        // With music off, it only remembers the next key for playLastLoop and stops ticking.
        if (!music()) {
            lastLoopkey = Globals.nextLoop;
            CCScheduler.sharedScheduler().unscheduleSelector("fadeOutAndIn", Globals.audiobundle);
        } else {
            // A level of 0 would never change when multiplied, so it is raised to 1.
            if (curVolume == 0) {
		curVolume = 1;
            }
            // With no player, or a player that is not playing, the tick changes nothing and the
            // callback stays scheduled.
            if (loop != null && loop.isPlaying()) {
		if (fadeIn) {
		    loop.setVolume(curVolume * 1.2f, curVolume * 1.2f);
		    curVolume *= 1.2f;
		    if (curVolume >= endVolume) {
			curVolume = endVolume;
			loop.setVolume(curVolume, curVolume);
			fadeIn = true;
			CCScheduler.sharedScheduler().unscheduleSelector("fadeOutAndIn", Globals.audiobundle);
		    }
		} else {
		    // Dims by 20% per tick. Starting at 2.5 it goes 2.0, 1.6, 1.28, 1.024, 0.8192, so the
		    // switch to Globals.nextLoop happens on the fifth tick.
		    loop.setVolume(curVolume * .8f, curVolume * .8f);
		    curVolume *= .8f;
		    if (curVolume < 1) {
			playLoop(Globals.nextLoop, true);
			curVolume = 1;
			fadeIn = true;
		    }
		}
            }
        }
    }

    /*
     * Play the last played loop again. If there has no loop been played
     * by now, nothing happens.
     */
    public void playLastLoop() {
        if (lastLoopkey != null) {
            playLoop(lastLoopkey, false);
        }
    }

    /*
     * Play the sound associated with the given key
     */
    public void playSound(int key) {
        // Returns without playing anything when effects are off or volumeSfx is 0.
        if (sound()) {
            String strKey = Integer.toString(key);
            MediaPlayer sound = sounds.get(strKey);
            if (sound == null) {
		try {
		    loadSound(key);
		    /*
		     * try to get it again
		     */
		    sound = sounds.get(strKey);
		} catch (Exception e) {
		    DebugLog.e("rbft", "AudioBundle::playSound Cannot load sound: " + key + "Exception: " + e); //$NON-NLS-1$
		    return;
		}
            }
            // A sound that is still playing is not restarted, so overlapping plays of the same id
            // are dropped; its recency is still updated below.
            if (!sound.isPlaying()) {
		sound.setVolume(volumeSfx, volumeSfx);
		sound.start();
		if (MainGroup.getInstance().useAppington()) HostAudioTracker.register(sound);
            }
            // Remove-then-add moves the key to the end without making a duplicate: [a, b, c]
            // becomes [b, c, a] when a is played, and b is evicted next.
            lastPlayedSounds.remove(strKey);
            lastPlayedSounds.add(strKey);
        }
    }

    public void clearAllSounds() {
        // lastPlayedSounds is left as it is; later evictions call deleteSound for those keys,
        // which only removes them from the list.
        for (MediaPlayer player : sounds.values()) {
            player.release();
        }
        sounds.clear();
        sfxVolumePreview = null;
    }

    public void stopAllSFX() {
    }

    /**
     * Reads the "settings" file, which is where setSound writes, not the "options" file that setup
     * reads.
     */
    public static void initSession(Context context) {
        SharedPreferences settings = context.getSharedPreferences("settings", Context.MODE_PRIVATE); //$NON-NLS-1$
        music = settings.getBoolean("sound", true); //$NON-NLS-1$
    }

    public void pause() {
        if (loop != null) {
            // Uses pause rather than stop, so resume can call start() without preparing the player
            // again.
            loop.pause();
            MainGroup.getInstance().muteAppington();
        }
    }

    public void resume() {
        if (Globals.hasGameStarted) {
            if (music && Globals.audiobundle.volumeMusic() > 0) {
                // With no current player it falls back to the first menu_loop entry, not a random
                // one.
                if (loop == null && loops != null) {
                    loopkey = "menu_loop"; //$NON-NLS-1$
                    loop = ((LoopObject) ((ArrayList<LoopObject>) loops.objectForKey(loopkey)).get(0)).player();
                    loop.setVolume(volumeMusic, volumeMusic);
                }
                if (loop != null && !loop.isPlaying()) {
                    loop.setLooping(true);
                    loop.start();
                }
                MainGroup.getInstance().unmuteAppington();
            } else if (loop != null) {
                loop.stop();
                loop = null;
                loopkey = null;
            }
        }
    }

    public void terminate() {
    }

    /**
     * One switch controls both keys: the same value is written to "sound" and "music" in the
     * settings file, and commit writes them before returning.
     */
    public void setSound(Context context, boolean option) {
        music = option;
        if (music)
            playLoop("menu_loop", false);
        else
            stopLoop();

        SharedPreferences settings = context.getSharedPreferences("settings", Context.MODE_PRIVATE); //$NON-NLS-1$
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("sound", option); //$NON-NLS-1$
        editor.putBoolean("music", option); //$NON-NLS-1$
        editor.commit();
    }

    public boolean music() {
        // Reads the volume from the global instance rather than from this object.
        return music && Globals.audiobundle.volumeMusic() > 0;
    }

    public boolean sound() {
        return sfx && Globals.audiobundle.volumeSfx() > 0;
    }

    public void setMusic(boolean sound) {
        music = sound;
    }

    public void setSfx(boolean sound) {
        sfx = sound;
    }

    /**
     * Runs only once until destroy() clears Globals.audiobundle. When Drateno4 reports no music,
     * both volumes are 0, so music() and sound() return false whatever the flags say.
     */
    public static void setup() {
        if (Globals.audiobundle == null) {
            Globals.audiobundle = new AudioBundle();
            Globals.audiobundle.init();
            // Both flags default to true when the options file has no entry for them.
            SharedPreferences mPrefs = Main.instance.getSharedPreferences("options",
		    Context.MODE_PRIVATE);
            boolean hasSound = mPrefs.getBoolean("sfx", true);
            boolean hasMusic = mPrefs.getBoolean("music", true);
            Globals.audiobundle.setSfx(hasSound);
            Globals.audiobundle.setMusic(hasMusic);
            if (Drateno4GameBasic.getInstance().isMusicAvailable()) {
                Globals.audiobundle.volumeSfx = mPrefs.getFloat("volumeSfx", 75f / 100f);
                Globals.audiobundle.volumeMusic = mPrefs.getFloat("volumeMusic", 25f / 100f);
            } else {
                Globals.audiobundle.volumeSfx = 0;
                Globals.audiobundle.volumeMusic = 0;
            }
        }
    }

    /**
     * Only clears the global reference; no player is released here, and a later setup builds a new
     * instance with new players.
     */
    public static void destroy() {
        Globals.audiobundle = null;
    }

    public boolean isLoopPlaying(String key) {
        // A paused loop still counts, because this checks that loop is non-null rather than
        // isPlaying(). It uses the raw music flag and ignores volume.
        return music && loop != null && loopkey != null && loopkey.equals(key);
    }

    /**
     * Plays a preview sound at the new volume. Its player is looked up, kept in
     * sfxVolumePreview until its cache entry is dropped, and not added to lastPlayedSounds.
     */
    public void setVolumeSfx(float value) {
        volumeSfx = value;

        if (sfxVolumePreview == null) {
            // The preview always uses the fx_shotgun effect.
            int key = R.raw.fx_shotgun;
            sfxVolumePreview = sounds.get("" + key);
            if (sfxVolumePreview == null) {
		try {
		    loadSound(key);
		    /*
		     * try to get it again
		     */
		    sfxVolumePreview = sounds.get("" + key);
		} catch (Exception e) {
		    DebugLog.e("rbft", "AudioBundle::playSound Cannot load sound: " + key);
		    return;
		}
            }
        }

        if (sfxVolumePreview != null) {
            sfxVolumePreview.setVolume(volumeSfx, volumeSfx);
            if (!sfxVolumePreview.isPlaying()) sfxVolumePreview.start();
        }
    }
    
    public float volumeSfx() {
        return volumeSfx;
    }

    public void setVolumeMusic(float value) {
        volumeMusic = value;
        // Applies at once to the current loop, paused or not; a running fade callback overwrites
        // it on its next tick.
        if (loop != null) loop.setVolume(volumeMusic, volumeMusic);
    }

    public float volumeMusic() {
        return volumeMusic;
    }

}
