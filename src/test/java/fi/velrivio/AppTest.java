package fi.velrivio;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import fi.velrivio.controller.DatabaseManager;
import fi.velrivio.controller.EventManager;
import fi.velrivio.misc.Configuration;
import fi.velrivio.model.Course;
import fi.velrivio.model.CourseScore;
import fi.velrivio.model.Hole;
import fi.velrivio.model.Player;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Base of the app's tests: every test starts with an empty database and fresh settings, since
 * the app keeps them in static fields that outlive one test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	@Before
	public void resetAppState() throws Exception {
		android.database.sqlite.SQLiteDatabase old = (android.database.sqlite.SQLiteDatabase) getStatic(DatabaseManager.class, "db");
		if (old != null) {
			flush();
			old.close();
		}
		setStatic(DatabaseManager.class, "instance", null);
		setStatic(DatabaseManager.class, "db", null);
		setStatic(DatabaseManager.class, "courseScoreList", null);
		setStatic(DatabaseManager.class, "firstRun", true);
		setStatic(Configuration.class, "instance", null);
		((List<?>) getStatic(EventManager.class, "eventListeners")).clear();
		setStatic(fi.velrivio.view.activity.Main.class, "dbManager", null);
		setStatic(fi.velrivio.view.activity.Game.class, "theHole", 0);
	}

	protected static DatabaseManager db() {
		return DatabaseManager.getInstance(RuntimeEnvironment.getApplication());
	}

	/** Waits for the database's queued writes, then runs what they posted to the UI thread. */
	protected static void flush() throws Exception {
		((ExecutorService) getStatic(DatabaseManager.class, "executor")).submit(new Runnable() {
			public void run() {
			}
		}).get();
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static Player player(String name) {
		Player player = new Player(name);
		db().savePlayer(player);
		return player;
	}

	protected static Course course(String name, Integer... pars) throws Exception {
		Course course = new Course(name);
		for (int par : pars) {
			course.getHoles().add(new Hole(par));
		}
		db().saveCourse(course);
		flush();
		return course;
	}

	/** Stores a round of one player with the given strokes per hole. */
	protected static CourseScore round(Course course, Player player, String time, int... strokes) throws Exception {
		CourseScore score = CourseScore.createScoreBoard(course, new ArrayList<Player>(Arrays.asList(player))).get(0);
		score.setTimeEnter(time);
		for (int i = 0; i < strokes.length; i++) {
			score.setScoreForHole(i, strokes[i]);
		}
		db().saveCourseScore(score);
		flush();
		return score;
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static <T extends Activity> T start(Class<T> screen) {
		return Robolectric.buildActivity(screen).setup().get();
	}

	/** Taps the view with this id. */
	protected static void tap(Activity activity, int id) {
		activity.findViewById(id).performClick();
		idle();
	}

	/** The screen the activity started last, checked to be of this class and then created. */
	protected static <T extends Activity> T opened(Activity from, Class<T> screen) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	protected static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	protected static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	/** The list with this id, after the pending layout has made its rows. */
	protected static ListView list(Activity activity, int id) {
		return list(activity.getWindow().getDecorView(), id);
	}

	protected static ListView list(View root, int id) {
		ListView list = (ListView) root.findViewById(id);
		idle();
		return list;
	}

	protected static void tapItem(ListView list, int position) {
		shadowOf(list).performItemClick(position);
		idle();
	}

	/** Long-presses a row and picks the context menu item with this title. */
	protected static void longPress(ListView list, int position, String item) {
		list.getChildAt(position).performLongClick();
		idle();
		AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
		ListView items = menu.getListView();
		for (int i = 0; i < items.getAdapter().getCount(); i++) {
			if (items.getAdapter().getItem(i).toString().equals(item)) {
				items.performItemClick(null, i, i);
				idle();
				return;
			}
		}
		throw new AssertionError("no context item " + item);
	}

	/** Reads a private field, e.g. of a stand-in, which keeps what the app hands it. */
	protected static Object field(Object of, String name) throws Exception {
		for (Class<?> type = of.getClass(); type != null; type = type.getSuperclass()) {
			try {
				Field field = type.getDeclaredField(name);
				field.setAccessible(true);
				return field.get(of);
			} catch (NoSuchFieldException e) {
			}
		}
		throw new NoSuchFieldException(name);
	}

	protected static Object getStatic(Class<?> type, String name) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(null);
	}

	protected static void setStatic(Class<?> type, String name, Object value) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}
}
