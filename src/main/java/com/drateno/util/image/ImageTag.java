package com.drateno.util.image;

/**
 * Set on a view as its tag: the image the view expects now, and the one already shown in it.
 */
class ImageTag {

	private String current;
	private String applied;

	ImageTag(String tag) {
		current = tag;
	}

	/**
	 * A new tag is not applied until markApplied is called with it.
	 */
	void setCurrent(String tag) {
		current = tag;
	}

	String current() {
		return current;
	}

	boolean isApplied() {
		return applied != null && applied.equals(current);
	}

	void markApplied(String tag) {
		applied = tag;
	}

	/**
	 * True when the task was started for the image the view expects now.
	 */
	static boolean matches(ImageTag viewTag, ImageTag taskTag) {
		return viewTag.current != null && viewTag.current.equals(taskTag.current);
	}
}
