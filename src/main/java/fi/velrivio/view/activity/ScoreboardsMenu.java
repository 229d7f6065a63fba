/*
 * Lists every recorded round as a scoreboard entry; tapping one stores the round in
 * Main.scoreToShow and opens Scoreboard on top of this screen. populateScoreList reloads all
 * CourseScore rows from the database, groups them into rounds by entry time and course ID, and
 * attaches a fresh ScoreListAdapter that reads the theScores field. It runs from onCreate and
 * again from every onResume, so rounds added or deleted elsewhere show up on return. The context
 * menu deletes a round or opens a course's mobile site.
 */
package fi.velrivio.view.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import fi.velrivio.R;
import fi.velrivio.controller.DatabaseManager;
import fi.velrivio.controller.DgcrAPI;
import fi.velrivio.misc.Tools;
import fi.velrivio.model.Course;
import fi.velrivio.model.CourseScore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ScoreboardsMenu extends BaseActivity {
	
	/**
	 * Holds this activity so the anonymous listener and the adapter can use it as a Context.
	 */
	private ScoreboardsMenu instance;
	private List<CourseScore> courseScores;
	private List<List> theScores = new ArrayList<List>();
	private ListView resultList;
	private RelativeLayout mainContainer;
	private TextView headerLabel;
	private ScoreListAdapter scoreListAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_scoreboards_menu);		
		
		this.instance = this;		
		mainContainer = (RelativeLayout)findViewById(R.id.ScoreboardsMenuMainContainer);
		headerLabel = (TextView)findViewById(R.id.ScoreboardsMenuHeaderLabel);
		resultList = (ListView)findViewById(R.id.ScoreboardsMenuScorelist);
		
		resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

				// Set the score to show as a static variable to the main class
				Main.scoreToShow = theScores.get(position);
				Intent scoreboard = new Intent(ScoreboardsMenu.this.instance, Scoreboard.class);
				startActivity(scoreboard);
		    }
		});
		
		populateScoreList();
	
	}
	
	@Override
	public void onResume() {
		super.onResume();		
		populateScoreList();
	}
	
	public void populateScoreList() {
		
		// Since onResume always follows onCreate, the list is built twice when the activity
		// starts.
		courseScores = DatabaseManager.getInstance(this).getAllCourseScores();
		
		// Create the entire list of results, players of each round is being crammed into
        // a list of coursescores; these lists make up the entire list

       	theScores = new ArrayList<List>();
       	boolean isNew = true;
       		        	
       	// A score joins the first group whose first score shares its entry time and course ID,
       	// otherwise it opens a new group; A(t1, course 3), B(t2, course 3), C(t1, course 3) give
       	// [[A, C], [B]], shown reversed as [[B], [A, C]].
       	for(CourseScore score : courseScores) {
       		isNew = true;
       		for(List scoreList : theScores) {
       			try {
       				if(score.getTimeEnter().equals(((CourseScore)scoreList.get(0)).getTimeEnter()) && score.getCourseID() == ((CourseScore)scoreList.get(0)).getCourseID()) {
        				isNew = false;
        				scoreList.add(score);
        				break;
        			}
       			}
       			catch(Exception e) {
       			}
       		}
       		
       		if(isNew) {
       			List<CourseScore> newList = new ArrayList<CourseScore>();
       			newList.add(score);
       			theScores.add(newList);
       		}
       	}     		
       	   	
       	Collections.reverse(theScores);
       	        	
       	scoreListAdapter = new ScoreListAdapter(this, R.layout.w_result_menu_coursescore, theScores);
       	
       	// An empty database gives an empty adapter; no placeholder text is shown here.
       	resultList.setAdapter(scoreListAdapter);        	
        
      	// Register for the context menu
        registerForContextMenu(resultList);
	}	
	
	@Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

		if (v.getId()==R.id.ScoreboardsMenuScorelist) {
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
			Course course = DatabaseManager.getInstance(this).getCourseByID(((CourseScore)theScores.get(info.position).get(0)).getCourseID());
			menu.setHeaderTitle(course.getName()+" "+Tools.formatTimeString(((CourseScore)theScores.get(info.position).get(0)).getTimeEnter()));
			// IDs 0 and 1 select the branches in onContextItemSelected; the site item appears only
			// for TYPE_DGCR courses.
			menu.add(Menu.NONE, 0, 0, "Delete");
			if(course.getType().equals(Course.TYPE_DGCR)) {
				menu.add(Menu.NONE, 1, 1, "Visit courses mobile site");
			}
		}
    } //onCreateContextMenu
	
	@Override
    public boolean onContextItemSelected(MenuItem item) {
		
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
		
		if (item.getItemId() == 0) {
			// Delete selected
			for (Object courseScore : theScores.get(info.position)) {
				 DatabaseManager.getInstance(this).deleteCourseScore(((CourseScore)courseScore).getID());
			}
			 // theScores is the adapter's backing list, so remove takes the group out of the field
			 // as well and the rows, getCount and the click handler stay aligned.
			 scoreListAdapter.remove(theScores.get(info.position));
			 scoreListAdapter.notifyDataSetChanged();
		} else if (item.getItemId() == 1) {
			// The course comes from the first score's getCourse(), not from a lookup by ID as in
			// onCreateContextMenu.
			Course course = ((CourseScore)theScores.get(info.position).get(0)).getCourse();
			DgcrAPI.openMobileUrl(ScoreboardsMenu.this, course);
		}

		return true;
    } //onContextItemSelected
	


	//--------------------------------TYÖKALUT---------------------------------------
	 //-----------------ScoreListAdapter---------------------------------------------
	 private class ScoreListAdapter extends ArrayAdapter {
		 
		 public ScoreListAdapter(Context context, int textViewResourceId, List objects) {
			 super(context, textViewResourceId, objects);
		 }
		 
		 public int getCount() {
			 return theScores.size();
		 }
		
		 public Object getItem(int position) {
			 return theScores.get(position);
		 }
		
		 public long getItemId(int position) {
			 return position;
		 }
		
		 public View getView(int position, View convertView, ViewGroup parent) {
			 	
			 // Each call inflates a new row without reusing convertView.
			 LayoutInflater inflater = (LayoutInflater)instance.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			 View resultListItem = inflater.inflate(R.layout.w_result_menu_coursescore, null);
		
			 TextView courseName = (TextView)resultListItem.findViewById(R.id.ResultListCourseName);
			 TextView timePlayed = (TextView)resultListItem.findViewById(R.id.ResultListTimePlayed);
			 TextView players = (TextView)resultListItem.findViewById(R.id.ResultListPlayers);
			 ImageView discImage = (ImageView)resultListItem.findViewById(R.id.ResultListDiscImage);
			 TextView reviewCount = (TextView)resultListItem.findViewById(R.id.ResultListReviewCount);
	
			 Course course = DatabaseManager.getInstance(ScoreboardsMenu.this).getCourseByID(((CourseScore)theScores.get(position).get(0)).getCourseID());
			 		 
			 if(course.getType().equals(Course.TYPE_DGCR)) {					 
				 discImage.setImageDrawable(DgcrAPI.getDiscImage(ScoreboardsMenu.this, course.getRating()));
				 reviewCount.setText( course.getReviewCount() + " reviews");				
			 }
			 else {
				 discImage.setVisibility(View.GONE);
				 reviewCount.setVisibility(View.GONE);
			 }		 
			 
			 courseName.setText(course.getName());
			 timePlayed.setText(Tools.formatTimeString(((CourseScore)theScores.get(position).get(0)).getTimeEnter()));
			
			 StringBuilder strBldr = new StringBuilder();				 
			
			 for (Object courseScore : theScores.get(position)) {
				 CourseScore courseScore1 = (CourseScore)courseScore;
				 // Player names come from CourseScore.getPlayer() here rather than a database
				 // lookup.
				 strBldr.append(courseScore1.getPlayer().getName());
				 
				 // Total minus par: 58 on a par-54 course shows +4, 52 shows -2, and a level round
				 // shows 0.
				 int scoreInt = courseScore1.getTotalScore() - courseScore1.getCourse().getTotalPar();
				 String scoreString;
				 if(scoreInt > 0) {
					 scoreString = "+" + scoreInt;
				 }
				 else {
					 scoreString = "" + scoreInt;
				 }
				
				 // Unavailable scores show (-), giving rows like P1(+4) P2(-) with a trailing
				 // space.
				 if(courseScore1.isAvailable())
					 strBldr.append("(" + scoreString + ") ");
				 else
					 strBldr.append("(-) ");
			 }
			 players.setText(strBldr.toString());
				
			 return resultListItem;
		 }
	 } //ScoreListAdapter
}
