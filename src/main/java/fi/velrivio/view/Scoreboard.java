/*
 * Draws a scoreboard table for one game: a header row of player names, one row per hole with each
 * player's strokes colored by difference from par, and a final row with each player's total and
 * its difference from the course par. Scores come from Main.scoreToShow, or from the saved
 * instance state when the activity is recreated; onSaveInstanceState writes them back for that
 * case. Columns follow the order of the scores list in every row, which keeps each player's cells
 * under their name. With no scores, the screen stays empty after the layout is set.
 */
package fi.velrivio.view;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import fi.velrivio.R;
import fi.velrivio.misc.Colors;
import fi.velrivio.misc.Tools;
import fi.velrivio.model.Course;
import fi.velrivio.model.CourseScore;
import fi.velrivio.model.HoleScore;
import fi.velrivio.model.Player;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Scoreboard extends Activity {
	
    protected LinearLayout scoreboardTheBoardContainer;
	protected TableLayout scoreboardTheBoard;
	
	protected RelativeLayout scoreboardMainContainer;
	
	private TextView courseNameLabel;
	private TextView timeEnterLabel;

	private Course theCourse;
	
	
	private List<CourseScore> scores;
	
	public void onResume() {
		super.onResume();
	}
	
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		// This flag tells onCreate the bundle came from here and not from elsewhere.
		outState.putBoolean("resumeSavedState", true);
		
		// Storing the scores lets a recreated activity redraw the board without relying on
		// Main.scoreToShow still being set.
		outState.putSerializable("scores", (Serializable) scores);
		outState.putSerializable("course", theCourse);
		
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.scoreboard);
		
		courseNameLabel = (TextView) findViewById(R.id.ScoreboardCourseName);
	    scoreboardTheBoardContainer = (LinearLayout) findViewById(R.id.ScoreboardTheBoardContainer);
		scoreboardTheBoard = (TableLayout) findViewById(R.id.ScoreboardTheBoard);
		timeEnterLabel = (TextView) findViewById(R.id.ScoreboardTimeEnter);
		
		scoreboardMainContainer = (RelativeLayout) findViewById(R.id.ScoreboardMainContainer);
		
		if(savedInstanceState != null && savedInstanceState.getBoolean("resumeSavedState", false)) {
			scores = (ArrayList)savedInstanceState.getSerializable("scores");
			theCourse = (Course)savedInstanceState.getSerializable("course");
		}		
		else {
			scores = Main.scoreToShow;
		}
	
		// A null or empty list leaves the labels and table unfilled, since the course and every
		// column come from the scores.
		if(scores == null || scores.size() == 0) {
			return;
		}
		
		theCourse = scores.get(0).getCourse();	

		courseNameLabel.setText(theCourse.getName());
		
		timeEnterLabel.setText(Tools.formatTimeString(scores.get(0).getTimeEnter()));
		
		// Names over 25 characters are cut to 22 plus "...", so the label is 25 characters long.
		if(courseNameLabel.getText().length() > 25) {
			courseNameLabel.setText(courseNameLabel.getText().subSequence(0, 22) + "...");
		}
		
		// setup header row first
		
		TableRow headerRow = new TableRow(this);

		TextView parLabel = new TextView(this);
		
		parLabel.setText("Hole (par)");
		parLabel.setGravity(Gravity.CENTER);
		parLabel.setTextSize(14);
		parLabel.setTypeface(parLabel.getTypeface(), Typeface.BOLD);
		parLabel.setWidth(70);
		headerRow.addView(parLabel);
		
		Player player;
		
		for (CourseScore courseScore : scores) {
			player = courseScore.getPlayer();
			
			TextView text = new TextView(this);
			text.setPadding(2, 0, 2, 0);
			text.setTypeface(text.getTypeface(), Typeface.BOLD);

			// Names over 10 characters become their first 7 plus "...", 10 characters in all,
			// keeping header cells narrow.
			if(player.getName().length() > 10) {
				text.setText(player.getName().substring(0, 7) + "...");
			}
			else {
				text.setText(player.getName());
			}
			
			text.setGravity(Gravity.CENTER);
			text.setTextSize(14);
			text.setWidth(70);
			text.setPadding(3, 0, 3, 0);
			
			headerRow.addView(text);
		}
		
		scoreboardTheBoard.addView(headerRow);		
		
		// then create specific rows for every hole

		
		for (int holeCounter = 0; holeCounter < theCourse.getNumberOfHoles(); holeCounter ++) {
		
			TableRow scoreRow = new TableRow(this);

			TextView par = new TextView(this);

			// Hole indexes start at 0 but labels start at 1; index 2 with par 4 reads "3 (4)".
			par.setText(((holeCounter + 1) + " (" + theCourse.getParForHole(holeCounter) + ")"));
			par.setGravity(Gravity.CENTER);
			par.setWidth(70);

			par.setTypeface(par.getTypeface(), Typeface.BOLD);
			
			par.setTextSize(12);
		
			scoreRow.addView(par);

			// Players are walked by index in the same order as the header, so each cell lands
			// under its player's name.
			for (int playerCounter = 0; playerCounter < scores.size(); playerCounter ++) {
				TextView holeScore = new TextView(this);
				
				holeScore.setTypeface(holeScore.getTypeface(), Typeface.BOLD);

				int scoreForHole = scores.get(playerCounter).getScoreForHole(holeCounter);
				
				HoleScore score = scores.get(playerCounter).getHoleScores().get(holeCounter);

				// Positive means over par. Colors: +1 yellow, +2 orange, +3 or more red, -1
				// darkish blue, -2 medium blue, -3 or less cyan, 0 green. Example: 5 strokes on
				// par 3 gives 2, so orange.
				int difference = scoreForHole - theCourse.getParForHole(holeCounter);

				StringBuilder bldr = new StringBuilder();
			
				if(difference > 0) {
					
					if (difference == 1) {
				
						holeScore.setBackgroundColor(Color.YELLOW);
						holeScore.setTextColor(Color.BLACK);
					} 
					else if (difference == 2) {
						
						holeScore.setBackgroundColor(Colors.orange);
						holeScore.setTextColor(Color.BLACK);
					} 
					else {
					
						holeScore.setBackgroundColor(Color.RED);
						holeScore.setTextColor(Color.BLACK);
					}
				} 
				else if (difference < 0) {
					
					if (difference == -1) {
					
						holeScore.setBackgroundColor(Colors.darkishBlue);
						holeScore.setTextColor(Color.BLACK);
					} 
					else if (difference == -2) {
						
						holeScore.setBackgroundColor(Colors.mediumBlue);
						holeScore.setTextColor(Color.BLACK);
					} 
					else {
					
						holeScore.setBackgroundColor(Colors.cyan);
						holeScore.setTextColor(Color.BLACK);
					}
				} 
				else {
					
					holeScore.setBackgroundColor(Color.GREEN);
					holeScore.setTextColor(Color.BLACK);
				}

			
			
				holeScore.setTextSize(12);
				holeScore.setWidth(60);
				holeScore.setText(scoreForHole + "");
			
			
				holeScore.setGravity(Gravity.CENTER);
				
				scoreRow.addView(holeScore);
			}
		
			scoreboardTheBoard.addView(scoreRow);

		}

		// then create the total scores row
	
		TableRow totalRow = new TableRow(this);

		TextView totalPar = new TextView(this);

		int totalParInt = theCourse.getTotalPar(); 
		
		totalPar.setText(totalParInt + "");
		totalPar.setGravity(Gravity.CENTER);
		totalPar.setTextSize(12);
		totalPar.setPadding(0, 3, 0, 0);
	
		totalPar.setTypeface(totalPar.getTypeface(), Typeface.BOLD);

		totalRow.addView(totalPar);

		for (CourseScore courseScore : scores) {
			TextView total = new TextView(this);

			total.setPadding(2, 0, 2, 0);
		
			StringBuilder bldr = new StringBuilder();
		
			bldr.insert(0, courseScore.getTotalScore());
		
			total.setText(bldr.toString());
		
			total.setGravity(Gravity.CENTER);
			total.setTextSize(12);
			total.setWidth(70);
		
			total.setTypeface(total.getTypeface(), Typeface.BOLD);
		}
		
		// then create the difference row

		TableRow differenceRow = new TableRow(this);

		
		// now draw the difference -row
		
		TextView totalParTextView = new TextView(this);

		
		// The first cell of the final row shows the course's total par.
		totalParTextView.setText("" + theCourse.getTotalPar());
		
		totalParTextView.setGravity(Gravity.CENTER);
		totalParTextView.setTextSize(12);
		totalParTextView.setWidth(70);
	
		totalParTextView.setTypeface(totalParTextView.getTypeface(), Typeface.BOLD);
		
		differenceRow.addView(totalParTextView);
		
		for (CourseScore courseScore : scores) {
			TextView differenceView = new TextView(this);

			differenceView.setPadding(2, 0, 2, 0);

			differenceView.setTypeface(differenceView.getTypeface(), Typeface.BOLD);
							
			// Example: total 60 on par 54 reads "60 (+6)", 50 reads "50 (-4)" and 54 reads "54
			// (0)"; negative values already carry their minus sign, so only positives get "+".
			int difference = courseScore.getTotalScore() - totalParInt;
		
			StringBuilder bldr = new StringBuilder();
		
			bldr.append(courseScore.getTotalScore());
			
			bldr.append(" (");
			
			if (difference > 0) {
				bldr.append("+");
				bldr.append(difference);
			} 
			else if (difference < 0) {
				bldr.append(difference);
			}
			else {
				bldr.append("0");
			}

			bldr.append(")");
		
			differenceView.setText(bldr.toString());
		
			differenceView.setGravity(Gravity.CENTER);
			differenceView.setTextSize(12);
			differenceView.setWidth(70);
	
			differenceRow.addView(differenceView);
		}
		
		// Added after every hole row, so it is the table's last row.
		scoreboardTheBoard.addView(differenceRow);
	}
}
