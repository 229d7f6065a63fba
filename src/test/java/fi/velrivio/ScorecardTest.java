/*
 * Stores rounds on one course and opens the scorecard list from Main. It checks the list rows, the
 * hole-by-hole table with colour-coded cells, deletion by long-press, and the file and email
 * exports. Each activity is built by hand from the intent the previous screen queued, and the main
 * looper is idled so posted work runs before the checks. File exports land under VelriVio on
 * external storage and take a numeric suffix rather than overwrite. Email exports write into
 * VelriVio/temp and start a send chooser.
 */
package fi.velrivio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import fi.velrivio.model.Course;
import fi.velrivio.model.CourseScore;
import fi.velrivio.model.HoleScore;
import fi.velrivio.model.Player;
import fi.velrivio.view.activity.Main;
import fi.velrivio.view.activity.Scoreboard;
import fi.velrivio.view.activity.ScoreboardsMenu;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Scorecards and their export, started from Main. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScorecardTest extends AppTest {

	/**
	 * Oak Park (pars 3, 4, 3): on Mar 05 Anna 2, 5 OB, 3 with hole 3 not played, and Bob 6, 2, 3;
	 * on Mar 06 Anna alone 3, 6, 3.
	 */
	static void storeRounds() throws Exception {
		Player anna = player("Anna");
		Player bob = player("Bob");
		Course course = course("Oak Park", 3, 4, 3);
		// Anna's and Bob's Mar 05 rounds share a time string, so the list shows them as one
		// scorecard.
		CourseScore annas = round(course, anna, "Tue Mar 05 14:07:09 GMT 2013", 2, 5, 3);
		round(course, bob, "Tue Mar 05 14:07:09 GMT 2013", 6, 2, 3);
		round(course, anna, "Wed Mar 06 10:00:00 GMT 2013", 3, 6, 3);
		// Hole indexes are zero-based: this marks hole 2 as OB and hole 3 as not played, which is
		// what makes Anna's Mar 05 total N/A.
		mark(annas.getHoleScores().get(1), true, true);
		mark(annas.getHoleScores().get(2), false, false);
	}

	/** Stores a hole's OB mark and availability the way Game does. */
	static void mark(HoleScore hole, boolean ob, boolean available) throws Exception {
		hole.setOb(ob);
		hole.setAvailable(available);
		db().updateHoleScore(hole);
		flush();
	}

	private ScoreboardsMenu openScorecards() {
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		main.findViewById(R.id.MainScorecardsButton).performClick();
		// Under Robolectric the click only queues an intent, so the menu activity is built from
		// that intent.
		return Robolectric.buildActivity(ScoreboardsMenu.class, shadowOf(main).getNextStartedActivity()).setup().get();
	}

	private Scoreboard openScorecard(ScoreboardsMenu menu, int row) {
		ListView list = (ListView) menu.findViewById(R.id.ScoreboardsMenuScorelist);
		// No view is passed and position and id are both the row index, so the list's click
		// handling has to work from the position.
		list.performItemClick(null, row, row);
		Scoreboard board = Robolectric.buildActivity(Scoreboard.class, shadowOf(menu).getNextStartedActivity()).setup().get();
		// Idles the main looper so work the scorecard posts during setup has run before the table
		// is read.
		shadowOf(Looper.getMainLooper()).idle();
		return board;
	}

	private static String text(TableRow row, int i) {
		return ((TextView) row.getChildAt(i)).getText().toString();
	}

	private static int colour(TableRow row, int i) {
		// Reads cell backgrounds as plain ColorDrawables; the cast fails if a cell has any other
		// kind of background.
		return ((ColorDrawable) row.getChildAt(i).getBackground()).getColor();
	}

	@Test
	public void scorecardsListNewestFirstAndTableShowsScoresAgainstPar() throws Exception {
		storeRounds();
		ScoreboardsMenu menu = openScorecards();
		ListView list = (ListView) menu.findViewById(R.id.ScoreboardsMenuScorelist);
		assertEquals(2, list.getAdapter().getCount());
		String[] rows = new String[2];
		for (int i = 0; i < 2; i++) {
			// Builds rows with getView rather than getChildAt, so the check does not depend on
			// layout having run.
			android.view.View row = list.getAdapter().getView(i, null, list);
			rows[i] = ((TextView) row.findViewById(R.id.ResultListTimePlayed)).getText() + " " + ((TextView) row.findViewById(R.id.ResultListPlayers)).getText();
		}
		assertEquals("Mar 06 2013 10:00 Anna(+2) ", rows[0]);
		// Anna's unplayed hole 3 shows '-' instead of a number; Bob's 6+2+3 = 11 on par 10 gives
		// +1.
		assertEquals("Mar 05 2013 14:07 Anna(-) Bob(+1) ", rows[1]);

		// Row 1 is the older Mar 05 card.
		Scoreboard board = openScorecard(menu, 1);
		assertEquals("Oak Park", ((TextView) board.findViewById(R.id.ScoreboardCourseName)).getText().toString());
		TableLayout table = (TableLayout) board.findViewById(R.id.ScoreboardTheBoard);
		// The table has a header, three hole rows and a total row.
		assertEquals(5, table.getChildCount());
		TableRow head = (TableRow) table.getChildAt(0), hole1 = (TableRow) table.getChildAt(1), hole2 = (TableRow) table.getChildAt(2),
				hole3 = (TableRow) table.getChildAt(3), total = (TableRow) table.getChildAt(4);
		assertEquals("Hole (par) Anna Bob", text(head, 0) + " " + text(head, 1) + " " + text(head, 2));
		assertEquals("1 (3) 2 6", text(hole1, 0) + " " + text(hole1, 1) + " " + text(hole1, 2));
		assertEquals("2 (4) 5 OB 2", text(hole2, 0) + " " + text(hole2, 1) + " " + text(hole2, 2));
		// Anna's unplayed cell is empty, hence the two spaces.
		assertEquals("3 (3)  3", text(hole3, 0) + " " + text(hole3, 1) + " " + text(hole3, 2));
		int[] colours = {colour(hole1, 1), colour(hole1, 2), colour(hole2, 1), colour(hole2, 2), colour(hole3, 1), colour(hole3, 2)};
		// Traced from the scores: -1 is DarkishBlue, +3 Red, +1 Yellow, -2 MediumBlue and 0 Green.
		// The 0 entry marks the unplayed cell, which is compared with Color.DKGRAY below.
		int[] expected = {R.color.DarkishBlue, R.color.Red, R.color.Yellow, R.color.MediumBlue, 0, R.color.Green};
		for (int i = 0; i < colours.length; i++) {
			assertEquals("cell " + i, expected[i] == 0 ? Color.DKGRAY : board.getResources().getColor(expected[i]), colours[i]);
		}
		// Par total is 10, Anna shows N/A because of the unplayed hole, and Bob's 11 is one over.
		assertEquals("10 N/A 11 (+1)", text(total, 0) + " " + text(total, 1) + " " + text(total, 2));

		// Long-press -> Delete (a course not from DGCR has no other item) removes the round.
		list.getChildAt(0).performLongClick();
		// Runs the posted long-press handling so the item dialog exists before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		assertEquals(1, items.getAdapter().getCount());
		assertEquals("Delete", items.getAdapter().getItem(0).toString());
		items.performItemClick(null, 0, 0);
		flush();
		assertEquals(1, list.getAdapter().getCount());
		// Row 0 was Anna's Mar 06 round, so the three stored scores drop to the two Mar 05 ones.
		assertEquals(2, db().getAllCourseScoresForCourseID(db().getAllCourses().get(0).getId()).size());
	}

	private Dialog exportMenu(Scoreboard board) {
		board.findViewById(R.id.ScoreboardExportButton).performClick();
		// The export button opens a dialog, fetched as the latest one shown, whose buttons pick
		// both format and target.
		return ShadowDialog.getLatestDialog();
	}

	private void export(Scoreboard board, int button) {
		exportMenu(board).findViewById(button).performClick();
	}

	private static String read(String path) throws Exception {
		return new String(Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "VelriVio/" + path).toPath()), StandardCharsets.UTF_8);
	}

	@Test
	public void exportsWriteFilesUnderVelriVioNeverOverwritten() throws Exception {
		storeRounds();
		Scoreboard board = openScorecard(openScorecards(), 1);
		// The export file base name is the course name plus the round's date.
		String name = "Oak Park - Mar 05 2013";
		// storeRounds sets no course type, and for such a course this button is disabled.
		assertFalse(exportMenu(board).findViewById(R.id.ExportMenuDiscGolfScoresButton).isEnabled());

		export(board, R.id.ExportMenuCSVToFileButton);
		assertEquals("File saved (" + Environment.getExternalStorageDirectory() + "/VelriVio/" + name + ".csv)", ShadowToast.getTextOfLatestToast());
		// Writes one line per player per hole, holes in order and players in card order. Neither
		// the OB mark nor the unplayed flag is written, so Anna's hole 3 still shows 3.
		assertEquals("player,hole,par,score\nAnna,1,3,2\nBob,1,3,6\nAnna,2,4,5\nBob,2,4,2\nAnna,3,3,3\nBob,3,3,3\n", read(name + ".csv"));

		export(board, R.id.ExportMenuXMLToFileButton);
		// The second export must not overwrite the first: it goes to _1 with the same content.
		export(board, R.id.ExportMenuXMLToFileButton);
		// Drops whitespace before each tag so the match ignores indentation.
		String xml = read(name + "_1.xml").replaceAll("\\s+<", "<");
		assertEquals(read(name + ".xml"), read(name + "_1.xml"));
		assertTrue(xml, xml.contains("<course_score name=\"Oak Park\" time=\"Mar 05 2013 14:07\"><hole number=\"1\" par=\"3\">"
				+ "<score player=\"Anna\">2</score><score player=\"Bob\">6</score></hole><hole number=\"2\" par=\"4\">"));

		export(board, R.id.ExportMenuImageToFileButton);
		export(board, R.id.ExportMenuImageToFileButton);
		// File image exports use the .jpeg extension, while the email export below uses .jpg.
		assertTrue(new File(Environment.getExternalStorageDirectory(), "VelriVio/" + name + "_1.jpeg").length() > 0);
	}

	@Test
	public void emailExportsWriteUnderTempAndOpenSendChooser() throws Exception {
		storeRounds();
		Scoreboard board = openScorecard(openScorecards(), 1);
		int[] buttons = {R.id.ExportMenuImageToEmailButton, R.id.ExportMenuXMLToEmailButton, R.id.ExportMenuCSVToEmailButton};
		String[] types = {"image/jpeg", "text/xml", "text/csv"};
		// Email exports go to VelriVio/temp under the plain name, with no suffix.
		String[] files = {"temp/Oak Park - Mar 05 2013.jpg", "temp/Oak Park - Mar 05 2013.xml", "temp/Oak Park - Mar 05 2013.csv"};
		for (int i = 0; i < buttons.length; i++) {
			export(board, buttons[i]);
			// Each button starts a chooser wrapping an ACTION_SEND whose type and stream point at
			// the written file.
			Intent chooser = shadowOf(board).getNextStartedActivity();
			assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
			Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
			assertEquals(Intent.ACTION_SEND, send.getAction());
			assertEquals(types[i], send.getType());
			File file = new File(Environment.getExternalStorageDirectory(), "VelriVio/" + files[i]);
			assertEquals(Uri.fromFile(file), send.getParcelableExtra(Intent.EXTRA_STREAM));
			assertTrue(files[i], file.length() > 0);
		}
		// The emailed CSV has the same content as the file export.
		assertTrue(read(files[2]).startsWith("player,hole,par,score\nAnna,1,3,2\n"));
	}
}
