/*
 * Robolectric tests of the DGCR features: importing courses by name or by location, the course
 * finder, refreshing a course, sending a score and the disc images. They run against DgcrServer,
 * whose address each test writes to the dgcr.api system property. AsyncTask work goes through
 * inBackground, which runs each task on its own thread and joins it, so the result is already
 * waiting on the main looper for idle() or await() to deliver. Some tests use a JDK HttpServer
 * instead, which returns fixed XML or records request bodies, to check DgcrAPI's parsing and form
 * encoding directly.
 */
package fi.velrivio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dgcoursereview.DgcrServer;
import com.sun.net.httpserver.HttpServer;
import com.google.analytics.tracking.android.EasyTracker;

import fi.velrivio.controller.DgcrAPI;
import fi.velrivio.model.Course;
import fi.velrivio.model.CourseScore;
import fi.velrivio.model.Hole;
import fi.velrivio.view.activity.*;
import fi.velrivio.view.dialog.DGCRDialog;

import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** The DGCR jobs, against the DGCR stand-in server of stubs/. */
public class DgcrTest extends AppTest {

	/**
	 * Static, so the server starts once and is kept across tests; only its recorded rounds are
	 * cleared before each test.
	 */
	private static DgcrServer server;

	@Before
	public void startStandIn() throws Exception {
		if (server == null) {
			server = DgcrServer.start();
		}
		// Reset before every test because some tests point the property at an unreachable port or
		// a local HttpServer.
		System.setProperty("dgcr.api", server.url());
		server.rounds.clear();
		// AsyncTasks run their background part at once on a thread of its own, as on a device;
		// idle() then runs what they post back.
		ShadowPausedAsyncTask.overrideExecutor(DgcrTest::inBackground);
	}

