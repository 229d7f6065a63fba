/*
 * Edits one course's name, hole count and per-hole par, and saves the course to the database.
 * onCreate takes the course from CourseList.currentCourse when the edit extra is set, or from the
 * saved-state bundle after recreation; otherwise it makes a new 18-hole course. It then wires the
 * buttons. The save button updates in edit mode and inserts otherwise, then closes the screen. The
 * hole list sizes itself from the course's hole count, and refreshNumHolesLabel brings the label,
 * the minus button and the list back in line after each change to the count. For dgcr courses, a
 * background task can fetch fresh details, which are then written to the database and shown.
 */
package fi.velrivio.view.activity;

import android.content.Context;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import fi.velrivio.R;
import fi.velrivio.controller.DatabaseManager;
import fi.velrivio.controller.DgcrAPI;
import fi.velrivio.model.Course;
import fi.velrivio.view.dialog.WarnAboutEditCourseDialog;

import java.util.List;

public class EditCourse extends BaseActivity
{
	/**
	 * The course being edited. When it is taken from CourseList.currentCourse, it is the object
	 * that list holds, so hole-count and par changes act on it before any save.
	 */
	private Course course = null;
	
	private EditText   nameText                = null;
	private Button     saveButton              = null;
	private ListView   holeDetails             = null;
	private HoleDetailsAdapter holeDetailsAdapter = null;
	private RelativeLayout reviewContainer      = null;
	private ImageView  discImage               = null;
	private TextView   reviewCountLabel        = null;
	private Button     openMobileSiteButton    = null;
	private Button     refreshCourseInfo       = null;
	private TextView   numHolesLabel           = null;
	private Button     numHolesPlusButton      = null;
	private Button     numHolesMinusButton     = null;
	
