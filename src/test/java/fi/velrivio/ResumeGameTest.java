/*
 * Drives the resume-game screen from Main under Robolectric. It checks the empty label first, then
 * three stored rounds listed newest first, each row showing the players' totals against par. The
 * oldest round is then opened in Game and the newest is deleted by long-press. A second test
 * checks that two results-menu buttons each queue the expected activity.
 */
package fi.velrivio;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import fi.velrivio.model.Course;
import fi.velrivio.model.CourseScore;
import fi.velrivio.model.Player;
import fi.velrivio.view.activity.*;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

public class ResumeGameTest extends AppTest {

	/**
	 * Reads the cells of the i-th laid-out child, so i must be a row the ListView has already
	 * created.
	 */
	private static String row(ListView list, int i) {
		return text(list.getChildAt(i), R.id.ResultListCourseName) + ", " + text(list.getChildAt(i), R.id.ResultListTimePlayed) + ", "
				+ text(list.getChildAt(i), R.id.ResultListPlayers);
	}

	@Test
	public void roundsAreGroupedNewestFirstContinuedAndDeleted() throws Exception {
		Main main = start(Main.class);
		tap(main, R.id.MainResumeGameButton);
		assertEquals("No games played yet", text(opened(main, ResumeGame.class), R.id.ResumeGameNoGamesLabel));

		Player anna = player("Anna");
		Player bob = player("Bob");
		Course oak = course("Oak", 3, 4);
		Course pine = course("Pine", 3);
		String t1 = "Tue Mar 05 14:07:09 GMT 2013";
		// Both players' scores get the same time, so the list groups them into one row; Anna's 4
		// on par 3 gives +1 and Bob's 3 gives 0.
		for (CourseScore score : CourseScore.createScoreBoard(oak, new ArrayList<Player>(Arrays.asList(anna, bob)))) {
			score.setTimeEnter(t1);
			score.setScoreForHole(0, score.getPlayer() == anna ? 4 : 3);
			db().saveCourseScore(score);
		}
		round(pine, bob, "Wed Mar 06 10:00:00 GMT 2013", 5);
		// Anna's 2 and 4 on pars 3 and 4 give -1 plus 0, shown as Anna(-1).
		round(oak, anna, "Thu Mar 07 09:30:00 GMT 2013", 2, 4);
		flush();

		tap(main, R.id.MainResumeGameButton);
		ResumeGame resume = opened(main, ResumeGame.class);
		ListView rounds = list(resume, R.id.ResumeGameScoreList);
		// Four stored scores make three rows, because the Mar 05 pair shares one.
		assertEquals(3, rounds.getAdapter().getCount());
		assertEquals("Oak, Mar 07 2013 09:30, Anna(-1) ", row(rounds, 0));
		assertEquals("Pine, Mar 06 2013 10:00, Bob(+2) ", row(rounds, 1));
		assertEquals("Oak, Mar 05 2013 14:07, Anna(+1) Bob(0) ", row(rounds, 2));

		tapItem(rounds, 2);
		Game game = opened(resume, Game.class);
		assertEquals("Oak", text(game, R.id.GameCourseNameLabel));
		// Game.theScores is static and holds both players of the resumed Mar 05 round; Anna's
		// hole-1 score 4 shows in the first hole row.
		assertEquals(2, Game.theScores.size());
		assertEquals("4", text(((ListView) game.findViewById(R.id.GameHoleScoreContainer)).getChildAt(0), R.id.HolePlayerScoreText));

		tap(main, R.id.MainResumeGameButton);
		resume = opened(main, ResumeGame.class);
		longPress(list(resume, R.id.ResumeGameScoreList), 0, "Delete");
		flush();
		assertEquals(2, list(resume, R.id.ResumeGameScoreList).getAdapter().getCount());
		// Anna's Mar 07 round is gone, and the two Mar 05 scores on Oak remain.
		assertEquals(2, db().getAllCourseScoresForCourseID(oak.getId()).size());
	}

	@Test
	public void resultsMenuOpensPlayerStatisticsAndScorecards() {
		ResultsMenu menu = start(ResultsMenu.class);
		tap(menu, R.id.ResultsMenuStatisticsForPlayerButton);
		// getNextStartedActivity takes the intent off the queue, so the next check sees only the
		// second button's start.
		assertEquals(StatisticForPlayerChoosePlayer.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
		tap(menu, R.id.ResultsMenuScorecardsButton);
		assertEquals(ScoreboardsMenu.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
	}
}