	/**
	 * Joining makes the background part finish before the caller goes on, so the order is fixed:
	 * work done, result posted, result delivered on the next idle().
	 */
	private static void inBackground(Runnable task) {
		Thread thread = new Thread(task);
		thread.start();
		try {
			thread.join();
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Asks the adapter for row i with no view to reuse, so the test does not depend on the
	 * ListView having laid out its children.
	 */
	private static View row(ListView list, int i) {
		return list.getAdapter().getView(i, null, list);
	}

	private static String text(Dialog dialog, int id) {
		return text(dialog.getWindow().getDecorView(), id);
	}

	/**
	 * Drawables are compared by the resource id Robolectric recorded when they were loaded.
	 */
	private static int drawableId(Drawable drawable) {
		return shadowOf(drawable).getCreatedFromResId();
	}

	private static LocationManager location(Activity activity) {
		return (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
	}

	/** Idles the main looper until the background work has shown its result, 5 seconds at most. */
	private static void await(BooleanSupplier shown) throws InterruptedException {
		// Polls at most 100 times at 50 ms, idling the looper each time; on timeout it returns
		// quietly, so callers assert the condition again afterwards.
		for (int i = 0; i < 100 && !shown.getAsBoolean(); i++) {
			Thread.sleep(50);
			idle();
		}
	}

	private static void fix(Activity activity, double lat, double lon) {
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(lon);
		// simulateLocation hands the fix to the listeners the activity registered, and idle() then
		// runs whatever they post.
		shadowOf(location(activity)).simulateLocation(fix);
		idle();
	}

	/** Edit courses -> Import from DGCR, search by name, tick rows, import with hole info. */
	@Test
	public void importCoursesFromDgcrByName() throws Exception {
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		main.findViewById(R.id.MainEditCoursesButton).performClick();
		CourseList courseList = opened(main, CourseList.class);
		courseList.findViewById(R.id.CourseListImportFromDGCR).performClick();
		ImportCourseFromDGCR screen = opened(courseList, ImportCourseFromDGCR.class);

		Button search = (Button) screen.findViewById(R.id.ImportCourseFromDGCRSearchButton);
		Button importButton = (Button) screen.findViewById(R.id.ImportCourseFromDGCRImportButton);
		// Search stays disabled while the search text is empty.
		assertFalse(search.isEnabled());
		((EditText) screen.findViewById(R.id.ImportCourseFromDGCRSearchText)).setText("oak");
		assertTrue(search.isEnabled());
		search.performClick();
		ListView list = (ListView) screen.findViewById(R.id.ImportCourseFromDGCRCourseList);
		// The found courses reach the adapter on the UI thread, together with its notification.
		assertEquals(0, list.getAdapter().getCount());
		idle();
		assertEquals("Search done. 2 courses found", text(screen, R.id.ImportCourseFromDGCRHintLabel));
		View oakPark = row(list, 0);
		assertEquals("Oak Park DGC, 4 holes", text(oakPark, R.id.DGCRlistItemDescription));
		assertEquals("12 reviews", text(oakPark, R.id.DGCRlistItemReviewCount));
		assertEquals(R.drawable.discs_3_5, drawableId(((ImageView) oakPark.findViewById(R.id.DGCRlistItemDiscImage)).getDrawable()));
		assertEquals("Oak Valley, 3 holes", text(row(list, 1), R.id.DGCRlistItemDescription));

		// Long-press: the course's mobile site.
		row(list, 1).performLongClick();
		Intent site = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, site.getAction());
		assertEquals("http://www.dgcoursereview.com/mobile/course.php?id=104", site.getDataString());

		// Ticking enables Import, unticking the last one disables it again.
		assertFalse(importButton.isEnabled());
		// Clicking a row toggles its checkbox, and Import is enabled only while a row is ticked;
		// the third click leaves Oak Park ticked, to be imported along with row 1.
		oakPark.performClick();
		assertTrue(importButton.isEnabled() && ((CheckBox) oakPark.findViewById(R.id.DGCRlistItemCheckBox)).isChecked());
		oakPark.performClick();
		assertFalse(importButton.isEnabled());
		oakPark.performClick();
		row(list, 1).performClick();
		importButton.performClick();
		// The hole info is fetched off the UI thread.
		assertFalse(screen.isFinishing());
		// isFinishing turns true once the detail fetches are done and the screen finishes; flush
		// then completes the database writes the import queued.
		await(screen::isFinishing);
		flush();
		assertEquals("2 courses imported", ShadowToast.getTextOfLatestToast());
		assertTrue(screen.isFinishing());

		List<Course> courses = db().getAllCourses();
		assertEquals(2, courses.size());
		// The imported course carries the DGCR type, remote id, tee id and review count, and its
		// pars and lengths come from the detail fetch.
		Course imported = courses.get(0);
		assertEquals("Oak Park DGC", imported.getName());
		assertEquals(Course.TYPE_DGCR, imported.getType());
		assertEquals(101, imported.getRemoteID());
		assertEquals(1, imported.getTeeId());
		assertEquals("12", imported.getReviewCount());
		assertEquals(Arrays.asList(3, 3, 4, 3), pars(imported));
		assertEquals(Arrays.asList(250, 280, 390, 210), lengths(imported));
	}

	/**
	 * Collects hole pars in course order so a whole course is checked with one assertEquals.
	 */
	private static List<Integer> pars(Course course) {
		List<Integer> pars = new ArrayList<Integer>();
		for (Hole hole : course.getHoles()) {
			pars.add(hole.getPar());
		}
		return pars;
	}

	private static List<Integer> lengths(Course course) {
		List<Integer> lengths = new ArrayList<Integer>();
		for (Hole hole : course.getHoles()) {
			lengths.add(hole.getLength());
		}
		return lengths;
	}

	/** Import from DGCR by location: network location off -> the dialog and its settings button; on -> nearby courses; a failed search. */
	@Test
	public void importFromDgcrByLocationAndFailedSearch() {
		ImportCourseFromDGCR screen = Robolectric.buildActivity(ImportCourseFromDGCR.class).setup().get();
		View nearby = screen.findViewById(R.id.ImportCourseFromDGCRGeoSearchButton);
		// With the network provider disabled, the nearby search shows the location dialog instead
		// of searching; its settings button opens the location source settings and closes the
		// dialog.
		shadowOf(location(screen)).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		nearby.performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("Location service disabled", shadowOf(dialog).getTitle().toString());
		dialog.findViewById(R.id.DiaLocationDisabledSettingsButton).performClick();
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(screen).getNextStartedActivity().getAction());
		assertFalse(dialog.isShowing());

		shadowOf(location(screen)).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		nearby.performClick();
		// The fix starts the nearby search; inBackground finishes it at once and fix's idle()
		// delivers the result, so the hint can be read straight away.
		fix(screen, 60.17, 24.94);
		// Within 15 miles: three courses; Meadow Field has no holes and is dropped.
		assertEquals("Search done. 3 courses found", text(screen, R.id.ImportCourseFromDGCRHintLabel));
		ListView list = (ListView) screen.findViewById(R.id.ImportCourseFromDGCRCourseList);
		assertEquals("Birch & Rock DGC, 3 holes", text(row(list, 0), R.id.DGCRlistItemDescription));

		// Port 1 on the loopback address is expected to refuse the connection, so the search fails
		// and the hint turns to the red error text.
		System.setProperty("dgcr.api", "http://127.0.0.1:1/api/");
		((EditText) screen.findViewById(R.id.ImportCourseFromDGCRSearchText)).setText("oak");
		screen.findViewById(R.id.ImportCourseFromDGCRSearchButton).performClick();
		idle();
		TextView hint = (TextView) screen.findViewById(R.id.ImportCourseFromDGCRHintLabel);
		assertEquals("Error searching courses", hint.getText().toString());
		assertEquals(screen.getResources().getColor(R.color.Red), hint.getCurrentTextColor());
	}

	/** Main -> Course finder; a network fix lists nearby courses nearest first. */
	@Test
	public void courseFinderListsNearbyCoursesNearestFirst() throws Exception {
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		shadowOf(location(main)).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		main.findViewById(R.id.MainCourseFinderButton).performClick();
		CourseFinder finder = opened(main, CourseFinder.class);
		assertEquals("Looking for nearby courses...", text(finder, R.id.CourseFinderInfoLabel));
		fix(finder, 60.17, 24.94);
		assertEquals("Search done. 3 courses nearby", text(finder, R.id.CourseFinderInfoLabel));

		ListView list = (ListView) finder.findViewById(R.id.CourseFinderCourseList);
		assertEquals(3, list.getAdapter().getCount());
		View first = row(list, 0);
		assertEquals("Oak Park DGC", text(first, R.id.CourseFinderCourseName));
		// Rows are ordered by distance, nearest first, with distances in miles to one decimal.
		assertEquals("2.5 mi", text(first, R.id.CourseFinderDistance));
		assertEquals("4 holes", text(first, R.id.CourseFinderHoleCount));
		assertEquals("12 reviews", text(first, R.id.CourseFinderReviewCount));
		assertEquals("Helsinki", text(first, R.id.CourseFinderCity));
		// A course that is neither private nor pay-to-play gets INVISIBLE icons, not GONE, so the
		// icons still take their space in the row.
		assertEquals(View.INVISIBLE, first.findViewById(R.id.CourseFinderPrivateImage).getVisibility());
		assertEquals(View.INVISIBLE, first.findViewById(R.id.CourseFinderPayToPlayImage).getVisibility());
		View second = row(list, 1);
		assertEquals("Pine Hill", text(second, R.id.CourseFinderCourseName));
		assertEquals("5.5 mi", text(second, R.id.CourseFinderDistance));
		assertEquals(View.VISIBLE, second.findViewById(R.id.CourseFinderPrivateImage).getVisibility());
		assertEquals(View.VISIBLE, second.findViewById(R.id.CourseFinderPayToPlayImage).getVisibility());
		assertEquals("Birch & Rock DGC", text(row(list, 2), R.id.CourseFinderCourseName));

		first.findViewById(R.id.CourseFinderDirectionsButton).performClick();
		Intent maps = shadowOf(finder).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, maps.getAction());
		// The directions intent's destination is the course's latitude and longitude, formatted
		// with six decimals.
		assertEquals("http://maps.google.com/maps?daddr=60.200000,24.900000", maps.getDataString());
		// The tracker keeps sent events in a private list named sent, read through field(); the
		// last event must carry the directionsButton label.
		List<?> events = (List<?>) field(EasyTracker.getInstance(finder), "sent");
		assertEquals("directionsButton", ((Map<?, ?>) events.get(events.size() - 1)).get("label"));
		first.findViewById(R.id.CourseFinderOpenMobileSiteButton).performClick();
		assertEquals("http://www.dgcoursereview.com/mobile/course.php?id=101", shadowOf(finder).getNextStartedActivity().getDataString());
	}