	/**
	 * True when a course was passed in for editing (the "edit" extra, which a recreated screen
	 * keeps). The save button then updates instead of inserting.
	 */
	private boolean    editMode                = false;
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The flag lets onCreate tell this bundle apart from a missing one. The course is stored
		// with the hole and par changes made so far; the name is copied into it only on save.
		outState.putBoolean("resumeSavedState", true);
		outState.putSerializable("course", course);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_edit_course);

		nameText = (EditText) findViewById(R.id.EditCourseNameEditText);
		saveButton = (Button) findViewById(R.id.EditCourseSaveButton);
		holeDetails = (ListView) findViewById(R.id.EditCourseHoleDetails);
		reviewContainer = (RelativeLayout) findViewById(R.id.EditCourseReviewContainer);
		discImage = (ImageView) findViewById(R.id.EditCourseDiscImage);
		reviewCountLabel = (TextView) findViewById(R.id.EditCourseReviewCount);
		openMobileSiteButton = (Button) findViewById(R.id.EditCourseOpenMobileSiteButton);
		refreshCourseInfo = (Button) findViewById(R.id.EditCourseRefreshCourseInfo);
		numHolesLabel = (TextView) findViewById(R.id.EditCourseNumHoles);
		numHolesPlusButton = (Button) findViewById(R.id.EditCourseNumHolesPlusButton);
		numHolesMinusButton = (Button) findViewById(R.id.EditCourseNumHolesMinusButton);

		// If we are editing, this bundle boolean should be true. Also there should be a course ready at CourseList.
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null && bundle.getBoolean("edit") == true) {
			course = CourseList.currentCourse;
		}
		
		// Did we have a screen orientation change? Restore saved state.
		if (savedInstanceState != null && savedInstanceState.getBoolean("resumeSavedState", false) == true) {
			course = (Course) savedInstanceState.getSerializable("course");
		}
		
		if (course != null) {
			nameText.setText(course.getName());
			// editMode comes from the extra, not from where the course came from. A new course
			// restored after rotation has no extra, so it is still inserted on save.
			editMode = (bundle != null && bundle.getBoolean("edit") == true);
		}
		else {
			course = new Course();
			// A new course starts at 18 holes, so the hole list shows 18 rows.
			course.setNumberOfHoles(18);
		}

		saveButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// The name field is read into the course only here, when saving.
				course.setName(EditCourse.this.nameText.getText().toString());
				if (editMode == true) {
					DatabaseManager.getInstance(EditCourse.this).updateCourse(course);
				}
				else {
					DatabaseManager.getInstance(EditCourse.this).saveCourse(course);
				}
				finish();
			}
		});
		
		openMobileSiteButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				DgcrAPI.openMobileUrl(EditCourse.this, course);
			}
		});
		
		// Reachable only for dgcr courses, because the button is hidden for every other type
		// below.
		refreshCourseInfo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				new CourseDetailsUpdater().execute(null, null);
			}
		});
		
		// dgcr courses show their rating and review count and a warning dialog. Any other type
		// hides the review block, the mobile-site button and the refresh button.
		if (course.getType().equals(Course.TYPE_DGCR) == true) {
			refreshDGCRInfo();
			
			WarnAboutEditCourseDialog dlg = new WarnAboutEditCourseDialog(this);
			dlg.show();
		}
		else {
			reviewContainer.setVisibility(View.GONE);
			discImage.setVisibility(View.GONE);
			reviewCountLabel.setVisibility(View.GONE);
			openMobileSiteButton.setVisibility(View.GONE);
			refreshCourseInfo.setVisibility(View.GONE);
		}
		
		numHolesMinusButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// There is no check here; instead, refreshNumHolesLabel disables this button once
				// the count is 1. For example, going from 2 to 1 holes disables it.
				course.setNumberOfHoles(course.getNumberOfHoles() - 1);
				refreshNumHolesLabel();
			}
		});
		
		numHolesPlusButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// There is no upper limit on the count; the adapter's row count follows it.
				course.setNumberOfHoles(course.getNumberOfHoles() + 1);
				refreshNumHolesLabel();
			}
		});
		
		this.holeDetailsAdapter = new HoleDetailsAdapter();
		this.holeDetails.setAdapter(this.holeDetailsAdapter);
		// Must run after the adapter is set, because it calls notifyDataSetChanged on it.
		refreshNumHolesLabel();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	public void refreshNumHolesLabel() {
		// Exactly 1 hole disables minus, so that button cannot take the count below 1; any other
		// count enables it.
		if (course.getNumberOfHoles() == 1) {
			numHolesMinusButton.setEnabled(false);
		}
		else {
			numHolesMinusButton.setEnabled(true);
		}
		numHolesLabel.setText("" + course.getNumberOfHoles());
		// Grows or shrinks the hole list to match the new count.
		holeDetailsAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Fills the review block from the course; it is called from onCreate and again after a
	 * refresh.
	 */
	public void refreshDGCRInfo() {
		this.discImage.setImageDrawable(DgcrAPI.getDiscImage(this, course.getRating()));
		this.reviewCountLabel.setText(course.getReviewCount() + " reviews");
	}
	
	private class HoleDetailsAdapter extends BaseAdapter {
		/**
		 * These fields are overwritten by every getView and end up pointing at the last row built.
		 * The click handlers therefore find their par field through the pressed button's parent.
		 */
		private TextView  holeLabel = null;
		private EditText  parNum = null;
		private Button    plusButton = null;
		private Button    minusButton = null;
		
		@Override
	    public int getCount() {
			return course.getNumberOfHoles();
		}
		
		public Object getItem(int i) {
			return course.getHole(i);
		}
		
		public long getItemId(int i) {
			return i;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View holeDetails = inflater.inflate(R.layout.w_edit_course_hole_details, null);
			
			holeLabel = (TextView) holeDetails.findViewById(R.id.HoleLabel);
			parNum = (EditText) holeDetails.findViewById(R.id.HolePar);
			plusButton = (Button)holeDetails.findViewById(R.id.PlusOneButton);
			minusButton = (Button)holeDetails.findViewById(R.id.MinusOneButton);
			
			// Labels count from 1: position 0 shows Hole 1.
			holeLabel.setText("Hole " + (position + 1));
			parNum.setText("" + course.getHole(position).getPar());
			
			plusButton.setOnClickListener(new View.OnClickListener() {
			
				public void onClick(View view) {
			    	// The par field in the same row as the pressed button.
			    	View parent = (View) view.getParent();
			    	EditText parText = (EditText) parent.findViewById(R.id.HolePar);
			    	// A field that holds no integer (e.g. cleared) leaves the par as it is. A par
			    	// typed by hand is stored only when plus or minus is pressed.
			    	int par;
			    	try {
			    		par = Integer.parseInt(parText.getText().toString());
			    	} catch (NumberFormatException e) {
			    		return;
			    	}
			    	par++;
			    	parText.setText("" + par);
			    	course.getHole(position).setPar(par);
				}
			});
			
			minusButton.setOnClickListener(new View.OnClickListener() {
			
				public void onClick(View view) {
			    	View parent = (View) view.getParent();
			    	EditText parText = (EditText) parent.findViewById(R.id.HolePar);
			    	int par;
			    	try {
			    		par = Integer.parseInt(parText.getText().toString());
			    	} catch (NumberFormatException e) {
			    		return;
			    	}
			    	// Par stops at 1: pressing minus at 1 changes nothing, and at 2 it gives 1.
			    	if (par != 1) {
				    	par--;
				    	parText.setText("" + par);
				    	course.getHole(position).setPar(par);
			    	}
				}
			});

			return holeDetails;
		}
	}
	
	/**
	 * Fetches fresh details for the course off the UI thread, then stores and shows them on the UI
	 * thread.
	 */
	private class CourseDetailsUpdater extends AsyncTask<List<Course>, Integer, Long> {
		@Override
		protected Long doInBackground(List<Course>... data) {
			try {
				// course is replaced by the returned object. If the call throws, the empty catch
				// leaves course as it was.
				course = DgcrAPI.getCourseDetails(course);
				
				Log.v("EditCourse", "GOT COURSE DETAILS. UPDATING. RATING: " + course.getRating());
				Log.v("EditCourse", "GOT COURSE DETAILS. UPDATING. HOLE 1 LENGTH: " + course.getLengthForHole(0));
			} 
			catch (Exception e) {
				
			}
			return 1L;
		}
		
		protected void onProgressUpdate(Integer... progress) {
		}
		
		protected void onPostExecute(Long result) {
			Log.v("EditCourse", "POST EXECUTE. UPDATING DATABASE AND UI");
			// Runs after the fetch whether or not it succeeded. The course, new or unchanged, is
			// written back, and the same toast is shown either way.
			DatabaseManager.getInstance(EditCourse.this).updateCourse(course);
			Log.v("EditCourse", "STILL SAME ??? RATING: " + course.getRating());
			Log.v("EditCourse", "STILL SAME ??? HOLE 1 LENGTH: " + course.getLengthForHole(0));
			refreshDGCRInfo();
			// The rows are redrawn from the course, which may now be a new object with its own
			// holes.
			holeDetailsAdapter.notifyDataSetChanged();
			
			Toast toast = Toast.makeText(EditCourse.this, "Course info refreshed", Toast.LENGTH_LONG);
			toast.show();
		}
	}
	
	@Override
	public void onResume(){
		super.onResume();
	}
}
