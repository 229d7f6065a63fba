/*
 * Drives the scoring screen through Robolectric: building players and a course from the main menu,
 * choosing a course and players, then playing, resuming and reconfiguring a round. Each test
 * either taps its way in from Main or starts Game directly with a course and a player list in the
 * intent. It checks the labels the screen shows against sums worked out from pars and strokes, and
 * reads the stored rounds back from the database after flush(). The helpers find the rows of the
 * page the view pager shows, tap within those rows, and flatten rounds to one string for
 * comparison. Game.theCourse, Game.theScores and Main.scoreToShow are read as static state of the
 * screens.
 */
package fi.velrivio;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import fi.velrivio.controller.EventManager;
import fi.velrivio.misc.Configuration;
import fi.velrivio.model.Course;
import fi.velrivio.model.CourseScore;
import fi.velrivio.model.Hole;
import fi.velrivio.model.HoleScore;
import fi.velrivio.model.Player;
import fi.velrivio.view.activity.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class GameTest extends AppTest {

	/** The rows (one per player) of the hole the game shows. */
	private static ListView rows(Game game) {
		// The tag is the one a FragmentPagerAdapter gives its pages, built from the pager id and
		// the page index, so the lookup follows whichever hole is current.
		View page = game.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.GameScoreViewPager + ":"
				+ Game.scoreViewPager.getCurrentItem()).getView();
		return list(page, R.id.GameHoleScoreContainer);
	}

	/**
	 * Clicks the given button in one player's row the given number of times; zero times clicks
	 * nothing. The row list is looked up afresh for every click, from whichever page is current at
	 * that moment.
	 */
	private static void tapRow(Game game, int row, int button, int times) {
		for (int i = 0; i < times; i++) {
			rows(game).getChildAt(row).findViewById(button).performClick();
		}
	}

	/**
	 * Flattens a round into one entry per player: the name, then each hole's score, ending with
	 * ';'. For example, two players over three holes give "Anna 4 4 2;Bob 3 5 3;". An empty list
	 * gives no text.
	 */
	private static String scores(List<CourseScore> round) {
		StringBuilder s = new StringBuilder();
		for (CourseScore score : round) {
			s.append(score.getPlayer().getName());
			for (int i = 0; i < score.getHoleScores().size(); i++) {
				s.append(" ").append(score.getScoreForHole(i));
			}
			s.append(";");
		}
		return s.toString();
	}

	/** Two players, a course of pars 3, 4, 3, a round played, then resumed. */
	@Test
	public void newUserPlaysARoundAndResumesIt() throws Exception {
		Main main = start(Main.class);
		tap(main, R.id.MainEditPlayersButton);
		PlayerList playerList = opened(main, PlayerList.class);
		// Each name gets its own EditPlayer screen, opened from the list and saved.
		for (String name : new String[] {"Anna", "Bob"}) {
			tap(playerList, R.id.NewPlayerButton);
			EditPlayer edit = opened(playerList, EditPlayer.class);
			((EditText) edit.findViewById(R.id.EditPlayerName)).setText(name);
			tap(edit, R.id.EditPlayerSaveButton);
		}
		tap(main, R.id.MainEditCoursesButton);
		CourseList courseList = opened(main, CourseList.class);
		tap(courseList, R.id.NewCourseButton);
		EditCourse editCourse = opened(courseList, EditCourse.class);
		((EditText) editCourse.findViewById(R.id.EditCourseNameEditText)).setText("Birch");
		// Fifteen minus taps bring the new course down to the three holes the round plays. The
		// plus tap on the second hole's row raises its par by one, giving pars 3, 4, 3.
		for (int i = 0; i < 15; i++) {
			tap(editCourse, R.id.EditCourseNumHolesMinusButton);
		}
		list(editCourse, R.id.EditCourseHoleDetails).getChildAt(1).findViewById(R.id.PlusOneButton).performClick();
		tap(editCourse, R.id.EditCourseSaveButton);
		flush();

		tap(main, R.id.MainNewGameButton);
		NewGameChooseCourse chooseCourse = opened(main, NewGameChooseCourse.class);
		tapItem(list(chooseCourse, R.id.NewGameChooseCourseChooseCoursesList), 0);
		NewGameChoosePlayers choosePlayers = opened(chooseCourse, NewGameChoosePlayers.class);
		ListView players = list(choosePlayers, R.id.NewGameChoosePlayersPlayerList);
		// The strokes table below is indexed by row, and the expected "Anna ...;Bob ...;" shows
		// that row 0 is Anna.
		players.getChildAt(0).performClick();
		players.getChildAt(1).performClick();
		tap(choosePlayers, R.id.NewGameChoosePlayersOkButton);
		Game game = opened(choosePlayers, Game.class);

		// strokes[hole][player]. Each row starts at the hole's par, so the loop taps plus or minus
		// the difference. For example, hole 2 has par 4: Bob's 5 takes one plus tap, while Anna's
		// 4 takes none.
		int[][] strokes = {{4, 3}, {4, 5}, {2, 3}};
		for (int hole = 0; hole < 3; hole++) {
			assertEquals("Hole " + (hole + 1), text(game, R.id.GameHoleLabel));
			for (int p = 0; p < 2; p++) {
				int par = Game.theCourse.getParForHole(hole);
				tapRow(game, p, strokes[hole][p] > par ? R.id.HolePlayerScorePlusOneButton : R.id.HolePlayerScoreMinusOneButton,
						Math.abs(strokes[hole][p] - par));
			}
			// Next on the last hole leaves the holes and starts the Scoreboard, which is checked
			// below.
			tap(game, R.id.GameNextHoleButton);
		}
		assertEquals(Scoreboard.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
		assertEquals("Anna 4 4 2;Bob 3 5 3;", scores(Main.scoreToShow));
		flush();
		// The course id is read now, to query the stored rounds at the end.
		long courseId = Game.theCourse.getId();

		tap(main, R.id.MainResumeGameButton);
		ResumeGame resume = opened(main, ResumeGame.class);
		ListView rounds = list(resume, R.id.ResumeGameScoreList);
		assertEquals(1, rounds.getAdapter().getCount());
		assertEquals("Birch", text(rounds.getChildAt(0), R.id.ResultListCourseName));
		// Each player's total is set against the course par of 10: Anna's 4+4+2 = 10 gives 0, and
		// Bob's 3+5+3 = 11 gives +1.
		assertEquals("Anna(0) Bob(+1) ", text(rounds.getChildAt(0), R.id.ResultListPlayers));
		tapItem(rounds, 0);
		game = opened(resume, Game.class);
		// The resumed game reloads both players' strokes and opens on hole 1 with Anna's 4 in the
		// first row. The database still holds just this one round for the course.
		assertEquals("Anna 4 4 2;Bob 3 5 3;", scores(Game.theScores));
		assertEquals("4", text(rows(game).getChildAt(0), R.id.HolePlayerScoreText));
		assertEquals("Anna 4 4 2;Bob 3 5 3;", scores(db().getAllCourseScoresForCourseID(courseId)));
	}

	@Test
	public void newGameRefreshesCoursesAsksForAFirstPlayerAndStoresTheRoundAtOnce() throws Exception {
		// Oak, with pars 3 and 4, exists before the menu opens. Pine is added from the course
		// chooser, whose list must show it once the editor closes.
		course("Oak", 3, 4);
		Main main = start(Main.class);
		tap(main, R.id.MainNewGameButton);
		NewGameChooseCourse chooseCourse = opened(main, NewGameChooseCourse.class);
		tap(chooseCourse, R.id.NewGameChooseCourseAddNewCourseButton);
		EditCourse editCourse = opened(chooseCourse, EditCourse.class);
		((EditText) editCourse.findViewById(R.id.EditCourseNameEditText)).setText("Pine");
		tap(editCourse, R.id.EditCourseSaveButton);
		flush();
		ListView courses = list(chooseCourse, R.id.NewGameChooseCourseChooseCoursesList);
		assertEquals("Pine", text(courses.getChildAt(1), R.id.CourseDetailsName));
		// Item 0 is Oak, as the course label on the game screen shows later.
		tapItem(courses, 0);

		NewGameChoosePlayers choosePlayers = opened(chooseCourse, NewGameChoosePlayers.class);
		// With no players stored, the player chooser opens with a new-player dialog and its OK
		// button disabled. Saving Anna from the dialog ticks her row.
		Dialog newPlayer = ShadowDialog.getLatestDialog();
		assertTrue(newPlayer.isShowing());
		assertFalse(choosePlayers.findViewById(R.id.NewGameChoosePlayersOkButton).isEnabled());
		((EditText) newPlayer.findViewById(R.id.DiaNewPlayerNameText)).setText("Anna");
		newPlayer.findViewById(R.id.DiaNewPlayerOkButton).performClick();
		idle();
		assertTrue(((CheckBox) list(choosePlayers, R.id.NewGameChoosePlayersPlayerList).getChildAt(0)).isChecked());
		// Import only starts the contacts screen here; its intent is taken off the queue and the
		// test goes on without it.
		tap(choosePlayers, R.id.NewGameChoosePlayersImportFromContacts);
		assertEquals(ImportPlayerFromContacts.class.getName(), shadowOf(choosePlayers).getNextStartedActivity().getComponent().getClassName());
		tap(choosePlayers, R.id.NewGameChoosePlayersOkButton);
		Game game = opened(choosePlayers, Game.class);
		assertEquals("Oak", text(game, R.id.GameCourseNameLabel));
		assertEquals("Hole 1", text(game, R.id.GameHoleLabel));
		flush();
		// The round is stored as soon as the game opens, before any tap, with each hole's score at
		// its par: "Anna 3 4;".
		assertEquals("Anna 3 4;", scores(db().getAllCourseScoresForCourseID(Game.theCourse.getId())));
	}

	@Test
	public void playingShowsParTotalsAveragesAndStoresEveryChange() throws Exception {
		Player anna = player("Anna");
		Player bob = player("Bob");
		// Oak has pars 3 and 4, and hole 1 is 300 long. It is of type DGCR with a rating; the disc
		// image checked at the end is visible for this course.
		Course course = new Course("Oak");
		course.getHoles().add(new Hole(3));
		course.getHoles().add(new Hole(4));
		course.setLengthForHole(0, 300);
		course.setType(Course.TYPE_DGCR);
		course.setRating("3.5");
		db().saveCourse(course);
		flush();
		// Anna's two earlier rounds play hole 1 in 4 and 5 against par 3, that is +1 and +2, so
		// her average there is +1.5. Bob has no rounds, so his shows N/A.
		round(course, anna, "Tue Mar 05 14:07:09 GMT 2013", 4, 4);
		round(course, anna, "Wed Mar 06 14:07:09 GMT 2013", 5, 6);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Game.class);
		intent.putExtra("course", course);
		intent.putExtra("players", new ArrayList<Player>(Arrays.asList(anna, bob)));
		Game game = Robolectric.buildActivity(Game.class, intent).setup().get();

		assertEquals("Par 3", text(game, R.id.GameParLabel));
		assertEquals("300 ft", text(game, R.id.GameLengthLabel));
		// Hole 1 is the first hole, so going back is disabled.
		assertFalse(game.findViewById(R.id.GamePreviousHoleButton).isEnabled());
		View annaRow = rows(game).getChildAt(0);
		assertEquals("AVG: +1.5", text(annaRow, R.id.HolePlayerAverageScoreLabel));
		assertEquals("AVG: N/A", text(rows(game).getChildAt(1), R.id.HolePlayerAverageScoreLabel));
		assertEquals("TTL:  0", text(annaRow, R.id.HolePlayerTotalScoreLabel));
		// Three minus taps from par 3 stop at 1, not 0. The score shows "1" and the total 1 - 3 =
		// -2, coloured MediumBlue for under par.
		tapRow(game, 0, R.id.HolePlayerScoreMinusOneButton, 3);
		assertEquals("1", text(annaRow, R.id.HolePlayerScoreText));
		assertEquals("TTL: -2", text(annaRow, R.id.HolePlayerTotalScoreLabel));
		assertEquals(game.getResources().getColor(R.color.MediumBlue), ((TextView) annaRow.findViewById(R.id.HolePlayerScoreText)).getCurrentTextColor());
		// Three plus taps from 1 give 4, a total of +1, coloured Yellow for over par. The 4
		// reaches the stored hole score after flush().
		tapRow(game, 0, R.id.HolePlayerScorePlusOneButton, 3);
		assertEquals("TTL: +1", text(annaRow, R.id.HolePlayerTotalScoreLabel));
		assertEquals(game.getResources().getColor(R.color.Yellow), ((TextView) annaRow.findViewById(R.id.HolePlayerScoreText)).getCurrentTextColor());
		flush();
		assertEquals(4, db().getAllHoleScoresByCourseScoreID(Game.theScores.get(0).getID()).get(0).getScore());

		assertEquals(View.VISIBLE, game.findViewById(R.id.GameDiscImage).getVisibility());
		// The course information dialog lists the holes; its second row shows hole 2's par of 4.
		tap(game, R.id.GameDiscImage);
		Dialog info = ShadowDialog.getLatestDialog();
		assertEquals("Course Information", shadowOf(info).getTitle());
		assertEquals("Par 4", text(list(info.getWindow().getDecorView(), R.id.DiaGameCourseInfoHoleList).getChildAt(1), R.id.GameCourseInfoHoleListItemPar));
	}

	/** A hole added to the course after some rounds: those rounds and the round played leave the average. */
	@Test
	public void averageLeavesOutThisRoundAndRoundsWithoutTheHole() throws Exception {
		Player anna = player("Anna");
		Player bob = player("Bob");
		Course course = course("Oak", 3, 3);
		round(course, anna, "Tue Mar 05 14:07:09 GMT 2013", 4, 4);
		round(course, anna, "Wed Mar 06 14:07:09 GMT 2013", 5, 5);
		round(course, bob, "Wed Mar 06 14:07:09 GMT 2013", 3, 3);
		course.getHoles().add(new Hole(3));
		db().updateCourse(course);
		flush();
		// Anna plays hole 3 only in this last round, after the hole was added: 5 on par 3, so +2.
		// Her earlier rounds have no hole 3. The game's own round, at par, would pull the average
		// to +1.0 if it were counted, so "+2.0" shows both are left out. Bob's only round lacks
		// hole 3, so he gets N/A.
		round(course, anna, "Thu Mar 07 14:07:09 GMT 2013", 3, 3, 5);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Game.class);
		intent.putExtra("course", course);
		intent.putExtra("players", new ArrayList<Player>(Arrays.asList(anna, bob)));
		Game game = Robolectric.buildActivity(Game.class, intent).setup().get();
		// Two Next taps move from hole 1 to hole 3.
		tap(game, R.id.GameNextHoleButton);
		tap(game, R.id.GameNextHoleButton);

		assertEquals("Hole 3", text(game, R.id.GameHoleLabel));
		assertEquals("AVG: +2.0", text(rows(game).getChildAt(0), R.id.HolePlayerAverageScoreLabel));
		assertEquals("AVG: N/A", text(rows(game).getChildAt(1), R.id.HolePlayerAverageScoreLabel));
	}

	@Test
	public void menuShowsScoresChangesPlayersAndStoresObAndAvailability() throws Exception {
		Player anna = player("Anna");
		player("Bob");
		Course course = course("Oak", 3, 4);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Game.class);
		intent.putExtra("course", course);
		intent.putExtra("players", new ArrayList<Player>(Arrays.asList(anna)));
		Game game = Robolectric.buildActivity(Game.class, intent).setup().get();
		flush();
		// The static listener list of EventManager is read by reflection. Its size once the game
		// is shown is kept, to compare after the players change.
		List<?> listeners = (List<?>) getStatic(EventManager.class, "eventListeners");
		int rowListeners = listeners.size();

		menu(game, R.string.game_show_scores);
		assertEquals(Scoreboard.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());

		// Unticking Anna leaves no player, so saving shows a toast and keeps the dialog open.
		// Ticking Bob then lets it close, and the round becomes Bob's alone, stored at pars 3 and
		// 4.
		menu(game, R.string.game_choose_players);
		Dialog choose = ShadowDialog.getLatestDialog();
		ListView players = list(choose.getWindow().getDecorView(), R.id.ChoosePlayersPlayerList);
		players.getChildAt(0).performClick();
		choose.findViewById(R.id.ChoosePlayersSaveButton).performClick();
		idle();
		assertEquals("You need to have atleast 1 player", ShadowToast.getTextOfLatestToast());
		assertTrue(choose.isShowing());
		players.getChildAt(1).performClick();
		choose.findViewById(R.id.ChoosePlayersSaveButton).performClick();
		idle();
		assertFalse(choose.isShowing());
		flush();
		assertEquals("Bob 3 4;", scores(Game.theScores));
		// The pages built again for Bob hold as many row listeners as Anna's did.
		assertEquals(rowListeners, listeners.size());
		assertEquals("Bob 3 4;", scores(db().getAllCourseScoresForCourseID(course.getId())));

		View row = rows(game).getChildAt(0);
		// The OB button stays hidden until the use-OB menu item is ticked. menu() returns the item
		// after its handler ran, so isChecked reflects the toggle.
		assertEquals(View.INVISIBLE, row.findViewById(R.id.HolePlayerScoreOBButton).getVisibility());
		assertTrue(menu(game, R.string.game_use_ob).isChecked());
		assertEquals(View.VISIBLE, row.findViewById(R.id.HolePlayerScoreOBButton).getVisibility());
		row.findViewById(R.id.HolePlayerScoreOBButton).performClick();
		assertTrue(menu(game, R.string.game_use_availability).isChecked());
		// With availability on, the available button marks the hole as not played, shown as "-".
		// The OB and availability flags both reach the stored hole score and the configuration.
		row.findViewById(R.id.HolePlayerScoreAvailableButton).performClick();
		assertEquals("-", text(row, R.id.HolePlayerScoreText));
		flush();
		HoleScore stored = db().getAllHoleScoresByCourseScoreID(Game.theScores.get(0).getID()).get(0);
		assertTrue(stored.getOb());
		assertFalse(stored.isAvailable());
		assertTrue(Configuration.getInstance(game).getUseOB() && Configuration.getInstance(game).getUseAvailability());
	}

	/**
	 * Finds the options item whose title equals the string resource exactly, runs the game's
	 * handler on it directly, idles, then returns the item. No match fails with an AssertionError.
	 */
	private static MenuItem menu(Game game, int title) {
		Menu menu = shadowOf(game).getOptionsMenu();
		for (int i = 0; i < menu.size(); i++) {
			if (menu.getItem(i).getTitle().toString().equals(game.getString(title))) {
				game.onOptionsItemSelected(menu.getItem(i));
				idle();
				return menu.getItem(i);
			}
		}
		throw new AssertionError("no menu item " + game.getString(title));
	}
}
