/*
 * Lists every course from the database, lets the user open one for editing or start a new one, and
 * deletes a course through a long-press context menu. A course is handed to EditCourse through the
 * static currentCourse field, together with an "edit" extra, rather than inside the intent.
 * populateCourseList reloads the list on creation and on every resume, so changes saved in
 * EditCourse show when the user comes back. The inner adapter reads from the courses field and
 * inflates its rows through the static instance, which onCreate sets.
 */
package fi.velrivio.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import fi.velrivio.R;
import fi.velrivio.controller.DatabaseManager;
import fi.velrivio.model.Course;

import java.util.ArrayList;
import java.util.List;

public class CourseList extends Activity {
	/**
	 * Set when an existing course is tapped; EditCourse reads it when its intent carries
	 * edit=true.
	 */
	public static Course currentCourse = null;
	private ListView courseList = null;
	private CourseListAdapter courseListAdapter;
	private RelativeLayout mainContainer;
	private TextView headerLabel;
	private Button newCourseButton;
	/**
	 * Set in onCreate; the adapter uses it as the context for inflating rows.
	 */
	public static CourseList instance;

	protected List<Course> courses = null;
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.course_list);
        instance = this;
        mainContainer = (RelativeLayout) findViewById(R.id.CourseListMainContainer);
        headerLabel = (TextView) findViewById(R.id.CourseListHeaderLabel);
        newCourseButton = (Button) findViewById(R.id.NewCourseButton);
        headerLabel.setTypeface(Main.getChaparralTypeface(this));
        newCourseButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// No extras are added, so EditCourse starts with a new course.
				Intent newCourseEdit = new Intent(v.getContext(), EditCourse.class);
				startActivity(newCourseEdit);
			}
		});
		courseList = (ListView) findViewById(R.id.CourseList);
		courseList.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent newCourseEdit = new Intent(view.getContext(), EditCourse.class);
				newCourseEdit.putExtra("edit", true);
				// position indexes the courses field, which the current adapter shows in the same
				// order.
				currentCourse = courses.get(position);
				startActivity(newCourseEdit);
			}
		});
		
		populateCourseList();
		
		registerForContextMenu(courseList);

    }
    
    @Override
    public void onResume() {
    	super.onResume();
    	// Also runs right after onCreate, so on first launch the courses are loaded twice; on
    	// return from EditCourse it picks up new or edited courses.
    	populateCourseList();
    }
    
    public void populateCourseList() {
		DatabaseManager.getInstance(this);
		// Replaces the courses field with a fresh list; the click and context-menu handlers index
		// into this same list by position.
		courses = DatabaseManager.getInstance(this).getAllCourses();
		List<String> CourseNames = new ArrayList<String>(courses.size());
		for (Course course:courses) {
			CourseNames.add(course.getName());
		}
		
		// A new adapter is built each time, so the list always matches the field just loaded.
		courseListAdapter = new CourseListAdapter(this, R.layout.course_details, courses);
		courseList.setAdapter(courseListAdapter);
    }
	
    @Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {
		// Only the course list gets a menu; its header shows the pressed course's name and its one
		// Delete item has id 0.
		if (v.getId()==R.id.CourseList) {
			AdapterContextMenuInfo info = (AdapterContextMenuInfo) menuInfo;
			Course course = courses.get(info.position);
			
			menu.setHeaderTitle(course.getName());
			menu.add(Menu.NONE, 0, 0, "Delete");
		}
	}
    
	/**
	 * Item id 0 removes the course from the adapter, redraws the list and then deletes it from the
	 * database; every selection returns true, marking the event as handled.
	 */
	public boolean onContextItemSelected(MenuItem item) {
		AdapterContextMenuInfo info = (AdapterContextMenuInfo) item
				.getMenuInfo();
		Course course = courses.get(info.position);
		if (item.getItemId()==0) {
			courseListAdapter.remove(course);
			courseListAdapter.notifyDataSetChanged();
			DatabaseManager.getInstance(this).deleteCourse(course);
		}
		return true;
	}

	private class CourseListAdapter extends ArrayAdapter {

		public CourseListAdapter(Context context, int textViewResourceId,
				List objects) {
			super(context, textViewResourceId, objects);
			
		}
		
		@Override
		public int getCount() {
			// Counts come from the courses field rather than from the list given to the
			// constructor.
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
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater) instance
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View resultListItem = inflater.inflate(R.layout.course_details, null);
			Course course = courses.get(position);
			TextView nameLabel = (TextView) resultListItem.findViewById(R.id.CourseDetailsName);
			TextView holesLabel = (TextView) resultListItem.findViewById(R.id.CourseDetailsHoles);
			TextView parLabel = (TextView) resultListItem.findViewById(R.id.CourseDetailsPar);
			nameLabel.setText(course.getName());
			holesLabel.setText("Holes " + course.getNumberOfHoles());
			parLabel.setText("Par " + course.getTotalPar());
			return resultListItem;
		}
	}
}
