/*
 * Searches the DiscGolfCourseReview.com community for courses by typed name or by the device's
 * network location, lists the results with a checkbox per row, and saves the chosen ones to the
 * local database. Both searches call DgcrAPI off the UI thread and post back through
 * runOnUiThread, which replaces the courses field and notifies the adapter. CourseListAdapter
 * reads that field rather than its own backing list, so replacing it is enough to refresh the
 * rows. Row taps add or remove entries in coursesToImport, which the import button copies and
 * hands to a background thread that fetches details, saves each course and then finishes the
 * activity. A location search starts at the GPS button and continues in onLocationChanged, which
 * takes one fix and stops the updates.
 */
package fi.velrivio.view.activity;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import fi.velrivio.R;
import fi.velrivio.controller.DatabaseManager;
import fi.velrivio.controller.DgcrAPI;
import fi.velrivio.model.Course;
import fi.velrivio.view.dialog.LocationDisabledDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * This activity provides the user an ability to import courses from the DiscGolfCourseReview.com-
 * community.
 */
public class ImportCourseFromDGCR extends BaseActivity implements LocationListener {
    
    private TextView hintLabel;
    private EditText searchText;
    private Button searchButton;
    private Button importButton;
    private ImageButton searchGPSButton;
    private ListView courseListView;
    
    /**
     * Current search results, replaced as a whole on the UI thread after each successful search;
     * getCount, getItem and getView in the adapter all read this field, not the list the adapter
     * was constructed with.
     */
    private List<Course> courses = new ArrayList<Course>();
    /**
     * Courses the user has ticked. Rows are added as objects but removed by matching name, and the
     * adapter shows a row as checked when contains() finds its course here.
     */
    private List<Course> coursesToImport = new ArrayList<Course>();
    private CourseListAdapter courseListAdapter;
    
    /**
     * Obtained on the first GPS search and kept so that onLocationChanged and onDestroy can
     * unregister this listener.
     */
    private LocationManager service = null;
    /**
     * Coordinates of the last fix as decimal strings, written in onLocationChanged and read by
     * CourseListLocationGetter.
     */
    private String latitude;
    private String longitude;
    /**
     * Set when the GPS button starts a search and cleared after the first fix, so a fix that
     * arrives with no request pending starts no search.
     */
    private boolean locationSearchRequested = false;
    
    @Override
    public void onSaveInstanceState(Bundle savedState) {
        super.onSaveInstanceState(savedState);
        // The flag marks bundles written here, so onCreate restores the lists only from such a
        // bundle and keeps its empty lists otherwise. The casts need the lists to be Serializable;
        // the initial ArrayLists are.
        savedState.putBoolean("resumeSavedState", true);
        savedState.putSerializable("courses", (Serializable) courses);
        savedState.putSerializable("coursesToImport", (Serializable) coursesToImport);
        // The hint is saved so that a restored screen still shows the last result count or error.
        savedState.putString("hintLabel", hintLabel.getText().toString());
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_dgcr_import);
        
        searchGPSButton = (ImageButton) findViewById(R.id.ImportCourseFromDGCRGeoSearchButton);
        searchText = (EditText) findViewById(R.id.ImportCourseFromDGCRSearchText);
        searchButton = (Button) findViewById(R.id.ImportCourseFromDGCRSearchButton);
        hintLabel = (TextView) findViewById(R.id.ImportCourseFromDGCRHintLabel);
        courseListView = (ListView) findViewById(R.id.ImportCourseFromDGCRCourseList);
        importButton = (Button) findViewById(R.id.ImportCourseFromDGCRImportButton);
        searchGPSButton.setImageDrawable(getResources().getDrawable(R.drawable.gps_small));
        searchGPSButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
        
        
        // Search button is disabled if search field is empty
        if(searchText.getText().length() == 0) {
            searchButton.setEnabled(false);
        }
        
