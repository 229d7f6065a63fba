/*
 * Shows the courses stored in the database and leads to the screens that create, import or edit
 * them. onCreate loads the list and registers for EventManager messages, which onDestroy removes
 * again. When a course is added to the database, handleMessage reloads the list into the same
 * field the adapter reads. Tapping a row puts that course in the static currentCourse and opens
 * EditCourse in edit mode, which picks the course up from there. A long press offers Delete, which
 * removes the course from both the list and the database, and for dgcr courses also a link to the
 * mobile site.
 */
package fi.velrivio.view.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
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

public class CourseList extends BaseActivity implements EventManager.EventListener
{
	/**
	 * Replaced on reload rather than changed in place. The adapter's getCount, getItem and getView
	 * all read this field, so a new list shows after notifyDataSetChanged.
	 */
	protected List<Course>      courses = null;
	private CourseListAdapter   courseListAdapter = null;
	
	// content
	private Button              newCourseButton = null;
	private Button              importFromDGCR = null;
	private ListView            courseList = null;
	
	/**
	 * Hands the tapped course to EditCourse. It is set just before EditCourse is started with the
	 * edit extra, and EditCourse reads it in its onCreate. Being static, it stays set until the
	 * next tap.
	 */
	public static Course        currentCourse = null;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters, so EventManager no longer calls handleMessage on a screen that has been
		// destroyed.
		EventManager.removeEventListener(this);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		EventManager.addEventListener(this);
		setContentView(R.layout.act_course_list);
		
		courses = DatabaseManager.getInstance(this).getAllCourses();

		this.newCourseButton = (Button) this.findViewById(R.id.NewCourseButton);
		this.importFromDGCR = (Button) this.findViewById(R.id.CourseListImportFromDGCR);
		this.courseList = (ListView) this.findViewById(R.id.CourseList);
		
		this.newCourseButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				Intent newCourseEdit = new Intent(view.getContext(), EditCourse.class);
				startActivity(newCourseEdit);
			}
		});
		
		this.importFromDGCR.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				Intent importFromDGCR = new Intent(view.getContext(), ImportCourseFromDGCR.class);
				startActivity(importFromDGCR);
			}
		});
		
		courseList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				// Globally save the current course
				currentCourse = courses.get(position);
				
				Intent newCourseEdit = new Intent(view.getContext(), EditCourse.class);
				// The edit extra tells EditCourse to take currentCourse and to update rather than
				// insert when saving.
				newCourseEdit.putExtra("edit", true);
				startActivity(newCourseEdit);
			}
		});
		
		this.courseListAdapter = new CourseListAdapter(this, R.layout.w_course_details, courses);
		this.courseList.setAdapter(courseListAdapter);
		
		// Help user by showing a context menu
		this.registerForContextMenu(this.courseList);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Redraws the rows on each return to this screen. Changes that EditCourse made to the same
		// Course object, such as its name, then show without reloading the list.
		courseListAdapter.notifyDataSetChanged();
	}
	
	@Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		// Only the course list gets a menu. The item ids 0 and 1 added here are what
		// onContextItemSelected branches on.
		if (v.getId() == R.id.CourseList) {
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
			Course course = courses.get(info.position);
			menu.setHeaderTitle(course.getName());
			
			menu.add(0, 0, 0, "Delete");
			// The mobile-site entry is offered only for dgcr courses; every other type gets just
			// Delete.
			if (course.getType().equals(Course.TYPE_DGCR) == true) {
				menu.add(0, 1, 1, "Visit courses mobile site");
			}
			
			Log.v("CourseList", "Latitude: " + courses.get(info.position).getLatitude() + " Longitude: " + courses.get(info.position).getLongitude());
		}
	}
	
	@Override
    public boolean onContextItemSelected(MenuItem item) {
        
        // info.position indexes courses, which is the same list, in the same order, that the
        // adapter shows.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        Course course = courses.get(info.position);
        
        if (item.getItemId() == 0) {
        	// The list may have been replaced after the adapter was created, so remove from the current one
        	courses.remove(course);
        	courseListAdapter.notifyDataSetChanged();
        	// The in-memory list and the database are both changed, using the same Course object.
        	DatabaseManager.getInstance(this).deleteCourse(course);
        }
        else if (item.getItemId() == 1) {
        	// Show courses mobile site
        	DgcrAPI.openMobileUrl(this, course);
        }
        
        // Returns true for any item, which marks the selection as handled.
        return true;
    }
	
	/**
	 * Only databaseCourseAdded is acted on; other messages are ignored. The reload and the refresh
	 * are posted to the UI thread, where the adapter reads the field.
	 */
	public void handleMessage(int message) {
		if (message == EventManager.databaseCourseAdded) {
			runOnUiThread(new Runnable() {
				public void run() {
					courses = DatabaseManager.getInstance(CourseList.this).getAllCourses();
					courseListAdapter.notifyDataSetChanged();
				}
			});
		}
	}
	
	/**
	 * Every method reads the courses field, so a list swapped in by handleMessage shows after a
	 * refresh.
	 */
	private class CourseListAdapter extends ArrayAdapter {
		public CourseListAdapter(Context context, int textViewResourceId, List objects) {
			super(context, textViewResourceId, objects);
		}
		
		@Override
	    public int getCount() {
			return courses.size();
		}
		
		public Object getItem(int i) {
			return courses.get(i);
		}
		
		public long getItemId(int i) {
			return i;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			
			// Each call inflates a fresh row, so views hidden for one course stay visible in the
			// rows of other courses.
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View resultListItem = inflater.inflate(R.layout.w_course_details, null);
			
			TextView  nameLabel = (TextView) resultListItem.findViewById(R.id.CourseDetailsName);
			TextView  holesLabel = (TextView) resultListItem.findViewById(R.id.CourseDetailsHoles);
			TextView  parLabel = (TextView) resultListItem.findViewById(R.id.CourseDetailsPar);
			ImageView discImage = (ImageView) resultListItem.findViewById(R.id.CourseDetailsDiscImage);
			TextView  reviewCountLabel = (TextView) resultListItem.findViewById(R.id.CourseDetailsReviewCount);
			
			Course course = courses.get(position);
			
			nameLabel.setText(course.getName());
			holesLabel.setText("Holes " + course.getNumberOfHoles());
			parLabel.setText("Par " + course.getTotalPar());
			
			// Only dgcr courses show a rating and review count; a rating that is not a number shows
			// no disc. Other types hide both views.
			if (course.getType().equals(Course.TYPE_DGCR) == true) {
				reviewCountLabel.setText(course.getReviewCount() + " reviews");
				discImage.setImageDrawable(DgcrAPI.getDiscImage(CourseList.this, course.getRating()));
			}
			else {
				discImage.setVisibility(View.GONE);
				reviewCountLabel.setVisibility(View.GONE);
			}

			return resultListItem;
		}
	}
}
