/*
 * Finds courses near the device's network location and lists them nearest first. onCreate asks
 * LocationManager for updates; if the network provider is off, the next onResume asks instead. The
 * first fix arrives in onLocationChanged, which stops the updates and starts a background task.
 * The task searches by the fix's coordinates, sorts the results, swaps them into the courses field
 * on the UI thread and then refreshes the adapter, whose count, items and rows all read that
 * field. The info label reports progress through a helper that posts to the UI thread, so the task
 * can set it too.
 */
package fi.velrivio.view.activity;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

import fi.velrivio.R;
import fi.velrivio.controller.DgcrAPI;
import fi.velrivio.model.Course;
import fi.velrivio.view.dialog.LocationDisabledDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CourseFinder extends BaseActivity implements LocationListener {
	private LocationManager locationManager = null;
	/**
	 * The fix that the search, the distance sort and each row's distance text all measure from. It
	 * is null until onLocationChanged sets it, which happens before the task is started.
	 */
	private Location         location = null;
	/**
	 * Replaced as a whole by the search task rather than changed in place; the adapter always
	 * reads whichever list this field holds at the time.
	 */
	private List<Course>     courses = new ArrayList<Course>();
	
	private TextView         infoLabel = null;
	private ListView         courseListView = null;
	
	private CourseListAdapter courseListAdapter = null;
	
	/**
	 * Set when the network provider was off at creation, so that onResume starts the location
	 * request instead of onCreate.
	 */
	private boolean          refreshNeeded = false;
	
	@Override
    protected void onResume() {
		super.onResume();
		
		// The next onResume starts the request once and clears the flag. This includes the
		// onResume that directly follows onCreate.
		if (refreshNeeded == true) {
			setInfoLabelText("Looking for nearby courses...");
			// Asks the network provider only, for updates at most every 500 ms and after at least
			// 300 m of movement, delivered to this activity.
			locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 500, 300, this);
			refreshNeeded = false;
		}
    }
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A location request still waiting for its fix ends with the screen.
		locationManager.removeUpdates(this);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_course_finder);
		
		this.infoLabel = (TextView) this.findViewById(R.id.CourseFinderInfoLabel);
		this.courseListView = (ListView) this.findViewById(R.id.CourseFinderCourseList);
		
		this.courseListAdapter = new CourseListAdapter(this, R.layout.w_course_finder_list_item, this.courses);
		this.courseListView.setAdapter(this.courseListAdapter);
		
		this.locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		
		boolean networkLocationEnabled = this.locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		// Only the network provider is checked and used; GPS plays no part on this screen.
		if (networkLocationEnabled == false) {
			LocationDisabledDialog dlg = new LocationDisabledDialog(this);
			dlg.show();
			refreshNeeded = true;
		}
		else {
			// Location provider checks out. Start listening.
			this.setInfoLabelText("Looking for nearby courses...");
			locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 500, 300, this);
		}
	}

	@Override
	public synchronized void onLocationChanged(Location location) {
		this.location = location;
		locationManager.removeUpdates(this);
		new CourseListLocationGetter().execute(null, null, null);
	}
	
	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		
	}

	@Override
	public void onProviderEnabled(String provider) {
		
	}

	@Override
	public void onProviderDisabled(String provider) {
		
	}
	
	/**
	 * Does the network search off the UI thread, then refreshes the list in onPostExecute, which
	 * runs on the UI thread.
	 */
	private class CourseListLocationGetter extends AsyncTask<List<Course>, Integer, Long> {
		@Override
		protected Long doInBackground(List<Course>... data) {
			
			try {
				// The new list replaces the courses field on the UI thread. Both adapter methods read
				// the field, not the list given to the ArrayAdapter constructor, so the new results
				// are shown after notifyDataSetChanged.
				final List<Course> foundCourses = DgcrAPI.searchCoursesByGeopoint("" + location.getLatitude(), "" + location.getLongitude());
				// Goes through setInfoLabelText because this code runs on a background thread, not
				// the UI thread.
				setInfoLabelText("Search done. " + foundCourses.size() + " courses nearby");
				
				// Sorts ascending by distance from the fix. With courses 2.0 and 5.0 away, compare
				// returns -1, so the nearer one comes first; equal distances return 0.
				Collections.sort(foundCourses, new Comparator<Course>() {
					public int compare(Course course1, Course course2) {
						if (course1.getDistanceTo(location) > course2.getDistanceTo(location) ) {
							return 1;
						}
						else if (course1.getDistanceTo(location) == course2.getDistanceTo(location)) {
							return 0;
						}
						else {
							return -1;
						}
					}
				});
				// The swap is posted to the UI thread, where the adapter reads the field. It is
				// queued before the task finishes, so it runs ahead of the refresh in
				// onPostExecute.
				runOnUiThread(new Runnable() {
					public void run() {
						courses = foundCourses;
					}
				});
			} 
			catch (Exception e) {
				setInfoLabelText("Error searching courses");
			}
			// If the search throws, courses keeps its earlier contents, empty at first, and the
			// label says the search failed.
			return new Long(courses.size());
		}
		
		protected void onProgressUpdate(Integer... progress) {
		}
		
		protected void onPostExecute(Long result) {
			// Makes the ListView call getCount and getView again, which now see the list swapped
			// in on the UI thread.
			courseListAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Posts the text change to the UI thread, so the background search can call this as well as
	 * onCreate and onResume.
	 */
	public void setInfoLabelText(final String text) {
		runOnUiThread(new Runnable() {
		    public void run() {
		    	infoLabel.setText(text);
		    }
		});
	}
	
	/**
	 * Builds one row per course from the courses field; each row carries two buttons that act on
	 * that row's course.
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

		public View getView(final int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call and convertView is not reused, so the visibility
			// changes below never carry over to another course's row.
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View listItem = inflater.inflate(R.layout.w_course_finder_list_item, null);
			
			TextView courseName = (TextView) listItem.findViewById(R.id.CourseFinderCourseName);
			TextView holeCount  = (TextView) listItem.findViewById(R.id.CourseFinderHoleCount);
			TextView distance   = (TextView) listItem.findViewById(R.id.CourseFinderDistance);
			ImageView reviewImage = (ImageView) listItem.findViewById(R.id.CourseFinderDiscImage);
			TextView  reviewCount = (TextView) listItem.findViewById(R.id.CourseFinderReviewCount);
			TextView city         = (TextView) listItem.findViewById(R.id.CourseFinderCity);
			ImageView privateCourse = (ImageView) listItem.findViewById(R.id.CourseFinderPrivateImage);
			ImageView payToPlay = (ImageView) listItem.findViewById(R.id.CourseFinderPayToPlayImage);
			
			Button  directionsButton = (Button) listItem.findViewById(R.id.CourseFinderDirectionsButton);
			Button  openMobileSiteButton = (Button) listItem.findViewById(R.id.CourseFinderOpenMobileSiteButton);
			
			courseName.setText(courses.get(position).getName());
			holeCount.setText(courses.get(position).getNumberOfHoles() + " holes");
			// The distance text is measured from the same fix used for the search and the sort.
			distance.setText(courses.get(position).getFormattedDistanceTo(CourseFinder.this, location));
			// A rating that does not parse as a double shows no disc.
			reviewImage.setImageDrawable(DgcrAPI.getDiscImage(CourseFinder.this, courses.get(position).getRating()));
			reviewCount.setText(courses.get(position).getReviewCount() + " reviews");
			city.setText(courses.get(position).getCity());
			
			// An empty city is hidden, as is a missing one (null, from an empty city element).
			if (courses.get(position).getCity() == null || courses.get(position).getCity().length() == 0) {
				city.setVisibility(View.INVISIBLE);
			}
			
			// INVISIBLE keeps the icon's space in the row while hiding it.
			if (courses.get(position).isPrivateCourse() == false) {
				privateCourse.setVisibility(View.INVISIBLE);
			}
			
			if (courses.get(position).isPayToPlay() == false) {
				payToPlay.setVisibility(View.INVISIBLE);
			}
			
			// position is final, and the course is looked up only at click time, from whatever
			// list the courses field holds then.
			directionsButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					courses.get(position).openGoogleMaps(CourseFinder.this);
					
					// Google Analytics
					EasyTracker easyTracker = EasyTracker.getInstance(CourseFinder.this);
					// Sends an analytics event with category CourseFinder, action button_press,
					// label directionsButton, and the course's remote ID as its value.
					easyTracker.send(MapBuilder.createEvent("CourseFinder", "button_press", "directionsButton", courses.get(position).getRemoteID()).build());
				}
			});
			
			openMobileSiteButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					DgcrAPI.openMobileUrl(CourseFinder.this, courses.get(position));
				}
			});
			
			return listItem;
		}
	}
}
