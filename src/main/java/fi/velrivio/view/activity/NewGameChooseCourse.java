/*
 * First step of a new game: lists the stored courses and passes the tapped one to
 * NewGameChoosePlayers, then closes itself. onCreate registers with EventManager before loading
 * courses, and onDestroy unregisters. When a course is added, handleMessage reloads the courses
 * field on the UI thread. The adapter reads that field directly rather than its own copy, so the
 * list picks up the reloaded data. The two buttons open EditCourse or ImportCourseFromDGCR to add
 * courses.
 */
package fi.velrivio.view.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import fi.velrivio.R;
import fi.velrivio.controller.DatabaseManager;
import fi.velrivio.controller.DgcrAPI;
import fi.velrivio.controller.EventManager;
import fi.velrivio.model.Course;

import java.util.List;

public class NewGameChooseCourse extends BaseActivity implements
		EventManager.EventListener {

	private TextView headerLabel;
	private ListView courseList;
	private Button newCourseButton;
	private Button importFromDGCRButton;
	private CourseListAdapter courseListAdapter;
	/**
	 * Single source for both the adapter and the click handler; a refresh replaces the whole list
	 * rather than changing it in place.
	 */
	private List<Course> courses;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with addEventListener in onCreate, so this activity is dropped from EventManager's
		// listeners when it goes away.
		EventManager.removeEventListener(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		EventManager.addEventListener(this);

		setContentView(R.layout.act_new_game_choose_course);
		courses = DatabaseManager.getInstance(this).getAllCourses();
		// The list given to the superclass is only the first one loaded; the overridden getters
		// below ignore it and read the courses field.
		courseListAdapter = new CourseListAdapter(this,
				R.id.NewGameChooseCourseChooseCoursesList, courses);
		headerLabel = (TextView) findViewById(R.id.NewGameChooseCourseHeaderLabel);
		courseList = (ListView) findViewById(R.id.NewGameChooseCourseChooseCoursesList);
		courseList.setAdapter(courseListAdapter);
		newCourseButton = (Button) findViewById(R.id.NewGameChooseCourseAddNewCourseButton);
		importFromDGCRButton = (Button) findViewById(R.id.NewGameChooseCourseImportFromDGCR);
		// Setting the cache color hint to the background color keeps the list from drawing a
		// different color behind rows while it scrolls.
		courseList.setCacheColorHint(getResources().getColor(
				R.color.Background));

		newCourseButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent newCourseEdit = new Intent(v.getContext(),
						EditCourse.class);
				startActivity(newCourseEdit);
			}
		});

		importFromDGCRButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent importFromDGCR = new Intent(v.getContext(),
						ImportCourseFromDGCR.class);
				startActivity(importFromDGCR);
			}
		});

		courseList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int i,
					long id) {
				Intent newGameChoosePlayersIntent = new Intent(view.getContext(),
						NewGameChoosePlayers.class);
				// Index i lines up with courses because the adapter reads the same field.
				newGameChoosePlayersIntent.putExtra("course", courses.get(i));
				startActivity(newGameChoosePlayersIntent);
				// Finishing the chooser means Back from the players screen does not return to it.
				NewGameChooseCourse.this.finish();
			}
		});
	}

	@Override
	public void handleMessage(int message) {
		if (message == EventManager.databaseCourseAdded) {
			// The reload and notifyDataSetChanged are posted together to the UI thread, so the
			// ListView sees the new field only alongside the change notice.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					courses = DatabaseManager.getInstance(NewGameChooseCourse.this).getAllCourses();
					courseListAdapter.notifyDataSetChanged();
				}
			});
		}		
	}
	
	/**
	 * Row data comes from the outer courses field, not the ArrayAdapter's stored list, so
	 * replacing that field is enough to show new courses.
	 */
	private class CourseListAdapter extends ArrayAdapter {
		public CourseListAdapter(Context context, int textViewResourceId,
				List objects) {
			super(context, textViewResourceId, objects);
		}

		@Override
		public int getCount() {
			return courses.size();
		}

		@Override
		public Object getItem(int i) {
			return courses.get(i);
		}

		@Override
		public long getItemId(int i) {
			// The row position serves as the id, so ids shift whenever the course list is
			// reloaded.
			return i;
		}

		@Override
		public View getView(final int i, View view, ViewGroup parentView) {
			// A new row is inflated on every call; the recycled view argument is not reused.
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View courseDetails = inflater.inflate(
					R.layout.w_course_details, null);

			Course course = courses.get(i);

			TextView nameLabel = (TextView) courseDetails
					.findViewById(R.id.CourseDetailsName);
			TextView holesLabel = (TextView) courseDetails
					.findViewById(R.id.CourseDetailsHoles);
			TextView parLabel = (TextView) courseDetails
					.findViewById(R.id.CourseDetailsPar);
			ImageView discImage = (ImageView) courseDetails
					.findViewById(R.id.CourseDetailsDiscImage);
			TextView reviewCountLabel = (TextView) courseDetails
					.findViewById(R.id.CourseDetailsReviewCount);

			nameLabel.setText(course.getName());
			holesLabel.setText("Holes " + course.getNumberOfHoles());
			parLabel.setText("Par " + course.getTotalPar());
			// Only courses of type TYPE_DGCR show a review count and rating disc; for other types
			// both views are set GONE, leaving name, holes and par.
			if (course.getType().equals(Course.TYPE_DGCR)) {
				reviewCountLabel.setText(course.getReviewCount() + " reviews");
				// DgcrAPI.getDiscImage turns the course rating into the drawable shown as the disc
				// icon.
				discImage
						.setImageDrawable(DgcrAPI.getDiscImage(
								NewGameChooseCourse.this, course.getRating()));
			} else {
				discImage.setVisibility(View.GONE);
				reviewCountLabel.setVisibility(View.GONE);
			}

			return courseDetails;
		}
	}
}
