// Stand-in for the engine's node protocols (com.hg.android.cocos2d), written from the game's calls.
package com.hg.android.cocos2d;

public class CCProtocols {
	/** A node with a colour and an opacity (0 to 255). */
	public interface CCRGBAProtocol {
		void setColor(CCTypes.ccColor3B color);

		CCTypes.ccColor3B color();

		void setOpacity(int opacity);

		int opacity();

		void setOpacityModifyRGB(boolean modify);
	}

	/** A node that shows a string. */
	public interface CCLabelProtocol {
		void setString(String string);
	}
}
