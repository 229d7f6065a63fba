/*
 * Creates or edits a course: its name, its number of holes and the par of each hole. The course
 * comes from CourseList.currentCourse when the intent has edit=true, from the saved instance state
 * after recreation, or is a new 18-hole course otherwise. Tapping the hole-count view opens a
 * dialog offering 9, 18 or a custom count; each choice sets the count on the course, rebuilds the
 * hole list and updates the label. Each hole row has plus and minus buttons that write the par
 * straight into the course. Save copies the name in, then updates or inserts the course through
 * DatabaseManager and finishes.
 */
package fi.velrivio.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import fi.velrivio.R;
import fi.velrivio.controller.DatabaseManager;
import fi.velrivio.model.Course;

public class EditCourse extends Activity {

	/**
	 * The one course this screen works on; dialogs, list rows and the save button all change this
	 * same object.
	 */
	private Course course = null;
	private ListView holeDetails = null;
	private LinearLayout numHolesSpinner = null;
	private boolean editMode = false;
	private RelativeLayout mainContainer;
	private TextView headerLabel;
	private TextView numHolesLabel;
	private EditText nameText;
	private Button saveButton;
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The flag tells onCreate to prefer the serialized course over the one from CourseList
		// when the activity is recreated, so unsaved changes survive a rotation.
		outState.putBoolean("resumeSavedState", true);
		outState.putSerializable("course", course);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.edit_course);
		headerLabel = (TextView) findViewById(R.id.EditCourseHeaderLabel);
		mainContainer = (RelativeLayout) findViewById(R.id.EditCourseMainContainer);
		nameText = (EditText) findViewById(R.id.CourseName);
		saveButton = (Button) findViewById(R.id.SaveButton);
		numHolesSpinner = (LinearLayout) findViewById(R.id.NumHoles);
		holeDetails = (ListView) findViewById(R.id.HoleInfo);
		Bundle extras = getIntent().getExtras();
		if(extras != null && extras.getBoolean("edit"))
			course = CourseList.currentCourse;
		if(savedInstanceState != null && savedInstanceState.getBoolean("resumeSavedState", false)) {
			// Saved state is checked after the extras, so it wins over CourseList.currentCourse.
			course = (Course) savedInstanceState.getSerializable("course");
		}
		// Only a course from CourseList puts the screen in edit mode; a recreated screen keeps its
		// extras.
		if(course != null) {
			((EditText) findViewById(R.id.CourseName)).setText(course.getName());
			editMode = (extras != null && extras.getBoolean("edit"));
		} else {
			// A new course starts at 18 holes, which also sets how many rows the hole list shows.
			course = new Course();
			course.setNumberOfHoles(18);
		}
		saveButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The name is read from the field only at save time; hole counts and pars are
				// already on the course.
				course.setName(nameText.getText().toString());
				// editMode picks an update of the stored course over inserting a new one.
				if(editMode) {
					DatabaseManager.getInstance(EditCourse.this).updateCourse(course);
				} else {
					DatabaseManager.getInstance(EditCourse.this).saveCourse(course);					
				}
				finish();
			}
		});
		
		headerLabel.setTypeface(Main.getChaparralTypeface(this));
		refreshHoleDetailsList();
		LayoutInflater inflater = (LayoutInflater) this
        	.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The hole-count control is inflated on its own and added into the NumHoles layout; its
		// label starts at the course's current count.
		View holeSpinnerView = inflater.inflate(R.layout.edit_course_hole_spinner, null);
		numHolesLabel = (TextView) holeSpinnerView.findViewById(R.id.EditCourseHoleCustomSpinnerHoleNumLabel);
		numHolesLabel.setText("" + course.getNumberOfHoles());
		numHolesSpinner.addView(holeSpinnerView);
		holeSpinnerView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Show custom dialog	
				final Dialog chooseNumberOfHolesDialog = new Dialog(EditCourse.this);
				chooseNumberOfHolesDialog.setContentView(R.layout.edit_course_select_number_of_holes_dialog);
				chooseNumberOfHolesDialog.setTitle("Choose number of holes");
				
				final Button select9HolesButton = (Button) chooseNumberOfHolesDialog.findViewById(R.id.number_of_holes_dialog_9_button);
				final Button select18HolesButton = (Button) chooseNumberOfHolesDialog.findViewById(R.id.number_of_holes_dialog_18_button);
				final Button selectCustomHolesButton = (Button) chooseNumberOfHolesDialog.findViewById(R.id.number_of_holes_dialog_custom_button);
				
				select9HolesButton.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The count must be set before refreshHoleDetailsList, since the new
						// adapter sizes the list from it.
						course.setNumberOfHoles(9);
						refreshHoleDetailsList();
						chooseNumberOfHolesDialog.dismiss();
						numHolesLabel.setText("9");
					}
				});
				
				select18HolesButton.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						course.setNumberOfHoles(18);
						refreshHoleDetailsList();
						chooseNumberOfHolesDialog.dismiss();
						numHolesLabel.setText("18");
					}
				});
				
				selectCustomHolesButton.setOnClickListener(new View.OnClickListener() {
					//Show the "choose custom number of holes" dialog.
					@Override
					public void onClick(View v) {
						// The first dialog closes before the custom one opens, so only one shows
						// at a time.
						chooseNumberOfHolesDialog.dismiss();
						final Dialog customHolesDialog = new Dialog(EditCourse.this);
						customHolesDialog.setContentView(R.layout.edit_course_custom_holes_dialog);
						customHolesDialog.setTitle("Choose number of holes");
						
						final Button plusButton = (Button) customHolesDialog.findViewById(R.id.CustomHolesPlusOneButton);
						final Button minusButton = (Button) customHolesDialog.findViewById(R.id.CustomHolesMinusOneButton);
						final Button saveButton = (Button) customHolesDialog.findViewById(R.id.CustomHolesSaveButton);
						final EditText customNumHolesLabel = (EditText) customHolesDialog.findViewById(R.id.CustomHolesNumHoles);
						// Starts from the course's current count, for example 18 for a new course.
						customNumHolesLabel.setText("" + course.getNumberOfHoles());
						plusButton.setTypeface(Main.getAbductionTypeface(EditCourse.this));
						minusButton.setTypeface(Main.getAbductionTypeface(EditCourse.this));
						
						plusButton.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								String holesString =  customNumHolesLabel.getText().toString();
								Integer holes;
								// A field that holds no number ignores the click and stays as it
								// is.
								try {
									holes = Integer.parseInt(holesString);
								} catch(NumberFormatException e) {
									return;
								}
								holes++;
								customNumHolesLabel.setText("" + holes);
							}
						});
						minusButton.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								Log.d("Custom holes dialog", "Num holes: " + customNumHolesLabel.getText().toString());
								Integer holes;
								try {
									holes = Integer.parseInt(customNumHolesLabel.getText().toString());
								} catch(NumberFormatException e) {
									return;
								}
								// The count never goes below 1 through this button: 1 stays 1,
								// while 2 becomes 1.
								if(holes == 1) return;
								holes--;
								customNumHolesLabel.setText("" + holes);
							}
							
						});
						saveButton.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								// A field that holds no number keeps the dialog open.
								Integer holes;
								try {
									holes = Integer.parseInt(customNumHolesLabel.getText().toString());
								} catch(NumberFormatException e) {
									return;
								}
								course.setNumberOfHoles(holes);
								refreshHoleDetailsList();
								customHolesDialog.dismiss();
								numHolesLabel.setText("" + holes);
							}
						});
						customHolesDialog.show();
					}
				});
			
				chooseNumberOfHolesDialog.show();
			}
		});
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	/**
	 * A fresh adapter is set each time so getCount is asked again and the rows match the course's
	 * current hole count.
	 */
	public void refreshHoleDetailsList() {
		HoleDetailsAdapter holeAdapter = new HoleDetailsAdapter();
		holeDetails.setAdapter(holeAdapter);
	}
	
	/**
	 * The view fields are overwritten by each getView call and so hold only the last row drawn;
	 * the click handlers look up their own row's par field instead.
	 */
	private class HoleDetailsAdapter extends BaseAdapter {

		private TextView holeLabel;
		private EditText parNum;
		private Button plusButton;
		private Button minusButton;
		
		@Override
		public int getCount() {
			// One row per hole, for example a 9-hole course gives positions 0 to 8, labelled Hole
			// 1 to Hole 9.
			return course.getNumberOfHoles();
		}

		@Override
		public Object getItem(int position) {
			return course.getHole(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater) EditCourse.this
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View holeDetails = inflater.inflate(R.layout.hole_details, null);
			holeLabel = (TextView) holeDetails.findViewById(R.id.HoleLabel);
			parNum = (EditText) holeDetails.findViewById(R.id.HolePar);
			plusButton = (Button) holeDetails.findViewById(R.id.PlusOneButton);
			minusButton = (Button) holeDetails.findViewById(R.id.MinusOneButton);
			holeLabel.setText("Hole " + (position+1));
			parNum.setText("" + course.getHole(position).getPar());
			plusButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Looks the par field up among the button's siblings rather than using the
					// parNum field, which may belong to another row by now.
					EditText parText = (EditText) ((View)v.getParent()).findViewById(R.id.HolePar);
					Integer par;
					try {
						par = Integer.parseInt(parText.getText().toString());
					} catch(NumberFormatException e) {
						return;
					}
					// The par reaches the hole only through these buttons, starting from whatever
					// number the field shows; for example 3 becomes 4 in both the field and the
					// course.
					par++;
					parText.setText("" + par);
					course.getHole(position).setPar(par);
				}
			});
			minusButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					EditText parText = (EditText) ((View)v.getParent()).findViewById(R.id.HolePar);
					Integer par;
					try {
						par = Integer.parseInt(parText.getText().toString());
					} catch(NumberFormatException e) {
						return;
					}
					// Par never drops below 1 through this button: 1 stays 1, while 2 becomes 1.
					if(par == 1) return;
					par--;
					parText.setText("" + par);
					course.getHole(position).setPar(par);
				}
			});
			return holeDetails;
		}
		
	}
	
}
