/*
 * Builds a list of saved games from every course score in the database, where scores sharing the
 * same entry time and course id count as one game. Tapping a game loads its course and players,
 * places them with the scores in static fields on Main, starts Game with a "resume" extra and
 * finishes this screen. A long press offers Delete, which removes every score of that game from
 * the database and its row from the list. The list is built once, in onCreate; onResume does not
 * rebuild it.
 */
package fi.velrivio.view;

import android.app.Activity;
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
import android.widget.ListView;
import android.widget.TextView;

import fi.velrivio.R;
import fi.velrivio.controller.DatabaseManager;
import fi.velrivio.misc.Tools;
import fi.velrivio.model.Course;
import fi.velrivio.model.CourseScore;
import fi.velrivio.model.Player;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

public class ResumeGame extends Activity {
	
	private List<CourseScore> courseScores;
	private ScoreListAdapter scoreListAdapter;
	
	/**
	 * One element per game: a list of CourseScore objects with the same entry time and course id,
	 * whose first element supplies the course and time shown for the row.
	 */
	private List<List> theScores = new ArrayList<List>(); 
	
	private ListView resultList;
	
	private TextView noGamesLabel;
	private TextView headerLabel;
	
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.resume_game);
        
        headerLabel = (TextView) findViewById(R.id.ResumeGameHeaderLabel);
        resultList = (ListView) findViewById(R.id.ResumeGameScoreList);
        noGamesLabel = (TextView) findViewById(R.id.ResumeGameNoGamesLabel);
        
        resultList.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			public void onItemClick(AdapterView<?> arg0, View view, int position, long row) {
				
				Main.scoreToResume = theScores.get(position);
				
				// The course comes from the group's first score; every score in the group shares
				// its course id by construction.
				Main.courseToResume = DatabaseManager.getInstance(ResumeGame.this).getCourseByID(((CourseScore) theScores.get(position).get(0)).getCourseID());
				
				// Players are added in the same order as the scores, so index i of playersToResume
				// belongs to index i of scoreToResume.
				List<Player> players = new ArrayList<Player>();
				
				for(Object courseScore : theScores.get(position)) {
					CourseScore cs = (CourseScore) courseScore;
					players.add(DatabaseManager.getInstance(ResumeGame.this).getPlayerByID(cs.getPlayerID()));
				}
				
				Main.playersToResume = players;
				
				Intent game = new Intent(ResumeGame.this, Game.class);
				
				game.putExtra("resume", true);
				
				startActivity(game);
				
				// Closing this screen means backing out of Game skips the list.
				finish();
			}
		});
        
        refreshScoreList();
        
        headerLabel.setTypeface(Main.getChaparralTypeface(this));
        
        registerForContextMenu(resultList);        
    }
    
    
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
      if (v.getId() == R.id.ResumeGameScoreList) {
    	  
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        
        DatabaseManager.getInstance(this);
        
        Course course = DatabaseManager.getInstance(this).getCourseByID(((CourseScore) theScores.get(info.position).get(0)).getCourseID());
        
        // The menu header uses the course name and the formatted entry time of the group's first
        // score.
        menu.setHeaderTitle(course.getName() + " " + Tools.formatTimeString(((CourseScore) theScores.get(info.position).get(0)).getTimeEnter()));
        
        menu.add(Menu.NONE, 0, 0, "Delete");
        
      }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
    	
	  AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

      // Id 0 is the only item added in onCreateContextMenu.
      if(item.getItemId() == 0) {
      
    	  // Remove score from this list & from database
          
    	  for(Object courseScore : theScores.get(info.position)) {
    	  
          	DatabaseManager.getInstance(ResumeGame.this);
          	DatabaseManager.getInstance(ResumeGame.this).deleteCourseScore(((CourseScore) courseScore).getID());
      	
          }
              
          // The adapter was built on theScores, so removing the group here also shortens theScores
          // and keeps getCount in step.
          scoreListAdapter.remove(theScores.get(info.position));
    
          scoreListAdapter.notifyDataSetChanged();
      } 
      
      
      return true;
    }
    
	/**
	 * No reload here; the list stays as built in onCreate, apart from deletions made through the
	 * menu.
	 */
	public void onResume() {
		super.onResume();		
	}

	
	/**
	 * Groups all stored scores into games and attaches a new adapter; with no scores it only sets
	 * the empty label and no adapter is created.
	 */
	public void refreshScoreList() {
		Calendar.getInstance().getTimeInMillis();
		
		DatabaseManager.getInstance(this);
		
		courseScores = DatabaseManager.getInstance(this).getAllCourseScores();
		
		Calendar.getInstance().getTimeInMillis();
		
		if(courseScores.size() == 0) {
			noGamesLabel.setText("No games played yet");
		}
		else {
		
			// figure out which scores belong to same game
			
			theScores = new ArrayList<List>();
			
			courseScores.get(0).getTimeEnter();
		
			boolean newScore = false;
			
			List<CourseScore> currentList = new ArrayList<CourseScore>();
			
			Calendar.getInstance().getTimeInMillis();
			
			// Each score is compared with the first score of every existing group and joins the
			// first group with equal entry time and course id, otherwise it starts a new group.
			// Example: A(t1,c1), B(t1,c1), C(t2,c1) give [[A,B],[C]].
			for(CourseScore score : courseScores) {
								
				newScore = true;
			
				for(List scoreList : theScores) {
				
					// Any exception while comparing, such as a null entry time, is swallowed and
					// that group counts as not matching, so the score may start a group of its
					// own.
					try {
						
						if(score.getTimeEnter().equals(((CourseScore)scoreList.get(0)).getTimeEnter()) &&
							score.getCourseID() == ((CourseScore)scoreList.get(0)).getCourseID()) {

							newScore = false;
						
							scoreList.add(score);

							break;
						}
					}	
					catch (Exception e) {
						
					}
				}
				
				if(newScore) {
					List<CourseScore> newList = new ArrayList<CourseScore>();
					
					newList.add(score);
					theScores.add(newList);
				}
			}
			
			List l = theScores.get(0);
			
			// Reversal flips the group order, so the example above is shown as [[C],[A,B]],
			// opposite to the order the database returned.
			Collections.reverse(theScores);
		

			// Built on the new theScores list, since the adapter's counts read that field.
			scoreListAdapter = new ScoreListAdapter(this, R.layout.result_menu_coursescore, theScores); 
		
			resultList.setAdapter(scoreListAdapter);
		
		
		}
	}
	
	

	
	
	/**
	 * Custom adapter for list:ing of results
	 * 
	 */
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

		/**
		 * Each row looks up the course once and every player by id, then lists each player with
		 * their result relative to par.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			View resultListItem = null;
				
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
			resultListItem = inflater.inflate(R.layout.result_menu_coursescore, null);

			TextView courseName = (TextView) resultListItem.findViewById(R.id.ResultListCourseName);
			TextView timePlayed = (TextView) resultListItem.findViewById(R.id.ResultListTimePlayed);
			TextView players = (TextView) resultListItem.findViewById(R.id.ResultListPlayers);
	
			Course course = DatabaseManager.getInstance(ResumeGame.this).getCourseByID(((CourseScore) theScores.get(position).get(0)).getCourseID());
			
			
			courseName.setText(course.getName());
			timePlayed.setText(Tools.formatTimeString(((CourseScore) theScores.get(position).get(0)).getTimeEnter()));
			
			StringBuilder strBldr = new StringBuilder();
			Player player;
			
			String scoreString;
			int scoreInt;
			
			for(Object courseScore : theScores.get(position)) {
				CourseScore cs = (CourseScore) courseScore;
				player = DatabaseManager.getInstance(ResumeGame.this).getPlayerByID(cs.getPlayerID());
								
				strBldr.append(player.getName());
				
				// Par comes from the score's own course, not the course looked up above. Example:
				// total 58 on par 54 gives "+4", 52 gives "-2" and 54 gives "0", so a row reads
				// like "Name(+4) ".
				scoreInt = cs.getTotalScore() - cs.getCourse().getTotalPar();
				
				if(scoreInt > 0) {
					scoreString = "+" + scoreInt;
				}
				else {
					scoreString = scoreInt + "";
				}
				
				strBldr.append("(" + scoreString + ")" + " ");
			}
			
			players.setText(strBldr.toString());
			
		
			return resultListItem;
		}
	}
}
