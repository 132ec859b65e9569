// Stand-in for the Appington audio-ad SDK's tracker of the host's sounds (com.appington.ads): the ad
// service can't be had, so there are no ads to duck the host's sounds for.
package com.appington.ads;

import android.media.MediaPlayer;

public class HostAudioTracker {
	public static void register(MediaPlayer player) {
	}
}
