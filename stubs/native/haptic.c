/*
 * Stand-in for the haptic device behind HapticLayer (libImmEmulatorJ and libhg_haptic): the device
 * can't be had here, so this plain device only keeps its state: whether it is open, and which
 * effect plays or is paused. It vibrates nothing. The pom builds it into both libraries.
 */
#include <jni.h>

static int opened;
static int nextHandle = 1;
static int playingHandle;
static int paused;

#define JNI(ret, name) JNIEXPORT ret JNICALL Java_com_hg_dynamitefishing_hapticlayer_HapticLayer_##name

JNI(jboolean, jniOpenDevice)(JNIEnv *env, jobject self, jobject context) {
	opened = 1;
	return JNI_TRUE;
}

JNI(void, jniCloseDevice)(JNIEnv *env, jobject self) {
	opened = 0;
}

JNI(void, jniTerminate)(JNIEnv *env, jobject self) {
	opened = 0;
	playingHandle = 0;
	paused = 0;
}

/* Plays an effect and returns its handle; a still playing effect is replaced. */
JNI(jint, jniPlayEffect)(JNIEnv *env, jobject self, jint currentHandle, jint priority, jint effectId) {
	if (!opened) {
		return 0;
	}
	playingHandle = nextHandle++;
	paused = 0;
	return playingHandle;
}

JNI(void, jniStop)(JNIEnv *env, jobject self, jint handle) {
	if (handle != 0 && handle == playingHandle) {
		playingHandle = 0;
		paused = 0;
	}
}

JNI(void, jniPause)(JNIEnv *env, jobject self, jint handle) {
	if (handle != 0 && handle == playingHandle) {
		paused = 1;
	}
}

JNI(void, jniResume)(JNIEnv *env, jobject self, jint handle) {
	if (handle != 0 && handle == playingHandle) {
		paused = 0;
	}
}

JNI(jboolean, jniIsPlaying)(JNIEnv *env, jobject self, jint handle) {
	return handle != 0 && handle == playingHandle && !paused;
}

JNI(jboolean, jniIsPaused)(JNIEnv *env, jobject self, jint handle) {
	return handle != 0 && handle == playingHandle && paused;
}
