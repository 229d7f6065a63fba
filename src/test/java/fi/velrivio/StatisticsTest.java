/*
 * Checks the per-player statistics screens on ScorecardTest's rounds plus a few more. It covers
 * the player's course list, the course details with the overall line chart and the per-hole tab,
 * sharing as a JPEG, rows for a course with review data, and N/A where no complete scores exist.
 * Each screen is built from the intent the previous one queued, with the main looper idled between
 * steps. Chart contents are read by reflection from the chart view's data and renderer fields, so
 * these helpers depend on those field names.
 */
package fi.velrivio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import fi.velrivio.model.Course;
import fi.velrivio.model.Hole;
import fi.velrivio.view.activity.Main;
import fi.velrivio.view.activity.StatisticForPlayerChoosePlayer;
import fi.velrivio.view.activity.StatisticsCourseDetails;
import fi.velrivio.view.activity.StatisticsForPlayer;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

/** Statistics, started from Main, on the rounds ScorecardTest stores. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StatisticsTest extends AppTest {

	/** The y values of each series of the line chart in this container. */
	private static double[][] lineChart(View container) throws Exception {
		// Walks container child 0, then its data field, then that field's series list; each point
		// is a double[] whose element 1 is the y value.
		List<?> series = (List<?>) field(field(((ViewGroup) container).getChildAt(0), "data"), "series");
		double[][] ys = new double[series.size()][];
		for (int s = 0; s < ys.length; s++) {
			List<?> points = (List<?>) field(series.get(s), "points");
			ys[s] = new double[points.size()];
			for (int i = 0; i < ys[s].length; i++) {
				ys[s][i] = ((double[]) points.get(i))[1];
			}
		}
		return ys;
	}

	/** The hole details tab's texts, the progress chart's scores and the distribution chart's counts. */
	private static String holeDetails(StatisticsCourseDetails details) throws Exception {
		// The pie chart is the distribution container's first child, and its data's values list
		// holds one count per score bucket.
		View pie = ((ViewGroup) details.findViewById(R.id.StatisticsHoleDetailsDistributionChart)).getChildAt(0);
		return text(details, R.id.StatisticsHoleDetailsHoleLabel) + ", " + text(details, R.id.StatisticsHoleDetailsParLabel) + ", "
				+ text(details, R.id.StatisticsHoleDetailsBestScore) + ", " + text(details, R.id.StatisticsHoleDetailsAverageScore) + ", progress "
				+ Arrays.toString(lineChart(details.findViewById(R.id.StatisticsHoleDetailsProgressChart))[0]) + ", spread "
				+ field(field(pie, "data"), "values");
	}

	private static StatisticsForPlayer openPlayer(int position) {
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		main.findViewById(R.id.MainStatisticsButton).performClick();
		StatisticForPlayerChoosePlayer choose = Robolectric.buildActivity(StatisticForPlayerChoosePlayer.class, shadowOf(main).getNextStartedActivity())
				.setup().get();
		// Idles so the player list is populated before a row is clicked through its child view.
		idle();
		ListView players = (ListView) choose.findViewById(R.id.StatisticsForPlayerChoosePlayerPlayerList);
		// In these tests position 0 is Anna and position 1 is Bob.
		players.performItemClick(players.getChildAt(position), position, position);
		return Robolectric.buildActivity(StatisticsForPlayer.class, shadowOf(choose).getNextStartedActivity()).setup().get();
	}

	@Test
	public void statisticsForPlayerCourseAndHoles() throws Exception {
		ScorecardTest.storeRounds();
		// Anna's third and fourth rounds: 2, 4, 3 and 3, 4, 4 on Mar 07. Her first round (hole 3 not
		// played) is left out of the course details, so the overall chart must plot Mar 06 (+2), then
		// Mar 07 in played order (-1, +1).
		round(db().getAllCourses().get(0), db().getAllPlayers().get(0), "Thu Mar 07 09:00:00 GMT 2013", 2, 4, 3);
		round(db().getAllCourses().get(0), db().getAllPlayers().get(0), "Thu Mar 07 15:00:00 GMT 2013", 3, 4, 4);
		StatisticsForPlayer player = openPlayer(0);
		assertEquals("Player: Anna", text(player, R.id.StatisticsForPlayerName));
		// The count includes all four of Anna's rounds, the one with an unplayed hole among them.
		assertEquals("Games played: 4", text(player, R.id.StatisticsForPlayerCoursesPlayed));
		ListView courses = (ListView) player.findViewById(R.id.StatisticsForPlayerCoursesPlayedList);
		View row = courses.getAdapter().getView(0, null, courses);
		// The +0.5 average uses all four totals against par: Mar 05 at 10 (0), Mar 06 at 12 (+2),
		// then -1 and +1, giving 2/4. The best is -1.
		assertEquals("Oak Park, Times played: 4, Best score: -1, Average course score: +0.5",
				text(row, R.id.StatisticsForPlayerCourseDetailsCourseName) + ", " + text(row, R.id.StatisticsForPlayerCourseDetailsTimesPlayed) + ", "
						+ text(row, R.id.StatisticsForPlayerCourseDetailsBestScore) + ", "
						+ text(row, R.id.StatisticsForPlayerCourseDetailsAverageCourseScore));

		courses.performItemClick(row, 0, 0);
		StatisticsCourseDetails details = Robolectric.buildActivity(StatisticsCourseDetails.class, shadowOf(player).getNextStartedActivity()).setup().get();
		idle();
		// The best score -1 is shown with its stroke total 9 in brackets.
		assertEquals("Oak Park, 3 holes, Par 10, Player: Anna, Best score: -1 (9)",
				text(details, R.id.StatisticsCourseDetailsCourseName) + ", " + text(details, R.id.StatisticsCourseDetailsNumberOfHolesLabel) + ", "
						+ text(details, R.id.StatisticsCourseDetailsParLabel) + ", " + text(details, R.id.StatisticsCourseDetailsPlayerNameLabel) + ", "
						+ text(details, R.id.StatisticsCourseDetailsBestScoreLabel));

		// Overall: the par line, then the complete rounds in played order; y range padded by 7.
		View overall = details.findViewById(R.id.StatisticsCourseDetailsTabChartContainer);
		// The par line has two points at 0. Anna's series is Mar 06 +2, then Mar 07 -1 and +1,
		// without the Mar 05 round.
		assertArrayEquals(new double[][] {{0, 0}, {2, -1, 1}}, lineChart(overall));
		Object renderer = field(((ViewGroup) overall).getChildAt(0), "renderer");
		// Traced padding: the lowest y, -1, minus 7 is -8, and the highest, 2, plus 7 is 9.
		assertEquals(-8.0, (Double) field(renderer, "yAxisMin"), 0);
		assertEquals(9.0, (Double) field(renderer, "yAxisMax"), 0);

		// Hole details: previous/next bounded by the first and last hole; hole 3 leaves out the round
		// where it was not played.
		View previous = details.findViewById(R.id.StatisticsHoleDetailsPreviousHoleButton);
		View next = details.findViewById(R.id.StatisticsHoleDetailsNextHoleButton);
		assertFalse(previous.isEnabled());
		// On hole 1, par 3, Anna's 2, 3, 2, 3 give -1, 0, -1, 0, mean -0.5. By these counts,
		// spread index 1 holds the -1s and index 2 the pars.
		assertEquals("Hole 1, Par 3, Best score:  -1, Average:        -0.5, progress [-1.0, 0.0, -1.0, 0.0], spread [0.0, 2.0, 2.0, 0.0, 0.0, 0.0]",
				holeDetails(details));
		next.performClick();
		// On hole 2, par 4, the scores 5, 6, 4, 4 give +1, +2, 0, 0, so mean 0.75 shows as +0.8;
		// indexes 3 and 4 count the +1 and the +2.
		assertEquals("Hole 2, Par 4, Best score:   0, Average:       +0.8, progress [1.0, 2.0, 0.0, 0.0], spread [0.0, 0.0, 2.0, 1.0, 1.0, 0.0]",
				holeDetails(details));
		next.performClick();
		// Hole 3 has three entries because the Mar 05 round, where it was unplayed, is left out;
		// 3, 3, 4 give mean 0.33.
		assertEquals("Hole 3, Par 3, Best score:   0, Average:       +0.3, progress [0.0, 0.0, 1.0], spread [0.0, 0.0, 2.0, 1.0, 0.0, 0.0]",
				holeDetails(details));
		// On the last hole next is disabled and previous is enabled.
		assertFalse(next.isEnabled());
		assertTrue(previous.isEnabled());

		// Share: a JPEG under VelriVio/temp and a send chooser.
		details.findViewById(R.id.StatisticsCourseDetailsShareButton).performClick();
		Intent chooser = shadowOf(details).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		// The shared file's name pairs the course with 'Tue Mar 05' and sits under VelriVio/temp.
		File jpeg = new File(Environment.getExternalStorageDirectory(), "VelriVio/temp/Oak Park - Tue Mar 05.jpg");
		assertEquals("image/jpeg", send.getType());
		assertEquals(Uri.fromFile(jpeg), send.getParcelableExtra(Intent.EXTRA_STREAM));
		assertTrue(jpeg.length() > 0);
	}

	@Test
	public void dgcrCourseRowShowsReviewsAndLongPressOpensMobileSite() throws Exception {
		ScorecardTest.storeRounds();
		Course dgcr = new Course("Dgcr Park");
		// Only this course gets TYPE_DGCR, a rating, a review count and a mobile URL; storeRounds'
		// Oak Park has none of them.
		dgcr.setType(Course.TYPE_DGCR);
		dgcr.setRating("3.5");
		dgcr.setReviewCount("12");
		dgcr.setMobileURL("http://dgcr.example/m/1");
		dgcr.getHoles().add(new Hole(3));
		db().saveCourse(dgcr);
		flush();
		// Player 1 is Bob, and this is a par-3 round on the one-hole course.
		round(dgcr, db().getAllPlayers().get(1), "Thu Mar 07 09:00:00 GMT 2013", 3);

		StatisticsForPlayer bob = openPlayer(1);
		idle();
		ListView courses = (ListView) bob.findViewById(R.id.StatisticsForPlayerCoursesPlayedList);
		// Row 0 is Oak Park, from Bob's 11 on par 10; row 1 is the new course, whose row shows its
		// review count.
		assertEquals("Times played: 1, Best score: +1, Average course score: +1.0, 12 reviews",
				text(courses.getChildAt(0), R.id.StatisticsForPlayerCourseDetailsTimesPlayed) + ", "
						+ text(courses.getChildAt(0), R.id.StatisticsForPlayerCourseDetailsBestScore) + ", "
						+ text(courses.getChildAt(0), R.id.StatisticsForPlayerCourseDetailsAverageCourseScore) + ", "
						+ text(courses.getChildAt(1), R.id.StatisticsForPlayerCourseDetailsReviewCount));
		courses.getChildAt(0).performLongClick();
		// Long-pressing the plain course starts nothing, while the reviewed course opens its
		// mobile URL with ACTION_VIEW.
		assertNull(shadowOf(bob).getNextStartedActivity());
		courses.getChildAt(1).performLongClick();
		Intent view = shadowOf(bob).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://dgcr.example/m/1", view.getDataString());
	}

	/** Bob did not play Oak Park's hole 3, and Pine got a third hole after his only round there. */
	@Test
	public void holesAndCoursesWithoutScoresShowNA() throws Exception {
		ScorecardTest.storeRounds();
		// Bob's only round so far is on Oak Park; marking its hole 3 unplayed leaves him no score
		// for that hole.
		ScorecardTest.mark(db().getAllCourseScoresForPlayer(db().getAllPlayers().get(1)).get(0).getHoleScores().get(2), false, false);
		Course pine = course("Pine", 3, 3);
		round(pine, db().getAllPlayers().get(1), "Thu Mar 07 09:00:00 GMT 2013", 4, 3);
		// Pine gets a third hole after the round, so Bob's two-hole round no longer covers the
		// course and the Pine row counts 0 plays with N/A.
		pine.getHoles().add(new Hole(3));
		db().updateCourse(pine);
		flush();

		StatisticsForPlayer bob = openPlayer(1);
		idle();
		ListView courses = (ListView) bob.findViewById(R.id.StatisticsForPlayerCoursesPlayedList);
		assertEquals("Pine, Times played: 0, Best score: N/A, Average course score: N/A",
				text(courses.getChildAt(1), R.id.StatisticsForPlayerCourseDetailsCourseName) + ", "
						+ text(courses.getChildAt(1), R.id.StatisticsForPlayerCourseDetailsTimesPlayed) + ", "
						+ text(courses.getChildAt(1), R.id.StatisticsForPlayerCourseDetailsBestScore) + ", "
						+ text(courses.getChildAt(1), R.id.StatisticsForPlayerCourseDetailsAverageCourseScore));

		courses.performItemClick(courses.getChildAt(0), 0, 0);
		StatisticsCourseDetails details = Robolectric.buildActivity(StatisticsCourseDetails.class, shadowOf(bob).getNextStartedActivity()).setup().get();
		idle();
		// Two clicks move from hole 1 to hole 3.
		details.findViewById(R.id.StatisticsHoleDetailsNextHoleButton).performClick();
		details.findViewById(R.id.StatisticsHoleDetailsNextHoleButton).performClick();
		// With no score for hole 3, both chart containers stay empty.
		assertEquals("Hole 3, Best score: N/A, charts 0 0", text(details, R.id.StatisticsHoleDetailsHoleLabel) + ", "
				+ text(details, R.id.StatisticsHoleDetailsBestScore) + ", charts "
				+ ((ViewGroup) details.findViewById(R.id.StatisticsHoleDetailsProgressChart)).getChildCount() + " "
				+ ((ViewGroup) details.findViewById(R.id.StatisticsHoleDetailsDistributionChart)).getChildCount());
	}
}