	/** Course finder with network location off: the dialog; the search started on resume gets its fix once location is on. */
	@Test
	public void courseFinderWithLocationOff() {
		CourseFinder finder = Robolectric.buildActivity(CourseFinder.class).setup().get();
		// With location off, setup shows the dialog, yet the search has started; enabling the
		// provider and sending a fix completes it.
		assertEquals("Location service disabled", shadowOf(ShadowDialog.getLatestDialog()).getTitle().toString());
		assertEquals("Looking for nearby courses...", text(finder, R.id.CourseFinderInfoLabel));
		shadowOf(location(finder)).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		fix(finder, 60.17, 24.94);
		assertEquals("Search done. 3 courses nearby", text(finder, R.id.CourseFinderInfoLabel));
	}

	/** Course finder: the found courses reach the list on the UI thread; a failed search says so. */
	@Test
	public void courseFinderHandsResultsToTheUiThreadAndShowsAFailedSearch() {
		List<Runnable> tasks = new ArrayList<Runnable>();
		// Here AsyncTasks are only collected, so the test chooses when each background part runs
		// and can check the list before and after delivery.
		ShadowPausedAsyncTask.overrideExecutor(tasks::add);
		// Location is turned on before CourseFinder starts, so the search begins when the finder
		// resumes.
		shadowOf(location(start(Main.class))).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		CourseFinder finder = start(CourseFinder.class);
		fix(finder, 60.17, 24.94);
		inBackground(tasks.remove(0));
		ListView list = (ListView) finder.findViewById(R.id.CourseFinderCourseList);
		// The task has run but its result is still queued on the main looper, so the list stays
		// empty until idle().
		assertEquals(0, list.getAdapter().getCount());
		idle();
		assertEquals(3, list.getAdapter().getCount());

		System.setProperty("dgcr.api", "http://127.0.0.1:1/api/");
		// A second finder with the unreachable address: its collected task fails and the info
		// label shows the error.
		CourseFinder failing = start(CourseFinder.class);
		fix(failing, 60.17, 24.94);
		inBackground(tasks.remove(0));
		idle();
		assertEquals("Error searching courses", text(failing, R.id.CourseFinderInfoLabel));
	}

