/*
 * Shows a dialog listing the given courses, one row per course with a shortened name and its hole
 * count. Tapping a row stores that course in the static NewGame.theCourse, calls
 * refreshCourseSpinner on the NewGame passed to the constructor and closes the dialog. The inner
 * adapter reads its rows from the dialog's courses field, so that list must stay the one the
 * dialog was built with.
 */
package fi.velrivio.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import fi.velrivio.R;
import fi.velrivio.model.Course;

import java.util.List;

public class ChooseCourseDialog extends Dialog {

	private ListView courseList;
	private CourseListAdapter courseListAdapter;
	private Context context;
	private List<Course> courses;
	private Course theCourse;
	private NewGame theNewGame;
	
	public ChooseCourseDialog(Context context, List<Course> courses, NewGame newGame) {
		super(context);
		this.context = context;
		this.setContentView(R.layout.choose_course_dialog);
		this.setTitle("Choose course");
		this.courses = courses;
		this.theCourse = NewGame.theCourse;
		this.theNewGame = newGame;
		this.courseListAdapter = new CourseListAdapter(context, R.layout.choose_course_dialog_list_item, courses);
		// findViewById can find the list only because the content view was set earlier in this
		// constructor.
		this.courseList = (ListView) findViewById(R.id.ChooseCourseCourseList);
		this.courseList.setAdapter(courseListAdapter);
	}

	/**
	 * Row count, items and views all come from the outer courses field; an item's id is just its
	 * row position.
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
		public Object getItem(int position) {
			return courses.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View courseDetails = inflater.inflate(R.layout.choose_course_dialog_list_item, null);
			TextView description = (TextView) courseDetails.findViewById(R.id.ChooseCourseListItemDescription);
			courseDetails.setClickable(true);
			
			Course course = courses.get(position);
			String theName = courses.get(position).getName();
			// Names longer than 23 characters keep their first 20 plus "...", so a 30-character
			// name shows as 23 characters, while one of exactly 23 stays whole.
			if(theName.length() > 23) {
				theName = theName.substring(0, 20).concat("...");
			}
			description.setText(theName + ", " + course.getNumberOfHoles() + " holes");
			courseDetails.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					NewGame.theCourse = courses.get(position);
					theNewGame.refreshCourseSpinner();
					dismiss();
				}
			});
			
			return courseDetails;
		}
	}
}
