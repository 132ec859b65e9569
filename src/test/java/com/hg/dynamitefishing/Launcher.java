package com.hg.dynamitefishing;

import com.hg.android.cocos2d.CCLabelTTF;
import com.hg.android.cocos2d.CCMenuItem;
import com.hg.android.cocos2d.CCNode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command (README): `mvn -q test -Dtest=Launcher [-Dseconds=N]` starts the game, runs it
 * for N seconds of its clock (10 without) and prints the running scene and the texts on screen.
 * Its name keeps it out of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
	@Test
	public void run() {
		GameHost.start();
		GameHost.run(Float.parseFloat(System.getProperty("seconds", "10")) - 1);
		System.out.println("scene: " + GameHost.scene().getClass().getName());
		for (CCNode node : GameHost.nodes(GameHost.scene())) {
			if (node instanceof CCMenuItem && GameHost.onScreen(node)) {
				CCNode label = node instanceof CCMenuItem.CCMenuItemLabel ? ((CCMenuItem.CCMenuItemLabel) node).label() : null;
				System.out.println("menu item " + GameHost.selector((CCMenuItem) node)
						+ (label instanceof CCLabelTTF ? ": " + GameHost.text((CCLabelTTF) label) : ""));
			} else if (node instanceof CCLabelTTF && GameHost.onScreen(node)) {
				System.out.println("  label: " + GameHost.text((CCLabelTTF) node));
			}
		}
	}
}
