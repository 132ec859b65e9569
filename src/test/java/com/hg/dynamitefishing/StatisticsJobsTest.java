/*
 * Robolectric tests that go from the map home to the highscore scene after seeding Globals with
 * known scores and two achievement states. They then check the scores-tab text, the 27 achievement
 * rows with their order and progress, a drag scroll, and the switch back. tearDown resets the
 * static paid flag and activated set of the GameInterface stub so that billing state can't carry
 * into the next test.
 */
package com.hg.dynamitefishing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cn.emagsoftware.gamebilling.api.GameInterface;

import com.hg.android.CoreGraphics.ResHandler;
import com.hg.android.cocos2d.CCNode;
import com.hg.dynamitefishing.scenes.HighscoreScene;
import com.hg.dynamitefishing.ui.NodeGroup;
import com.welrivel.ido155.dynamitefishing.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/** The statistics, opened at home. */
@RunWith(RobolectricTestRunner.class)
public class StatisticsJobsTest {
	@After
	public void tearDown() {
		GameInterface.paid = false;
		GameInterface.activated.clear();
	}

	/** From the map home and on to the statistics, with the scores the earlier days left. */
	private static void openStatistics() {
		GameHost.startOnMap();
		Globals.tutorialHome = false;
		// These values are what the scores tab test looks for (best 42, today 7, 3 days, 99
		// catches); the achieved ACH_GLOBE and KILLERGAMER's data of 12 feed the achievements
		// test.
		Globals.catchedFishHighscore = 42;
		Globals.curCatchedFish = 7;
		Globals.curPlayedDays = 3;
		Globals.allCaughtFish = 99;
		Globals.achConfig.setIsAchieved(Achievements.ACH_GLOBE, true);
		Globals.achConfig.setDataFor(Achievements.ACH_KILLERGAMER, 12);
		GameHost.tap("startHome");
		// Each tap is followed by run(1) so the next tap acts on the scene the last one led to;
		// the final assert checks that this is the highscore scene.
		GameHost.run(1);
		GameHost.tap("highscore");
		GameHost.run(1);
		assertTrue(GameHost.scene() instanceof HighscoreScene);
	}

	/** The achievement rows, in their order on screen. */
	private static List<CCNode> rows() {
		List<CCNode> rows = new ArrayList<CCNode>();
		// Only direct children of the scene that are NodeGroups count, and children() order is
		// taken as their order on screen.
		for (CCNode node : GameHost.scene().children()) {
			if (node instanceof NodeGroup)
				rows.add(node);
		}
		return rows;
	}

	@Test
	public void theScoresTabShowsTheBestDayTodayTheDaysAndAllCatches() {
		openStatistics();
		assertTrue(GameHost.shows("42"));
		assertTrue(GameHost.shows("7"));
		assertTrue(GameHost.shows(ResHandler.getString(R.string.T_STATISTICS_DAYS) + " 3 " + ResHandler.getString(R.string.T_STATISTICS_DAYS_DAYS)));
		assertTrue(GameHost.shows(ResHandler.getString(R.string.T_STATISTICS_CATCHS) + " 99"));
	}

	@Test
	public void theAchievementsTabListsAll27WithProgressAndADragScrollsThem() {
		openStatistics();
		GameHost.tap("startAchiev");
		GameHost.run(3);
		List<CCNode> rows = rows();
		assertEquals(27, rows.size());
		// The achieved one comes first, without progress; the others show theirs.
		assertEquals(Achievements.ACH_GLOBE, (int) ReflectionHelpers.getField(rows.get(0), "tag_"));
		assertTrue(GameHost.shows(ResHandler.getString(R.string.T_ACHIEVEMENT_03_GLOBE)));
		assertFalse(GameHost.shows("0 / 10"));
		// KILLERGAMER's seeded data of 12 appears as its progress out of 50.
		assertTrue(GameHost.shows("12 / 50"));

		// The drag runs from y 100 to y 250, so the first row's y should grow by 150, within 10,
		// once run(2) has let the scroll settle.
		float top = rows.get(0).position.y;
		GameHost.drag(240, 100, 240, 250);
		GameHost.run(2);
		assertEquals(top + 150, rows.get(0).position.y, 10);

		GameHost.tap("startScore");
		// Back on the scores tab no NodeGroup row is left among the scene's children, and the
		// best-day figure 42 is shown again.
		assertTrue(rows().isEmpty());
		assertTrue(GameHost.shows("42"));
	}
}
