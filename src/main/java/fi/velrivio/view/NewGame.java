/*
 * Sets up a new game by choosing one course and any number of players, then starts the Game
 * activity. On a fresh start, courses and players come from DatabaseManager. After recreation,
 * they and the current choices come back from the saved-instance bundle instead. The chosen course
 * is shown in a tappable row that opens ChooseCourseDialog. Players appear as checkboxes whose
 * listener edits thePlayers. The choices are kept in public static fields, and Start checks them
 * before launching Game at hole 1.
 */
package fi.velrivio.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import fi.velrivio.R;
import fi.velrivio.controller.DatabaseManager;
import fi.velrivio.model.Course;
import fi.velrivio.model.Player;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class NewGame extends Activity 
{	
	private RelativeLayout mainContainer;
	private TextView headerLabel;
	private TextView noCoursesLabel;
	private LinearLayout courseSpinner;
	private Button startGameButton;
	private ListView playerList;
	private TextView noPlayersLabel;	
	private Dialog errorDialog;
	
	/**
	 * Public and static so that it can be passed straight to ChooseCourseDialog.
	 */
	public static List<Course> courses;
	private List<Player> players;
	/**
	 * The choices are public and static, so they outlive this activity. onCreate resets them on a
	 * fresh start and takes them from the bundle after recreation.
	 */
	public static Course theCourse = null;
	public static List<Player> thePlayers = new ArrayList<Player>();
	
	private TextView courseSpinnerLabel;
	
	public void onSaveInstanceState(Bundle state)
	{
		super.onSaveInstanceState(state);
		// The flag sends the next onCreate down the restore branch instead of querying the
		// database.
		state.putBoolean("resumeSavedState", true);
		state.putSerializable("courses", (Serializable) courses);	
		state.putSerializable("players", (Serializable) players);
		state.putSerializable("theCourse", theCourse);
		state.putSerializable("thePlayers", (Serializable) thePlayers);
	}
	
	public void onResume()
	{
		super.onResume();
	}
	
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_game);
        
        mainContainer = (RelativeLayout) findViewById(R.id.NewGameMainContainer);
        headerLabel = (TextView) findViewById(R.id.NewGameHeaderLabel);
        courseSpinner = (LinearLayout) findViewById(R.id.NewGameCourseSpinner);
        noCoursesLabel = (TextView) findViewById(R.id.NewGameNoCoursesLabel);
        startGameButton = (Button) findViewById(R.id.NewGameStartButton);
        playerList = (ListView) findViewById(R.id.NewGameChoosePlayersList);
        noPlayersLabel = (TextView) findViewById(R.id.NewGameNoPlayersLabel);
        headerLabel.setTypeface(Main.getChaparralTypeface(this));
                        
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The course row is inflated without a parent and is added to courseSpinner only after its
		// label has been filled.
		View courseSpinnerView = inflater.inflate(R.layout.new_game_course_spinner, null);
		courseSpinnerLabel = (TextView) courseSpinnerView.findViewById(R.id.NewGameCourseSpinnerLabel);
				
		if (savedInstanceState != null && savedInstanceState.getBoolean("resumeSavedState", false))
		{
			// The restore branch does not set the "no courses" or "no players" texts. The Start
			// button's state comes from the final setEnabled call in onCreate.
			courses = (ArrayList<Course>) savedInstanceState.getSerializable("courses");
			players = (ArrayList<Player>) savedInstanceState.getSerializable("players");
			theCourse = (Course) savedInstanceState.getSerializable("theCourse");
			thePlayers = (ArrayList<Player>) savedInstanceState.getSerializable("thePlayers");
		}						
		else
		{
			// These calls are made only to fill players and the static courses list; the returned
			// name lists are discarded.
			getAllPlayerNames();
			getAllCourseNames();			
			thePlayers = new ArrayList<Player>();
			
			if(courses.size() == 0)
			{
				courseSpinnerView.setVisibility(View.INVISIBLE);
				// A course left from an earlier game must not be started.
				theCourse = null;
				noCoursesLabel.setText("No courses found. You need to set courses first");
				startGameButton.setEnabled(false);				
			}
			else
			{
				// The first course in database order is the default choice.
				theCourse = courses.get(0);				
			}
			if(players.size() == 0)
			{
				noPlayersLabel.setText("No players found. You need to set players first");
				startGameButton.setEnabled(false);
			}
		}						
		
		if (theCourse != null)
		{
			String theName = theCourse.getName();
			// Names longer than 12 characters are cut to 10 and get "..." added. For example,
			// "Sunnyvale Park Course" (21 characters) becomes "Sunnyvale ...", and a name of 11 or
			// 12 characters is shown whole.
			if (theName.length() > 12)
			{
				theName = theName.substring(0,10).concat("...");
			}
			courseSpinnerLabel.setText(theName + " " + theCourse.getNumberOfHoles() + " holes");
		}
		courseSpinner.addView(courseSpinnerView);
		courseSpinnerView.setOnClickListener(new View.OnClickListener() 
		{            
            public void onClick(View v) 
            {
            	// The dialog gets the shared course list and this activity.
            	ChooseCourseDialog chooseCourseDialog = new ChooseCourseDialog(NewGame.this, NewGame.courses, NewGame.this);
            	chooseCourseDialog.show();
            }
		});		
						   			      
		PlayerCheckboxListAdapter playerListAdapter = new PlayerCheckboxListAdapter();
		playerList.setAdapter(playerListAdapter);
		
		startGameButton.setOnClickListener(new View.OnClickListener() 
		{            
            public void onClick(View v) 
            {
            	// The course is checked before the players, so when both are missing only the
            	// no-course message is shown.
            	if (theCourse == null)
            	{            		
            		// The dialog is kept in a field so that the inner OK listener can dismiss it.
            		errorDialog = new Dialog(NewGame.this);
            		errorDialog.setContentView(R.layout.error_dialog);   
            		errorDialog.setTitle("Error");
            		TextView errorLabel = (TextView) errorDialog.findViewById(R.id.ErrorMessageLabel);
            		Button okButton = (Button) errorDialog.findViewById(R.id.ErrorMessageOKButton);
            		errorLabel.setText(R.string.error_message_no_course);
            		okButton.setOnClickListener(new View.OnClickListener() 
            		{				
            			public void onClick(View v) 
            			{
            				errorDialog.dismiss();				
            			}
            		});
            		errorDialog.show();
            	}
            	else if(thePlayers.size() == 0)
            	{
            		errorDialog = new Dialog(NewGame.this);
            		errorDialog.setContentView(R.layout.error_dialog);  
            		errorDialog.setTitle("Error");
            		TextView errorLabel = (TextView) errorDialog.findViewById(R.id.ErrorMessageLabel);
            		Button okButton = (Button) errorDialog.findViewById(R.id.ErrorMessageOKButton);
            		errorLabel.setText(R.string.error_message_no_players);
            		okButton.setOnClickListener(new View.OnClickListener() 
            		{				
            			public void onClick(View v) 
            			{
            				errorDialog.dismiss();				
            			}
            		});
            		errorDialog.show();
            	}
            	else
            	{
            		// Game starts with extra "hole" set to 1. This screen then finishes, so Back
            		// from Game skips it.
            		Intent game = new Intent(v.getContext(), Game.class);
            		game.putExtra("hole", 1);
            	    startActivity(game);           
            	    finish();
            	}
            }
        });
		
		// Start is enabled only with a course and at least one player, as in the checkbox listener;
		// a restored selection may already meet that.
		startGameButton.setEnabled(theCourse != null && thePlayers.size() > 0);			
    }
    
    private class PlayerCheckboxListAdapter extends BaseAdapter
	{    
	    public int getCount() {
	        return players.size();
	    }
	
	    public Object getItem(int i) {
	        return players.get(i);
	    }
	
	    public long getItemId(int i) {
	        return i;
	    }
	
	    /**
	     * A new CheckBox is built for every row. Its tick comes from thePlayers.contains, which
	     * compares players with Player.equals.
	     */
	    public View getView(final int i, View view, ViewGroup viewgroup) {
	    	final CheckBox playerCheckbox = new CheckBox(NewGame.this);
	    	
	    	playerCheckbox.setText((players.get(i)).getName());	
	    	playerCheckbox.setTypeface(playerCheckbox.getTypeface(), Typeface.BOLD);	   
	    	playerCheckbox.setTextColor(Color.parseColor("#fffcb514"));	    	
	    	if (thePlayers.contains(players.get(i)))
	    	{
	    		playerCheckbox.setChecked(true);
	    	}
	    	else
	    	{
	    		playerCheckbox.setChecked(false);
	    	}
	    	
	    	// The listener is attached after setChecked, so drawing a row doesn't change
	    	// thePlayers. Each toggle adds or removes the player and re-applies the rule that a
	    	// course and at least one player are needed.
	    	playerCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() 
			{			
				public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) 
				{
					if (isChecked)
					{
						thePlayers.add(players.get(i));
					}
					else
					{
						thePlayers.remove(players.get(i));
					}
					
					if (thePlayers.size() == 0 || theCourse == null)
					{
						startGameButton.setEnabled(false);						
					}
					else
					{
						startGameButton.setEnabled(true);
					}					
				}
			});
	        return playerCheckbox;
	    }
	}	
    
    /**
     * Replaces the checkbox adapter with a plain text list of the selected players' names, so the
     * rows can no longer be ticked.
     */
    public void refreshPlayerList()
    {
		List<String> playerNames = new ArrayList<String>(thePlayers.size());
		for(Player player : thePlayers){
			playerNames.add(player.getName());
		}	
		playerList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, playerNames));	    	
    }
    
    /**
     * Reloads the static courses list from the database and returns the course names in the same
     * order.
     */
    public List<String> getAllCourseNames()
   	{
   		DatabaseManager.getInstance(this);
   		NewGame.courses = DatabaseManager.getInstance(this).getAllCourses();
   		List<String> courseNames = new ArrayList<String>(courses.size());
   		for(Course course : courses){
   			courseNames.add(course.getName());
   		}		
   		return courseNames;
   	}
    
    /**
     * Reloads players from the database and returns their names in the same order, which is also
     * the checkbox row order.
     */
    public List<String> getAllPlayerNames()
   	{
   		DatabaseManager.getInstance(this);
   		players = DatabaseManager.getInstance(this).getAllPlayers();
   		List<String> playerNames = new ArrayList<String>(players.size());
   		for(Player player : players){
   			playerNames.add(player.getName());
   		}		
   		return playerNames;
   	}
    
    /**
     * Redraws the course row with the same 12-character truncation as onCreate. theCourse must not
     * be null.
     */
    public void refreshCourseSpinner()
    {    	
    	String theName = theCourse.getName();
		if (theName.length() > 12)
		{
			theName = theName.substring(0,10).concat("...");
		}
		courseSpinnerLabel.setText(theName + " " + theCourse.getNumberOfHoles() + " holes");
    }
    
}
