/*
 * Robolectric tests of the course screens, driven from Main through CourseList to EditCourse by
 * tapping views, then reading list rows and the database. They check the default of 18 holes at
 * par 3 and the floor of one hole and par one. They check that a typed name and hole count survive
 * a recreate. They check listing, renaming, opening the mobile site and deleting, where a course's
 * rounds go with it.
 */
package fi.velrivio;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import fi.velrivio.model.Course;
import fi.velrivio.view.activity.*;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class CoursesTest extends AppTest {

	@Test
	public void newCourseStartsWith18HolesOfPar3AndKeepsHolesAndParsAtOneAtLeast() throws Exception {
		Main main = start(Main.class);
		tap(main, R.id.MainEditCoursesButton);
		CourseList courses = opened(main, CourseList.class);
		tap(courses, R.id.NewCourseButton);
		EditCourse edit = opened(courses, EditCourse.class);
		assertEquals("18", text(edit, R.id.EditCourseNumHoles));
		ListView holes = list(edit, R.id.EditCourseHoleDetails);
		assertEquals(18, holes.getAdapter().getCount());
		assertEquals("3", text(holes.getChildAt(0), R.id.HolePar));
		// 17 taps take 18 holes down to 1, the lowest count, after which the minus button is
		// disabled.
		for (int i = 0; i < 17; i++) {
			tap(edit, R.id.EditCourseNumHolesMinusButton);
		}
		assertEquals("1", text(edit, R.id.EditCourseNumHoles));
		assertFalse(edit.findViewById(R.id.EditCourseNumHolesMinusButton).isEnabled());
		tap(edit, R.id.EditCourseNumHolesPlusButton);
		assertEquals("2", text(edit, R.id.EditCourseNumHoles));
		holes = list(edit, R.id.EditCourseHoleDetails);
		// Three taps would take par 3 to 0, but the check below shows it stops at 1; hole two goes
		// from 3 to 4, so the listed par is 1 + 4 = 5.
		for (int i = 0; i < 3; i++) {
			holes.getChildAt(0).findViewById(R.id.MinusOneButton).performClick();
		}
		holes.getChildAt(1).findViewById(R.id.PlusOneButton).performClick();
		assertEquals("1", text(holes.getChildAt(0), R.id.HolePar));
		((EditText) edit.findViewById(R.id.EditCourseNameEditText)).setText("Pine");
		tap(edit, R.id.EditCourseSaveButton);
		// The save is queued on the database executor; flush waits for it and runs the list
		// refresh it posts before the rows are read.
		flush();

		View row = list(courses, R.id.CourseList).getChildAt(0);
		assertEquals("Pine", text(row, R.id.CourseDetailsName));
		assertEquals("Holes 2", text(row, R.id.CourseDetailsHoles));
		assertEquals("Par 5", text(row, R.id.CourseDetailsPar));
	}

	@Test
	public void newCourseKeepsItsTypedNameAndIsInsertedAfterRotation() throws Exception {
		Main main = start(Main.class);
		tap(main, R.id.MainEditCoursesButton);
		CourseList courses = opened(main, CourseList.class);
		tap(courses, R.id.NewCourseButton);
		ActivityController<EditCourse> controller = Robolectric.buildActivity(EditCourse.class, shadowOf(courses).getNextStartedActivity()).setup();
		EditCourse edit = controller.get();
		((EditText) edit.findViewById(R.id.EditCourseNameEditText)).setText("Pine");
		tap(edit, R.id.EditCourseNumHolesMinusButton);
		View hole = list(edit, R.id.EditCourseHoleDetails).getChildAt(0);
		((EditText) hole.findViewById(R.id.HolePar)).setText("");
		hole.findViewById(R.id.PlusOneButton).performClick();
		hole.findViewById(R.id.MinusOneButton).performClick();
		// recreate destroys and rebuilds EditCourse as a rotation does, so the name and the
		// 17-hole count must come back from saved state.
		edit = controller.recreate().get();
		idle();
		assertEquals("Pine", text(edit, R.id.EditCourseNameEditText));
		assertEquals("17", text(edit, R.id.EditCourseNumHoles));
		tap(edit, R.id.EditCourseSaveButton);
		flush();
		assertEquals(1, db().getAllCourses().size());
		assertEquals("Pine", db().getAllCourses().get(0).getName());
		assertEquals(3, db().getAllCourses().get(0).getHole(0).getPar());
	}

	@Test
	public void coursesAreListedEditedAndDeletedWithTheirRounds() throws Exception {
		// Elm is a DGCR course with rating and reviews, so its row shows a disc and the review
		// count; Oak is local, shows par 3 + 4 = 7 and has its disc image GONE.
		Course elm = new Course("Elm");
		elm.setNumberOfHoles(18);
		elm.setType(Course.TYPE_DGCR);
		elm.setRating("3.5");
		elm.setReviewCount("12");
		elm.setMobileURL("http://www.dgcoursereview.com/mobile/course.php?id=7");
		db().saveCourse(elm);
		Course oak = course("Oak", 3, 4);
		round(oak, player("Anna"), "Tue Mar 05 14:07:09 GMT 2013", 4, 4);
		Main main = start(Main.class);
		tap(main, R.id.MainEditCoursesButton);
		ActivityController<CourseList> controller = Robolectric.buildActivity(CourseList.class, shadowOf(main).getNextStartedActivity()).setup();
		CourseList courses = controller.get();
		ListView list = list(courses, R.id.CourseList);
		assertEquals("12 reviews", text(list.getChildAt(0), R.id.CourseDetailsReviewCount));
		assertNotNull(((ImageView) list.getChildAt(0).findViewById(R.id.CourseDetailsDiscImage)).getDrawable());
		assertEquals("Par 7", text(list.getChildAt(1), R.id.CourseDetailsPar));
		assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.CourseDetailsDiscImage).getVisibility());

		tapItem(list, 1);
		EditCourse edit = opened(courses, EditCourse.class);
		assertEquals("Oak", text(edit, R.id.EditCourseNameEditText));
		((EditText) edit.findViewById(R.id.EditCourseNameEditText)).setText("Oak Hill");
		tap(edit, R.id.EditCourseSaveButton);
		flush();
		// Cycling the controller through pause to resume stands for coming back from EditCourse;
		// the list must then show the new name.
		controller.pause().stop().restart().start().resume();
		idle();
		assertEquals("Oak Hill", db().getCourseByID(oak.getId()).getName());
		assertEquals("Oak Hill", text(list(courses, R.id.CourseList).getChildAt(1), R.id.CourseDetailsName));

		longPress(list(courses, R.id.CourseList), 0, "Visit courses mobile site");
		Intent site = shadowOf(courses).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, site.getAction());
		assertEquals(elm.getMobileURL(), site.getDataString());
		// Deleting Oak must also remove its round, from both the full score list and the
		// per-course query.
		longPress(list(courses, R.id.CourseList), 1, "Delete");
		flush();
		assertEquals(1, list(courses, R.id.CourseList).getChildCount());
		assertEquals(1, db().getAllCourses().size());
		assertEquals(0, db().getAllCourseScores().size());
		assertEquals(0, db().getAllCourseScoresForCourseID(oak.getId()).size());

		// A DGCR course not rated yet is listed with no disc.
		Course pine = new Course("Pine");
		pine.setType(Course.TYPE_DGCR);
		// A rating of undefined leaves the disc image present but with no drawable, unlike the
		// GONE image of a local course.
		pine.setRating("undefined");
		db().saveCourse(pine);
		flush();
		controller.pause().stop().restart().start().resume();
		idle();
		assertEquals("Pine", text(list(courses, R.id.CourseList).getChildAt(1), R.id.CourseDetailsName));
		assertNull(((ImageView) list(courses, R.id.CourseList).getChildAt(1).findViewById(R.id.CourseDetailsDiscImage)).getDrawable());
	}
}
