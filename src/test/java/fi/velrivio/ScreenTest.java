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

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/**
 * Tapping helpers shared by the screen tests of issue 3 (players, courses, games).
 */
public abstract class ScreenTest extends AppTest {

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
}
