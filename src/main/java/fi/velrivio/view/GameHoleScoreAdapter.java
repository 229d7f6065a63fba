/*
 * Builds one row per player's CourseScore for the current hole, reading theScores, theHole and
 * theCourse straight from Game's static fields. Each row shows the player's name, the strokes for
 * the hole coloured by their difference from par, and a total against the course par. The plus and
 * minus buttons change the hole's strokes in the CourseScore, redraw that row's labels and write
 * the hole's HoleScore through DatabaseManager. Rows are inflated anew on every getView call.
 */
package fi.velrivio.view;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.ToggleButton;

import fi.velrivio.R;
import fi.velrivio.controller.DatabaseManager;
import fi.velrivio.misc.Colors;
import fi.velrivio.model.CourseScore;
import fi.velrivio.model.HoleScore;

import java.util.Calendar;
import java.util.List;

public class GameHoleScoreAdapter extends ArrayAdapter {

	/**
	 * Supplies the button typeface and the DatabaseManager instance.
	 */
	private Context context;

	public GameHoleScoreAdapter(Context context, int textViewResourceId, List objects) {
		super(context, textViewResourceId, objects);
		this.context = context;
	}

	@Override
	public int getCount() {
		// Counts Game.theScores directly, so a sheet removed in Game disappears after
		// notifyDataSetChanged.
		return Game.theScores.size();
	}

	@Override
	public Object getItem(int arg0) {
		return Game.theScores.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	/**
	 * Colours the strokes by their difference from par. For example, 5 on par 3 is +2 and orange,
	 * 2 on par 4 is -2 and medium blue, and par is green. +3 or more is red, and -3 or less is
	 * cyan.
	 */
	public void updateScoreTextView(TextView theScoreView, int score, int par) {
		int difference = score - par;

		if (difference > 0) {
			if (difference == 1) {
				theScoreView.setTextColor(Color.YELLOW);
			} else if (difference == 2) {
				theScoreView.setTextColor(Colors.orange);
			} else {
				theScoreView.setTextColor(Color.RED);
			}
		} else if (difference < 0) {
			if (difference == -1) {
				theScoreView.setTextColor(Colors.darkishBlue);
			} else if (difference == -2) {
				theScoreView.setTextColor(Colors.mediumBlue);
			} else {
				theScoreView.setTextColor(Colors.cyan);
			}
		} else {
			theScoreView.setTextColor(Color.GREEN);
		}
	}

	@Override
	public View getView(int i, View arg1, ViewGroup arg2) {
		LayoutInflater inflater = (LayoutInflater) Game.instance.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The recycled view is ignored, so every call inflates a fresh row with fresh listeners.
		View playerHoleScore = inflater.inflate(R.layout.hole_player_score, null);

		// Get the course score
		final CourseScore theCourseScore = Game.theScores.get(i);

		// Find stuff

		final TextView playerNameLabel = (TextView) playerHoleScore.findViewById(R.id.HolePlayerScorePlayerLabel);
		final TextView totalScoreLabel = (TextView) playerHoleScore.findViewById(R.id.HolePlayerTotalScoreLabel);
		final TextView theScore = (TextView) playerHoleScore.findViewById(R.id.HolePlayerScoreText);
		Button minusButton = (Button) playerHoleScore.findViewById(R.id.HolePlayerScoreMinusOneButton);
		Button plusButton = (Button) playerHoleScore.findViewById(R.id.HolePlayerScorePlusOneButton);

		final ToggleButton obButton = (ToggleButton) playerHoleScore.findViewById(R.id.HolePlayerScoreOBButton);
		final ToggleButton availableButton = (ToggleButton) playerHoleScore.findViewById(R.id.HolePlayerScoreAvailableButton);

		// A name over 13 characters shows as its first 10 plus "...".
		if (theCourseScore.getPlayer().getName().length() > 13) {
			playerNameLabel.setText(theCourseScore.getPlayer().getName().substring(0, 10).concat("..."));
		} else {
			playerNameLabel.setText(theCourseScore.getPlayer().getName());
		}

		theScore.setText("" + theCourseScore.getScoreForHole(Game.theHole - 1));
		updateScoreTextView(theScore, theCourseScore.getScoreForHole(Game.theHole - 1), Game.theCourse.getHole(Game.theHole - 1).getPar());

		int par = Game.theCourse.getParForHole(Game.theHole - 1);

		minusButton.setTypeface(Main.getAbductionTypeface(context));
		plusButton.setTypeface(Main.getAbductionTypeface(context));

		// Example: 57 strokes on a par-54 course shows "Total +3", 54 shows "Total  0" with two
		// spaces, and 52 shows "Total -2".
		int totalScore = theCourseScore.getTotalScore() - Game.theCourse.getTotalPar();

		if (totalScore > 0) {
			totalScoreLabel.setText("Total +" + totalScore);
		} else if (totalScore == 0) {
			totalScoreLabel.setText("Total  " + totalScore);
		} else {
			totalScoreLabel.setText("Total " + totalScore);
		}

		minusButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Calendar now = Calendar.getInstance();
				now.getTimeInMillis();
				
				// Minus reads from the model, while plus reads the text view; they agree because
				// both buttons write both.
				int score = theCourseScore.getScoreForHole(Game.theHole - 1);

				// A score of 1 is not lowered, so counting down stops at 1.
				if (score != 1) {
					score--;
					theScore.setText("" + score);
					// The current hole's HoleScore, taken from this CourseScore, is then written
					// to the database.
					theCourseScore.setScoreForHole(Game.theHole - 1, score);

					int totalScore = theCourseScore.getTotalScore() - Game.theCourse.getTotalPar();

					if (totalScore > 0) {
						totalScoreLabel.setText("Total +" + totalScore);
					} else if (totalScore == 0) {
						totalScoreLabel.setText("Total  " + totalScore);
					} else {
						totalScoreLabel.setText("Total " + totalScore);
					}

					updateScoreTextView(theScore, score, Game.theCourse.getHole(Game.theHole - 1).getPar());

					// Now save to DB!
					DatabaseManager.getInstance(context).updateHoleScore(theCourseScore.getHoleScores().get(Game.theHole - 1));
					
					now = Calendar.getInstance();
					now.getTimeInMillis();
				}
			}
		});

		plusButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The shown text is the only source here, so it must hold a plain integer or
				// parseInt throws.
				int score = Integer.parseInt(theScore.getText().toString());
				score++;
				theScore.setText("" + score);

				// After the labels are redrawn, the changed HoleScore is stored with
				// updateHoleScore.
				theCourseScore.setScoreForHole(Game.theHole - 1, score);

				int totalScore = theCourseScore.getTotalScore() - Game.theCourse.getTotalPar();

				if (totalScore > 0) {
					totalScoreLabel.setText("Total +" + totalScore);
				} else if (totalScore == 0) {
					totalScoreLabel.setText("Total  " + totalScore);
				} else {
					totalScoreLabel.setText("Total " + totalScore);
				}

				updateScoreTextView(theScore, score, Game.theCourse.getHole(Game.theHole - 1).getPar());

				// Now save to DB!
				DatabaseManager.getInstance(context).updateHoleScore(theCourseScore.getHoleScores().get(Game.theHole - 1));
			}
		});

		return playerHoleScore;
	}
}