	/** Edit courses -> a DGCR course: warning, rating disc, reviews, refresh stores the chosen tee set. */
	@Test
	public void editDgcrCourseRefreshesCourseInfo() throws Exception {
		// The course is first saved as a local course, then turned into DGCR course 102 with
		// updateCourse, so the refresh replaces its five par-3 holes.
		Course pineHill = course("Pine Hill", 3, 3, 3, 3, 3);
		pineHill.setType(Course.TYPE_DGCR);
		pineHill.setRemoteID(102);
		pineHill.setRating("4.2");
		pineHill.setReviewCount("40");
		pineHill.setMobileURL("http://www.dgcoursereview.com/mobile/course.php?id=102");
		db().updateCourse(pineHill);
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		main.findViewById(R.id.MainEditCoursesButton).performClick();
		CourseList courseList = opened(main, CourseList.class);
		ListView courses = (ListView) courseList.findViewById(R.id.CourseList);
		courses.performItemClick(row(courses, 0), 0, 0);
		EditCourse edit = opened(courseList, EditCourse.class);

		// Opening a DGCR course for editing first shows a warning dialog, whose OK button only
		// closes it.
		Dialog warning = ShadowDialog.getLatestDialog();
		assertEquals("Editing a DGCR course", shadowOf(warning).getTitle().toString());
		warning.findViewById(R.id.DiaCannotEditCourseOkButton).performClick();
		assertFalse(warning.isShowing());
		assertEquals("40 reviews", text(edit, R.id.EditCourseReviewCount));
		assertEquals(R.drawable.discs_4, drawableId(((ImageView) edit.findViewById(R.id.EditCourseDiscImage)).getDrawable()));

		// The refresh fetches in the background; idle() delivers the result, and flush finishes
		// the database update it queues.
		edit.findViewById(R.id.EditCourseRefreshCourseInfo).performClick();
		idle();
		flush();
		assertEquals("Course info refreshed", ShadowToast.getTextOfLatestToast());
		// Tee 1 (red) has no lengths, so tee 2 (blue) is the one stored.
		Course refreshed = db().getAllCourses().get(0);
		assertEquals(Arrays.asList(3, 4, 3, 4, 3), pars(refreshed));
		assertEquals(Arrays.asList(310, 380, 260, 440, 200), lengths(refreshed));

		edit.findViewById(R.id.EditCourseOpenMobileSiteButton).performClick();
		Intent site = shadowOf(edit).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, site.getAction());
		assertEquals("http://www.dgcoursereview.com/mobile/course.php?id=102", site.getDataString());
	}

	/**
	 * Export on the scoreboard opens a menu dialog, and its DGCR button opens the send dialog,
	 * which is then the latest dialog.
	 */
	private Dialog openSendDialog(Scoreboard scoreboard) {
		scoreboard.findViewById(R.id.ScoreboardExportButton).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.ExportMenuDGCRButton).performClick();
		return ShadowDialog.getLatestDialog();
	}

	/** A scorecard's Export -> DGCR; the stand-in receives and records the round. */
	@Test
	public void sendScoreToDgcr() throws Exception {
		Course course = course("Oak Park DGC", 3, 3, 4, 3);
		course.setType(Course.TYPE_DGCR);
		course.setRemoteID(101);
		String time = "Tue Mar 05 14:07:09 GMT 2013";
		// The Scoreboard reads the static Main.scoreToShow at setup, so two one-player rounds give
		// a two-row player list in the send dialog.
		Main.scoreToShow = Arrays.asList(round(course, player("Anna"), time, 3, 4, 5, 3), round(course, player("Ben"), time, 2, 3, 4, 12));
		Scoreboard scoreboard = Robolectric.buildActivity(Scoreboard.class).setup().get();
		Dialog dialog = openSendDialog(scoreboard);
		Button send = (Button) dialog.findViewById(R.id.DiaSendScoreToDGCRSendButton);
		// Send needs both a username and a password.
		assertFalse(send.isEnabled());
		((EditText) dialog.findViewById(R.id.DiaSendScoreToDGCRUsernameText)).setText("velri");
		assertFalse(send.isEnabled());
		((EditText) dialog.findViewById(R.id.DiaSendScoreToDGCRPasswordText)).setText("disc1234");
		assertTrue(send.isEnabled());
		ListView players = (ListView) dialog.findViewById(R.id.DiaSendScoreToDGCRPlayerList);
		// Picking row 1 selects the second round, so the strokes posted are that round's 2,3,4,12.
		row(players, 1).performClick();
		send.performClick();
		// The round is posted off the UI thread.
		assertTrue(dialog.isShowing());
		await(() -> !dialog.isShowing());

		assertEquals("Score sent successfully", ShadowToast.getTextOfLatestToast());
		assertFalse(dialog.isShowing());
		assertEquals(1, server.rounds.size());
		Map<String, String> round = server.rounds.get(0);
		assertEquals("velri", round.get("username"));
		// The password reaches the server as the Tools.md5 hash, not as the typed text.
		assertEquals(fi.velrivio.misc.Tools.md5("disc1234"), round.get("password"));
		assertEquals("101", round.get("id"));
		assertEquals("4", round.get("holes"));
		// The entered time is sent as a year-month-day date; with no tee id set on the course the
		// tee field is 1, while the next test sets 2 and gets 2.
		assertEquals("2013-03-05", round.get("date_played"));
		assertEquals("1", round.get("tee"));
		assertEquals("2,3,4,12", round.get("strokes"));
	}

	/** Sending a score: a refused send shows the error label and keeps the dialog; remembered credentials fill the next one. */
	@Test
	public void refusedSendShowsErrorAndRememberedCredentialsFillNextDialog() throws Exception {
		Course course = course("Oak Park DGC", 3, 3, 4, 3);
		course.setType(Course.TYPE_DGCR);
		course.setRemoteID(101);
		course.setTeeId(2);
		Main.scoreToShow = Arrays.asList(round(course, player("Anna"), "Tue Mar 05 14:07:09 GMT 2013", 3, 4, 5, 3));
		Scoreboard scoreboard = Robolectric.buildActivity(Scoreboard.class).setup().get();
		Dialog dialog = openSendDialog(scoreboard);
		View error = dialog.findViewById(R.id.DiaSendScoreToDGCRErrorLabel);
		assertEquals(View.INVISIBLE, error.getVisibility());
		((EditText) dialog.findViewById(R.id.DiaSendScoreToDGCRUsernameText)).setText("velri");
		((EditText) dialog.findViewById(R.id.DiaSendScoreToDGCRPasswordText)).setText("wrong");
		((CheckBox) dialog.findViewById(R.id.DiaSendScoreToDGCRStoreCredentialsCheckbox)).setChecked(true);
		dialog.findViewById(R.id.DiaSendScoreToDGCRSendButton).performClick();
		await(() -> error.getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, error.getVisibility());
		assertTrue(dialog.isShowing());
		assertTrue(server.rounds.isEmpty());

		((EditText) dialog.findViewById(R.id.DiaSendScoreToDGCRPasswordText)).setText("disc1234");
		dialog.findViewById(R.id.DiaSendScoreToDGCRSendButton).performClick();
		await(() -> !dialog.isShowing());
		assertFalse(dialog.isShowing());

		Dialog next = openSendDialog(scoreboard);
		assertEquals("velri", text(next, R.id.DiaSendScoreToDGCRUsernameText));
		assertEquals("disc1234", text(next, R.id.DiaSendScoreToDGCRPasswordText));
		assertTrue(((CheckBox) next.findViewById(R.id.DiaSendScoreToDGCRStoreCredentialsCheckbox)).isChecked());
		next.findViewById(R.id.DiaSendScoreToDGCRSendButton).performClick();
		await(() -> !next.isShowing());
		assertEquals(2, server.rounds.size());
		// The course's tee id of 2 is what the send posts as tee.
		assertEquals("2", server.rounds.get(1).get("tee"));
	}

	/** The DGCR course dialog shows the rating disc and reviews and opens the mobile site. */
	@Test
	public void dgcrCourseDialog() {
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		Course course = new Course("Oak Park DGC");
		course.setRating("3.6");
		course.setReviewCount("12");
		course.setMobileURL("http://www.dgcoursereview.com/mobile/course.php?id=101");
		DGCRDialog dialog = new DGCRDialog(main, course);
		dialog.show();
		assertEquals("Oak Park DGC", shadowOf(dialog).getTitle().toString());
		assertEquals("12 reviews", text(dialog, R.id.DGCRDialogReviewCount));
		assertEquals(R.drawable.discs_3_5, drawableId(((ImageView) dialog.findViewById(R.id.DGCRDialogDiscImage)).getDrawable()));
		dialog.findViewById(R.id.DGCRDialogOpenMobileUrlButton).performClick();
		assertEquals("http://www.dgcoursereview.com/mobile/course.php?id=101", shadowOf(main).getNextStartedActivity().getDataString());

		// A course not rated yet: the dialog opens with no disc.
		course.setRating("undefined");
		// This dialog is never shown; its views exist from the constructor, and an undefined
		// rating leaves the disc image empty.
		assertNull(((ImageView) new DGCRDialog(main, course).findViewById(R.id.DGCRDialogDiscImage)).getDrawable());
	}

	/** The send form: a username with a letter outside ASCII reaches the server as typed. */
	@Test
	public void sendScoreEncodesTheForm() throws Exception {
		Course course = course("Oak Park DGC", 3, 3, 4, 3);
		course.setRemoteID(101);
		CourseScore score = round(course, player("Anna"), "Tue Mar 05 14:07:09 GMT 2013", 3, 4, 5, 3);
		List<String> bodies = new ArrayList<String>();
		// Port 0 lets the system pick a free port, which is read back through getAddress for
		// dgcr.api.
		HttpServer canned = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		canned.createContext("/", exchange -> {
			bodies.add(new String(exchange.getRequestBody().readAllBytes(), "UTF-8"));
			// Length -1 sends a reply with no body, and sendScore returns true for this 200 reply.
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		canned.start();
		try {
			System.setProperty("dgcr.api", "http://127.0.0.1:" + canned.getAddress().getPort() + "/");
			assertTrue(DgcrAPI.sendScore(score, "V\u00e4in\u00f6", fi.velrivio.misc.Tools.md5("disc1234")));
			// The regex needs fields both before and after username; decoding the captured value
			// as UTF-8 must give back the typed letters.
			assertEquals("V\u00e4in\u00f6", URLDecoder.decode(bodies.get(0).replaceAll("(?s).*&username=([^&]*)&.*", "$1"), "UTF-8"));
		} finally {
			canned.stop(0);
		}
	}

	/** DgcrAPI's parsing: courses without an id or holes are dropped; the tee set is the first coloured one with lengths, else the first coloured one. */
	@Test
	public void dgcrApiDropsIncompleteCoursesAndChoosesTheTeeSet() throws Exception {
		Map<String, String> answers = new HashMap<String, String>();
		// Of the four courses in the search answer, only the first has both course_id and holes,
		// and the entity in its name must come back decoded.
		answers.put("findname", "<r><c><course_id>7</course_id><holes>9</holes><name>Kept &amp; Co</name></c>"
				+ "<c><holes>9</holes><name>No id</name></c><c><course_id>8</course_id><name>No holes</name></c><c/></r>");
		answers.put("1", "<r><h><hole_num>1</hole_num><tee_1_clr>red</tee_1_clr><tee_1_par>3</tee_1_par>"
				+ "<tee_2_clr>blue</tee_2_clr><tee_2_par>4</tee_2_par><tee_2_len>300</tee_2_len></h></r>");
		answers.put("2", "<r><h><hole_num>1</hole_num><tee_3_clr>gold</tee_3_clr><tee_3_par>5</tee_3_par><tee_4_par>2</tee_4_par></h></r>");
		answers.put("3", "<r><h><hole_num>1</hole_num><tee_1_par>4</tee_1_par><tee_1_len>300</tee_1_len></h></r>");
		HttpServer canned = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		canned.createContext("/", exchange -> {
			String query = exchange.getRequestURI().getQuery();
			// Search requests are told apart by findname in the query; detail requests are
			// answered by their id parameter, which the regex expects between & signs.
			byte[] xml = answers.get(query.contains("findname") ? "findname" : query.replaceAll(".*&id=(\\d+)&.*", "$1")).getBytes("UTF-8");
			exchange.sendResponseHeaders(200, xml.length);
			exchange.getResponseBody().write(xml);
			exchange.close();
		});
		canned.start();
		try {
			System.setProperty("dgcr.api", "http://127.0.0.1:" + canned.getAddress().getPort() + "/");
			List<Course> found = DgcrAPI.searchCourses("any");
			assertEquals(1, found.size());
			assertEquals("Kept & Co", found.get(0).getName());
			assertEquals(9, found.get(0).getNumberOfHoles());

			// Course 1: tee 1 is coloured but has no length, so coloured tee 2 with length 300
			// wins. Course 2: no coloured tee has a length, so the first coloured one, tee 3, is
			// kept with par 5 and length 0, and the uncoloured tee 4 is skipped.
			int[][] expected = {{1, 2, 4, 300}, {2, 3, 5, 0}}; // id, tee, par, length
			for (int[] e : expected) {
				Course course = new Course("C");
				course.getHoles().add(new Hole(3));
				course.setRemoteID(e[0]);
				Course details = DgcrAPI.getCourseDetails(course);
				assertEquals(e[1], details.getTeeId());
				assertEquals(e[2], details.getParForHole(0));
				assertEquals(e[3], details.getLengthForHole(0));
			}
			// No tee set has a colour: the course itself comes back.
			Course course = new Course("C");
			course.getHoles().add(new Hole(3));
			course.setRemoteID(3);
			// Course 3's only tee has a par and a length but no colour, so getCourseDetails
			// returns the same object untouched and its tee id stays 0.
			assertSame(course, DgcrAPI.getCourseDetails(course));
			assertEquals(0, course.getTeeId());
		} finally {
			canned.stop(0);
		}
	}

	@Test
	public void discImageRoundsToTheNearestHalfDisc() {
		Context context = RuntimeEnvironment.getApplication();
		// Ratings round to the nearest half and halves round up: 0.24 gives 0, 0.25 gives 0.5,
		// 2.25 gives 2.5, 4.74 gives 4.5 and 4.75 gives 5. At the ends, -1 gives the empty disc
		// and 5 the full one.
		double[] ratings = {-1, 0.24, 0.25, 1.3, 2.2, 2.25, 3.8, 4.74, 4.75, 5};
		int[] discs = {R.drawable.discs_0, R.drawable.discs_0, R.drawable.discs_0_5, R.drawable.discs_1_5, R.drawable.discs_2,
				R.drawable.discs_2_5, R.drawable.discs_4, R.drawable.discs_4_5, R.drawable.discs_5, R.drawable.discs_5};
		for (int i = 0; i < ratings.length; i++) {
			assertEquals("rating " + ratings[i], discs[i], drawableId(DgcrAPI.getDiscImage(context, ratings[i])));
		}
		// The String overload parses the rating first: 3.6 lands on 3.5, and undefined, which is
		// not a number, gives null.
		assertEquals(R.drawable.discs_3_5, drawableId(DgcrAPI.getDiscImage(context, "3.6")));
		assertNull(DgcrAPI.getDiscImage(context, "undefined"));
	}
}
