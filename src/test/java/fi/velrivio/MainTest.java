/*
 * Checks the main menu under Robolectric: that each button starts its screen, and that the Export
 * and Import options write the database to an XML file and read it back. exportOneRound stores a
 * small round with an OB and an unplayed hole, then exports it; the export and import tests share
 * it. The import test then drops the database file and app state and imports twice into the empty
 * store. The error tests check only the start of the toast text.
 */
package fi.velrivio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.location.Location;
import android.os.Environment;
import android.view.Menu;
import android.widget.TextView;

import fi.velrivio.model.Course;
import fi.velrivio.model.CourseScore;
import fi.velrivio.model.Hole;
import fi.velrivio.view.activity.*;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class MainTest extends AppTest {

	private Main startMain() {
		return start(Main.class);
	}

	/**
	 * Picks the first options item whose title contains the word, rather than equals it, and runs
	 * its handler directly. No match fails the test.
	 */
	private void tapMenu(Main main, String word) {
		Menu menu = shadowOf(main).getOptionsMenu();
		for (int i = 0; i < menu.size(); i++) {
			if (menu.getItem(i).getTitle().toString().contains(word)) {
				main.onOptionsItemSelected(menu.getItem(i));
				return;
			}
		}
		throw new AssertionError("no menu item " + word);
	}

	@Test
	public void mainMenuShowsVersionAndOpensEveryScreen() {
		Main main = startMain();
		assertEquals("version 2.0", ((TextView) main.findViewById(R.id.MainVersionNameLabel)).getText().toString());
		// buttons[i] must start screens[i], so the two arrays are paired by index.
		// getNextStartedActivity takes the intent off the queue, so each check sees only the
		// activity its own click started.
		int[] buttons = {R.id.MainNewGameButton, R.id.MainCourseFinderButton, R.id.MainResumeGameButton, R.id.MainEditCoursesButton,
				R.id.MainEditPlayersButton, R.id.MainScorecardsButton, R.id.MainStatisticsButton};
		Class<?>[] screens = {NewGameChooseCourse.class, CourseFinder.class, ResumeGame.class, CourseList.class, PlayerList.class,
				ScoreboardsMenu.class, StatisticForPlayerChoosePlayer.class};
		for (int i = 0; i < buttons.length; i++) {
			main.findViewById(buttons[i]).performClick();
			assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		}
	}

	/**
	 * Stores one round of the player on a two-hole course (the first tee marked at altitude 0, an OB
	 * on hole 1, hole 2 not played), then taps Export.
	 */
	private void exportOneRound(String playerName) throws Exception {
		Course course = course("Oak Park", 3, 4);
		Location tee = new Location("");
		tee.setLatitude(60.2);
		tee.setLongitude(24.9);
		// Only the first hole gets a tee, by latitude and longitude. No basket is set, which the
		// import test checks.
		course.getHoles().get(0).setTeeLocation(tee);
		db().updateCourse(course);
		// Strokes 2 and 5 on pars 3 and 4 give a total of 7, equal to the par total of 7.
		CourseScore score = round(course, player(playerName), "Tue Mar 05 14:07:09 GMT 2013", 2, 5);
		score.getHoleScores().get(0).setOb(true);
		score.getHoleScores().get(1).setAvailable(false);
		// The changed hole scores are written back one by one before the export reads them.
		db().updateHoleScore(score.getHoleScores().get(0));
		db().updateHoleScore(score.getHoleScores().get(1));
		flush();
		tapMenu(startMain(), "Export");
	}

	@Test
	public void exportWritesEveryPlayerCourseAndRound() throws Exception {
		exportOneRound("Anna & Co");
		assertEquals("Database exported", ShadowToast.getTextOfLatestToast());
		File file = new File(Environment.getExternalStorageDirectory(), "VelriVio/exported_database.xml");
		String xml = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
		// A well-formed document: one XML declaration, one root.
		DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
		// The name is escaped twice in the raw text: "&" appears as "&amp;amp;", so the attribute
		// value a parser reads holds "&amp;".
		assertTrue(xml, xml.contains("name=\"Anna &amp;amp; Co\""));
		assertTrue(xml, xml.contains("name=\"Oak Park\"") && xml.contains("par=\"3\"") && xml.contains("par=\"4\""));
		assertTrue(xml, xml.contains("time_enter=\"Tue Mar 05 14:07:09 GMT 2013\""));
		assertTrue(xml, xml.contains("score=\"2\"") && xml.contains("score=\"5\""));
	}

	@Test
	public void importRestoresTheExportOnceAndOnlyOnce() throws Exception {
		exportOneRound("Anna");

		// A new, empty database imports the file.
		getApplicationDatabase().delete();
		resetAppState();
		Main main = startMain();
		// Import runs twice. The counts of one player, one course and one round show that the
		// second run adds nothing.
		tapMenu(main, "Import");
		flush();
		assertEquals("Database imported", ShadowToast.getTextOfLatestToast());
		tapMenu(main, "Import");
		flush();

		assertEquals(1, db().getAllPlayers().size());
		List<Course> courses = db().getAllCourses();
		assertEquals(1, courses.size());
		// Par 3 + 4 = 7 and strokes 2 + 5 = 7 come back, along with hole 1's tee without a basket,
		// the OB on hole 1 and hole 2 marked unavailable.
		assertEquals(7, courses.get(0).getTotalPar());
		List<CourseScore> scores = db().getAllCourseScoresForCourseID(courses.get(0).getId());
		assertEquals(1, scores.size());
		assertEquals("Anna", scores.get(0).getPlayer().getName());
		assertEquals(7, scores.get(0).getTotalScore());
		Hole hole = courses.get(0).getHoles().get(0);
		assertTrue(hole.isTeeSet() && !hole.isBasketSet());
		assertTrue(scores.get(0).getHoleScores().get(0).getOb());
		assertFalse(scores.get(0).getHoleScores().get(1).isAvailable());
	}

	@Test
	public void exportThatFailsSaysError() throws Exception {
		// A course row without a mobile URL, which the serializer cannot write.
		course("Oak Park", 3);
		db().getDb().execSQL("UPDATE Course SET mobileURL = NULL");
		tapMenu(startMain(), "Export");
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Error exporting database. "));
	}

	@Test
	public void importWithoutFileSaysError() {
		// No export has run in this test, so there is no file to import.
		tapMenu(startMain(), "Import");
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Error importing database. "));
	}

	/**
	 * The database file of the app under test, removed so the import starts from an empty store.
	 */
	private static File getApplicationDatabase() {
		return org.robolectric.RuntimeEnvironment.getApplication().getDatabasePath("velrivio.db");
	}
}