        // Disable search button if search field is empty
        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence sequence, int start, int before, int count) {
                // onTextChanged sees the text after the edit, so deleting the last character
                // disables search again and typing one character enables it.
                if(sequence.length() > 0) {
                    searchButton.setEnabled(true);
                } else {
                    searchButton.setEnabled(false);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Do nothing
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Do nothing
            }
        });
        
        // If a saved state exists, load it
        if( (savedInstanceState != null) &&
            savedInstanceState.getBoolean("resumeSavedState", false) ) {
            
            // Restored before the adapter is built below, so the first layout already shows the
            // earlier results and their checked state.
            courses = (List<Course>)savedInstanceState.getSerializable("courses");
            coursesToImport = (List<Course>)savedInstanceState.getSerializable("coursesToImport");
            hintLabel.setText(savedInstanceState.getString("hintLabel"));
        }
        
        /**
         * Button for starting the search from DGCR database
         */
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both search buttons stay disabled until CourseListGetter re-enables them, on its
                // success path and on its error path alike.
                hintLabel.setText("Searching...");
                hintLabel.setTextColor(getResources().getColor(R.color.TextColor));
                searchButton.setEnabled(false);
                searchGPSButton.setEnabled(false);
                
                // Hide keyboard
                InputMethodManager mgr = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                mgr.hideSoftInputFromWindow(searchText.getWindowToken(), 0);
                
                // The task's parameters are not read; doInBackground takes the query directly from
                // searchText.
                new CourseListGetter().execute(null,null,null);
            }
        });
        
        /**
         * Button for importing the selected courses
         */
        importButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                
                DatabaseManager.getInstance(ImportCourseFromDGCR.this).getAllCourses();
                
                // The details are fetched on a background thread, which hands the result back with
                // runOnUiThread. Import stays disabled meanwhile, and the thread works on a copy of
                // the selection, since rows can still be toggled.
                importButton.setEnabled(false);
                final List<Course> selectedCourses = new ArrayList<Course>(coursesToImport);
                new Thread(new Runnable() {
                    public void run() {
                        // Fetch the details of each selected course and save it
                        for(Course course : selectedCourses) {
                                // getCourseDetails is called once per selected course, in
                                // selection order, and its result is passed straight to
                                // saveCourse.
                                DatabaseManager.getInstance(ImportCourseFromDGCR.this).saveCourse(DgcrAPI.getCourseDetails(course));
                        }
                        
                        runOnUiThread(new Runnable() {
                            public void run() {
                                // The count is the size of the copied selection, so three ticked
                                // rows report "3 courses imported"; finish() then closes the
                                // screen.
                                Toast toast = Toast.makeText(ImportCourseFromDGCR.this,
                                                             selectedCourses.size() + " courses imported",
                                                             Toast.LENGTH_LONG);
                                toast.show();
                                hintLabel.setText(selectedCourses.size() + " courses imported");
                                finish();
                            }
                        });
                    }
                }).start();
            }
        });
        
        /**
         * Search from DGCR database based on the user's network location
         */
        searchGPSButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hintLabel.setText("Searching...");
                hintLabel.setTextColor(getResources().getColor(R.color.TextColor));
                locationSearchRequested = true;
                // The service is kept in the field even when the provider turns out to be off,
                // which is why onDestroy checks it for null instead.
                service = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                boolean isProviderEnabled = service.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
                
                // Hide keyboard
                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(searchText.getWindowToken(), 0);
                
                // When the network provider is off, no updates are requested, the buttons stay
                // enabled and the dialog asks the user to turn location on.
                if(!isProviderEnabled) {
                    // Ask user to enable location/network service
                    hintLabel.setText("");
                    LocationDisabledDialog locationDisabledDialog = new LocationDisabledDialog(ImportCourseFromDGCR.this);
                    locationDisabledDialog.show();
                } else {
                    // Ok, let's search
                    service.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 500, 300, ImportCourseFromDGCR.this);
                    searchGPSButton.setEnabled(false);
                    searchButton.setEnabled(false);
                }
            }
        });
        
        // Setup adapter for listview
        courseListAdapter = new CourseListAdapter(ImportCourseFromDGCR.this, R.layout.w_import_from_dgcr_course_list_item, courses);
        courseListView.setAdapter(courseListAdapter);
        // Import starts disabled; a row tap enables it once coursesToImport holds at least one
        // course.
        importButton.setEnabled(false);
    }
    
    @Override
    public void onResume() {
        super.onResume();
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        // A location search still waiting for its fix ends with the screen.
        if(service != null) {
            service.removeUpdates(this);
        }
    }

    /** Called when a location update is received */
    @Override
    public synchronized void onLocationChanged(Location location) {
        // Updates are removed and the flag is cleared whether or not a search was pending, so each
        // GPS request yields at most one search.
        if(locationSearchRequested) {
            latitude = "" + location.getLatitude();
            longitude = "" + location.getLongitude();
            // The task reads the coordinate fields, so they have to be set before execute is
            // called.
            new CourseListLocationGetter().execute(null, null, null);
        }
        service.removeUpdates(this);
        locationSearchRequested = false;
    }
    
    /** Called when the location provider status is changed */
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        // Do nothing
    }
    
    /** Called when the location provider is enabled */
    @Override
    public void onProviderEnabled(String provider) {
        // Do nothing
    }
    
    /** Called when the location provider is disabled */
    @Override
    public void onProviderDisabled(String provider) {
        // Do nothing
    }

    /**
     * Utility class for searching the list of courses from the DGCR database.
     * Called when user clicks the search button in this activity.
     */
    private class CourseListGetter extends AsyncTask<List<Course>, Integer, Long> {
        protected Long doInBackground(List<Course>... params) {
            // This runs on a worker thread, so every view change is posted with runOnUiThread. Any
            // exception from the query or the API lands in the catch block, which shows a red
            // error and restores both buttons.
            try {
                String searchString = searchText.getText().toString().trim();
                // The new list is assigned on the UI thread, where the adapter picks it up through
                // the field, just before the adapter is notified.
                final List<Course> foundCourses = DgcrAPI.searchCourses(searchString);
                
                runOnUiThread(new Runnable() {
                    public void run() {
                        courses = foundCourses;
                        courseListAdapter.notifyDataSetChanged();
                        // The count comes from the newly assigned list, so 12 results show "Search
                        // done. 12 courses found".
                        hintLabel.setText("Search done. " + courses.size() + " courses found");
                        hintLabel.setTextColor(getResources().getColor(R.color.TextColor));
                        searchButton.setEnabled(true);
                        searchGPSButton.setEnabled(true);
                    }
                });
            } catch (Exception e) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        hintLabel.setText("Error searching courses");
                        hintLabel.setTextColor(getResources().getColor(R.color.Red));
                        searchButton.setEnabled(true);
                        searchGPSButton.setEnabled(true);
                    }
                });
            }
            return new Long(courses.size());
        }

        protected void onProgressUpdate(Integer... progress) {
        }

        protected void onPostExecute(Long result) {
        }
    }

    /**
     * Utility class for searching the list of courses from the DGCR database.
     * Called when user clicks the GPS search button in this activity.
     */
    private class CourseListLocationGetter extends AsyncTask<List<Course>, Integer, Long> {
        protected Long doInBackground(List<Course>... params) {
            try {
                // Latitude and longitude are the strings stored by onLocationChanged just before
                // this task was started.
                final List<Course> foundCourses = DgcrAPI.searchCoursesByGeopoint(latitude, longitude);
                
                runOnUiThread(new Runnable() {
                    public void run() {
                        courses = foundCourses;
                        courseListAdapter.notifyDataSetChanged();
                        hintLabel.setText("Search done. " + courses.size() + " courses found");
                        hintLabel.setTextColor(getResources().getColor(R.color.TextColor));
                        searchGPSButton.setEnabled(true);
                        searchButton.setEnabled(true);
                    }
                });
            } catch (Exception e) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        hintLabel.setText("Error searching courses");
                        hintLabel.setTextColor(getResources().getColor(R.color.Red));
                        searchButton.setEnabled(true);
                        searchGPSButton.setEnabled(true);
                    }
                });
            }
            return new Long(courses.size());
        }

        protected void onProgressUpdate(Integer... progress) {
        }

        protected void onPostExecute(Long result) {
        }
    }

    /**
     * List adapter for populating the list of courses
     */
    private class CourseListAdapter extends ArrayAdapter {
       
        public CourseListAdapter(Context context, int textViewResourceId, List objects) {
            super(context, textViewResourceId, objects);
        }
        
        @Override
        public int getCount() {
            // Reading the field means the count follows each reassignment of courses after a
            // search, without resetting the adapter.
            return courses.size();
        }
        
        @Override
        public Object getItem(int position) {
            return courses.get(position);
        }
        
        @Override
        public long getItemId(int position) {
            // Positions double as ids, so the ids of the rows change whenever the list is
            // replaced.
            return position;
        }
        
        @Override
        public View getView(final int i, View convertView, ViewGroup parent) { 
            // A new row is inflated on every call and convertView is not reused, so each row gets
            // fresh listeners bound to its own course.
            LayoutInflater layoutInflater =
                (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final View listItem = layoutInflater.inflate(R.layout.w_import_from_dgcr_course_list_item, null);
            // For a position past the end of courses, the blank inflated row is returned without
            // any content.
            if (i < courses.size()) {
                final CheckBox courseCheckBox = (CheckBox) listItem.findViewById(R.id.DGCRlistItemCheckBox);
                TextView courseDescription = (TextView) listItem.findViewById(R.id.DGCRlistItemDescription);
                final ImageView reviewImage = (ImageView) listItem.findViewById(R.id.DGCRlistItemDiscImage);
                TextView reviewCount = (TextView) listItem.findViewById(R.id.DGCRlistItemReviewCount);
                final Course course = courses.get(i);
                courseDescription.setText(course.getName() + ", " + course.getNumberOfHoles() + " holes");
                reviewCount.setText(course.getReviewCount() + " reviews");
                // The checkbox mirrors coursesToImport and ignores direct taps; the row click
                // below is the only way to toggle it.
                courseCheckBox.setChecked(coursesToImport.contains(course));
                courseCheckBox.setClickable(false);
                
                // Allow whole row to act as a button
                listItem.setClickable(true);
                listItem.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // Toggle checkbox
                        boolean isSelected = courseCheckBox.isChecked();
                        if(isSelected) {
                            isSelected = false;
                        } else {
                            isSelected = true;
                        }
                        
                        courseCheckBox.setChecked(isSelected);
                        
                        // Remove/add to selected courses
                        if(isSelected == false) {
                            // Removes the first selected course with the same name and breaks at
                            // once; continuing the for-each loop after a remove would throw
                            // ConcurrentModificationException.
                            for(Course aCourse : coursesToImport) {
                                if(aCourse.getName().equals(course.getName())) {
                                    coursesToImport.remove(aCourse);
                                    break;
                                }
                            }
                        } else {
                            coursesToImport.add(course);
                        }
                        
                        // Enable or disable import button
                        if(coursesToImport.size() == 0) {
                            importButton.setEnabled(false);
                        } else {
                            importButton.setEnabled(true);
                        }
                    }    
                });
                
                // Launch course's mobile URL with default browser
                listItem.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        // The course URL is opened with ACTION_VIEW, so the system picks the
                        // browser. Returning true consumes the long press, so it does not also
                        // toggle the row.
                        String url = course.getMobileURL();
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(url));
                        startActivity(i);
                        return true;
                    }
                });
                
                // Draw a proper DGCR course rating image
                reviewImage.setImageDrawable(DgcrAPI.getDiscImage(ImportCourseFromDGCR.this,
                                                                  course.getRating()));
            }
            return listItem;
        }
    }
}
