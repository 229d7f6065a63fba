/*
 * Lists the recorded rounds so one can be picked and resumed in the game screen. onCreate loads
 * every CourseScore from the database, groups scores sharing an entry time and course into one
 * round per group, and shows the groups through ScoreListAdapter, which reads the theScores field
 * directly. A tap copies the chosen round, its course and its players into static fields of Main
 * and starts Game with a resume flag. The context menu deletes a round or opens a course's mobile
 * site, and the list is built only in onCreate.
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
import android.widget.TextView;

import fi.velrivio.R;
import fi.velrivio.controller.DatabaseManager;
import fi.velrivio.controller.DgcrAPI;
import fi.velrivio.misc.Tools;
import fi.velrivio.model.Course;
import fi.velrivio.model.CourseScore;
import fi.velrivio.model.Player;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

public class ResumeGame extends BaseActivity{
	
	private List<CourseScore> courseScores;
	/**
	 * One inner list per round, holding the CourseScore rows of that round's players; every inner
	 * list has at least one element, and get(0) is read for the round's course and time.
	 */
	private List<List> theScores = new ArrayList<List>();
	private ListView resultList;
	private ScoreListAdapter scoreListAdapter;
	private TextView noGamesLabel;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.act_resume_game);
		 
		resultList = (ListView)findViewById(R.id.ResumeGameScoreList);
		noGamesLabel = (TextView)findViewById(R.id.ResumeGameNoGamesLabel);
		
		resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				
				// Set the score to resume as a static variable to the main class
				Main.scoreToResume = theScores.get(position);
				// All scores in a group share the course ID, so the first score gives the round's
				// course.
				Main.courseToResume = DatabaseManager.getInstance(ResumeGame.this).getCourseByID(((CourseScore)theScores.get(position).get(0)).getCourseID());
				
				// Set the player list to a static variable
				List<Player> players = new ArrayList<Player>();
				// Players are collected in the order of the scores in the group, so index i of the
				// player list matches index i of Main.scoreToResume.
				for(Object courseScore : theScores.get(position)) {
					CourseScore cs = (CourseScore)courseScore;
					players.add(DatabaseManager.getInstance(ResumeGame.this).getPlayerByID(cs.getPlayerID()));
				}
				Main.playersToResume = players;
				
				// Only the resume flag travels in the intent; the round, course and players go
				// through the static fields set above, so they must be set before startActivity.
				// This screen is finished so back does not return to it.
				Intent game = new Intent(ResumeGame.this, Game.class);
				game.putExtra("resume", true);
				startActivity(game);
				ResumeGame.this.finish();
		    }
		});
	      
	        
        // Set listview background color to custom background
        resultList.setCacheColorHint(getResources().getColor(R.color.Background));
        
        // Register for the context menu
        registerForContextMenu(resultList);
        
        Calendar.getInstance().getTimeInMillis();
        
        courseScores = DatabaseManager.getInstance(this).getAllCourseScores();
        
        Calendar.getInstance().getTimeInMillis();
        
        // Create the entire list of results, players of each round is being crammed into
        // a list of coursescores; these lists make up the entire list
        if(courseScores.size() == 0) {
        	noGamesLabel.setText("No games played yet");
        }
        else {	
        	theScores = new ArrayList<List>();
        	boolean isNew = true;
        	
        	Calendar.getInstance().getTimeInMillis();
        	
        	// Each score joins the first group whose first score has an equal entry time and the
        	// same course ID, otherwise it starts a new group. Scores A(t1, course 3), B(t1,
        	// course 3), C(t2, course 3) give [[A, B], [C]].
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
        	
        	// Reversing puts the group formed last at the top, so the example above is shown as
        	// [[C], [A, B]].
        	Collections.reverse(theScores);
        	        	
        	scoreListAdapter = new ScoreListAdapter(this, R.layout.w_result_menu_coursescore, theScores);
        	
        	resultList.setAdapter(scoreListAdapter);
        }
	}

	 @Override
	 public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

		 if (v.getId()==R.id.ResumeGameScoreList) {
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
			Course course = DatabaseManager.getInstance(this).getCourseByID(((CourseScore)theScores.get(info.position).get(0)).getCourseID());
			menu.setHeaderTitle(course.getName()+" "+Tools.formatTimeString(((CourseScore)theScores.get(info.position).get(0)).getTimeEnter()));
			// IDs 0 and 1 are what onContextItemSelected branches on; the site entry exists only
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
		
		 if (item.getItemId()==0) {
			 // Delete selected
			 for (Object courseScore : theScores.get(info.position)) {
				 DatabaseManager.getInstance(this).deleteCourseScore(((CourseScore)courseScore).getID());
			 }
			 // The adapter's backing list is theScores itself, so remove drops the group from that
			 // field too, keeping getCount, getItem and the click handler in step with the rows
			 // shown.
			 scoreListAdapter.remove(theScores.get(info.position));
			 scoreListAdapter.notifyDataSetChanged();
		 } else if (item.getItemId()==1) {
			 // Here the course comes from CourseScore.getCourse() rather than a database lookup by
			 // ID.
			 Course course = ((CourseScore)theScores.get(info.position).get(0)).getCourse();
			 DgcrAPI.openMobileUrl(this, course);
		 }
	
		 return true;
	 } //onContextItemSelected
	
	 @Override
	 public void onResume() {
		 super.onResume();
	 }
	
	//--------------------------------TYÖKALUT---------------------------------------
	 //-----------------ScoreListAdapter---------------------------------------------
	 private class ScoreListAdapter extends ArrayAdapter {
		 
		 public ScoreListAdapter(Context context, int textViewResourceId, List objects) {
			 super(context, textViewResourceId, objects);
		 }
		 
		 /**
		  * Count and items are read from the theScores field, which is the same list passed to the
		  * constructor.
		  */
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
			
			 LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			 // A new row is inflated on each call; convertView is not reused.
			 View resultListItem = inflater.inflate(R.layout.w_result_menu_coursescore, null);
		
			 TextView courseName = (TextView)resultListItem.findViewById(R.id.ResultListCourseName);
			 TextView timePlayed = (TextView)resultListItem.findViewById(R.id.ResultListTimePlayed);
			 TextView players = (TextView)resultListItem.findViewById(R.id.ResultListPlayers);
			 ImageView discImage = (ImageView)resultListItem.findViewById(R.id.ResultListDiscImage);
			 TextView reviewCount = (TextView)resultListItem.findViewById(R.id.ResultListReviewCount);
	
			 Course course = DatabaseManager.getInstance(ResumeGame.this).getCourseByID(((CourseScore)theScores.get(position).get(0)).getCourseID());
			 		 
			 if(course.getType().equals(Course.TYPE_DGCR)) {					 
				 // The rating is stored as a string. A non-numeric value shows no disc.
				 discImage.setImageDrawable(DgcrAPI.getDiscImage(ResumeGame.this, course.getRating()));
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
				 strBldr.append(DatabaseManager.getInstance(ResumeGame.this).getPlayerByID(courseScore1.getPlayerID()).getName());
				 
				 // Score relative to par: a total of 58 on a par-54 course gives +4, 52 gives -2,
				 // and an even round gives 0 with no sign.
				 int scoreInt = courseScore1.getTotalScore() - courseScore1.getCourse().getTotalPar();
				 String scoreString;
				 if(scoreInt > 0) {
					 scoreString = "+" + scoreInt;
				 }
				 else {
					 scoreString = "" + scoreInt;
				 }
				
				 // A score that is not available shows (-) instead of the number, so a row reads
				 // like P1(+4) P2(-) with a trailing space.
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
