/*
 * Builds one row per player's CourseScore for a single hole of the running game, reading the
 * static Game.theScores and Game.theCourse. Each row shows the hole score coloured by its
 * difference from par, a running total against the course par, and an average of earlier rounds on
 * this hole loaded through DatabaseManager. The buttons and toggles change the CourseScore in
 * memory and write the hole's score entry through DatabaseManager. Score changes send
 * gameScoreChanged through EventManager. Each row keeps its own listener registered while attached
 * to a window, so every attached row refreshes its total and its toggle visibility on score or
 * settings messages.
 */
package fi.velrivio.view.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import fi.velrivio.R;
import fi.velrivio.controller.DatabaseManager;
import fi.velrivio.controller.EventManager;
import fi.velrivio.misc.Configuration;
import fi.velrivio.model.CourseScore;
import fi.velrivio.view.activity.Game;

import java.util.ArrayList;
import java.util.List;

/**
 * One row per CourseScore in Game.theScores, all for the single hole index in hole; the
 * list handed to the constructor is not what getCount and getItem read.
 */
public class GameHoleScoreAdapter extends ArrayAdapter{
	private Context context;
	/**
	 * Index of the shown hole, used directly as an index into each CourseScore's hole scores.
	 */
	private int hole;

	public GameHoleScoreAdapter(Context context, int textViewResourceId,List objects, int hole) {
		super(context, textViewResourceId, objects);
		this.context=context;
		this.hole = hole;
	}
	
	@Override
	public int getCount() {
		return Game.theScores.size();
	}

	@Override
	public Object getItem(int pos) {
		return Game.theScores.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		// The id is just the position, so ids shift if Game.theScores is reordered.
		return pos;
	}
	
	/**
	 * Sets only the colour, from the difference to par. With par 3, a score of 4 is Yellow, 5
	 * Orange and 6 or more Red; 2 is DarkishBlue, 1 MediumBlue and lower Cyan; exactly par is
	 * Green.
	 */
	public void updateScoreTextView(TextView theScoreView, int theScore, int par)
	{
		int score = theScore - par;
		if (score > 0) {
			if (score == 1) {
				theScoreView.setTextColor(context.getResources().getColor(R.color.Yellow));
			} else if (score == 2) {
				theScoreView.setTextColor(context.getResources().getColor(R.color.Orange));
			} else {
				theScoreView.setTextColor(context.getResources().getColor(R.color.Red));
			}
		} else if (score < 0) {
			if (score == -1) {
				theScoreView.setTextColor(context.getResources().getColor(R.color.DarkishBlue));
			} else if (score == -2) {
				theScoreView.setTextColor(context.getResources().getColor(R.color.MediumBlue));
			} else {
				theScoreView.setTextColor(context.getResources().getColor(R.color.Cyan));
			}
		} else {
			theScoreView.setTextColor(context.getResources().getColor(R.color.Green));
		}
	}
	
	@Override
	public View getView(final int pos, View child, ViewGroup parent) {
		Log.v("HoleScoreAdapter", "getView");
		// A row handed back here is replaced by a new one, so its listener goes with it.
		if (child != null) {
			EventManager.removeEventListener((EventManager.EventListener) child.getTag());
		}
		LayoutInflater theInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// A fresh row is inflated on every call and the passed-in child is never reused.
		View holePlayerScore = theInflater.inflate(R.layout.w_hole_player_score, null);
		final CourseScore theCourseScore = Game.theScores.get(pos);
		
		TextView playerNameLabel = (TextView) holePlayerScore.findViewById(R.id.HolePlayerScorePlayerLabel);
		final TextView totalScoreLabel = (TextView) holePlayerScore.findViewById(R.id.HolePlayerTotalScoreLabel);
		final TextView averageScoreLabel = (TextView) holePlayerScore.findViewById(R.id.HolePlayerAverageScoreLabel);
		final TextView theScore = (TextView) holePlayerScore.findViewById(R.id.HolePlayerScoreText);
		final Button minusButton = (Button) holePlayerScore.findViewById(R.id.HolePlayerScoreMinusOneButton);
		final Button plusButton = (Button) holePlayerScore.findViewById(R.id.HolePlayerScorePlusOneButton);
		final ToggleButton obButton = (ToggleButton) holePlayerScore.findViewById(R.id.HolePlayerScoreOBButton);
		final ToggleButton availableButton = (ToggleButton) holePlayerScore.findViewById(R.id.HolePlayerScoreAvailableButton);	
		obButton.setChecked(theCourseScore.getObForHole(hole));

		// Per-hole availability, unlike the whole-score isAvailable() used for the total below.
		final boolean isAvailable = theCourseScore.isAvailable(hole);
		theScore.setEnabled(isAvailable);
		minusButton.setEnabled(isAvailable);
		plusButton.setEnabled(isAvailable);
		obButton.setEnabled(isAvailable);
		availableButton.setChecked(isAvailable);
		
		minusButton.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/Abduction.ttf"));
		plusButton.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/Abduction.ttf"));
		
		// Hide the OB toggle button if OB is turned off in the settings.
		if (!Configuration.getInstance(context).getUseOB()) {
			obButton.setVisibility(View.INVISIBLE);
		}
		
		// Hide the "available" toggle button if availability is turned off in the settings.
		if(!Configuration.getInstance(context).getUseAvailability()) {
			availableButton.setVisibility(View.INVISIBLE);
		}
		
		if (!isAvailable) {
			// The disabled OB toggle also gets a separate grey background here.
			obButton.setBackgroundResource(R.drawable.togglebutton_disabled);
			theScore.setText("-");
		} else {
			obButton.setBackgroundResource(R.drawable.togglebutton_red);
			theScore.setText(""+theCourseScore.getScoreForHole(hole));
		}
		obButton.setEnabled(isAvailable);
		// If player name is too long, substring it.
		if(theCourseScore.getPlayer().getName().length() > 13) {
			// Names over 13 characters become their first 10 plus "...", so a 14-character name
			// shows as 13 characters; names of 11 to 13 characters are shown whole.
			playerNameLabel.setText(theCourseScore.getPlayer().getName().substring(0,10).concat("..."));
		} else {
			playerNameLabel.setText(theCourseScore.getPlayer().getName());
		}
		
		theScore.setText(""+theCourseScore.getScoreForHole(hole));
		updateScoreTextView(theScore, theCourseScore.getScoreForHole(hole), Game.theCourse.getHole(hole).getPar());
		
		// Par for this hole.
		final int holePar = Game.theCourse.getParForHole(hole);
		
		// Total score compared to the course par, if the score is available.
		if (theCourseScore.isAvailable()) {
			// With a total of 58 on a par-54 course this gives 4 and shows "TTL: +4". Zero gets an
			// extra space where the sign would be, and negatives carry their own minus sign.
			final int totalScore = theCourseScore.getTotalScore() - Game.theCourse.getTotalPar();
			if (totalScore > 0) {
				totalScoreLabel.setText("TTL: +" + totalScore);
			} else if (totalScore == 0) {
				totalScoreLabel.setText("TTL:  " + totalScore);
			} else {
				totalScoreLabel.setText("TTL: " + totalScore);
			}
		} else {
			totalScoreLabel.setText("TTL: N/A");
		}
		
		// get this player's scores on this course
		final List<CourseScore> playerScores = DatabaseManager.getInstance(context).getAllCourseScoresForPlayerOnCourse(theCourseScore.getPlayer(), Game.theCourse);
		// Exactly one stored score for this player and course gives "N/A", as do earlier rounds
		// that all lack this hole.
		if (playerScores.size() != 1) {
			// Found scores, counting average
			// find current score, if its in there, remove
			List<CourseScore> toBeRemoved = new ArrayList<CourseScore>();
			for (CourseScore storedScore : playerScores) {
				// For each stored round, keep it only if it is another round and its hole-score
				// list is long enough to hold this index. With hole 5, a round holding 4 hole
				// scores is dropped.
				Log.e("","holescores size: " + storedScore.getHoleScores().size() + " THE HOLE: " + hole);
				// If id is same OR if player doesn't have score for hole, remove.
				if ((storedScore.getID() == theCourseScore.getID()) || (storedScore.getHoleScores().size() <= hole)) {
				    toBeRemoved.add(storedScore);
				}
			}
			Log.v("", "REMOVING SIZE: " + playerScores.size());
			// This removes entries from the list returned by DatabaseManager itself.
			playerScores.removeAll(toBeRemoved);
			double average = 0;
			for(CourseScore previousScore: playerScores) {
				// Averages the difference from par: earlier scores 4 and 5 on a par-3 hole give (1
				// + 2) / 2 = 1.5, shown as "AVG: +1.5".
				average += previousScore.getScoreForHole(hole) - holePar;
			}
			// On an empty list this is 0.0 / 0, giving NaN rather than an exception. The size
			// check that follows catches that case before the value is shown.
			average = average/playerScores.size();
			
			if (playerScores.size() == 0) {
				averageScoreLabel.setText("AVG: N/A");
			} else if (average > 0) {
				// String.format uses the default locale, so the decimal separator can be a comma.
				averageScoreLabel.setText(String.format("AVG: +%.1f", average));				
			} else if (average == 0) {
				averageScoreLabel.setText(String.format("AVG: " + " %.1f", average));				
			} else {
				averageScoreLabel.setText(String.format("AVG: %.1f", average));								
			}			
		} else {
			averageScoreLabel.setText("AVG: N/A");
		}
		
		theScore.setEnabled(isAvailable);
		minusButton.setEnabled(isAvailable);
		plusButton.setEnabled(isAvailable);
		
		// This runs after updateScoreTextView, so an unavailable hole ends with the dash in the
		// foreground colour rather than a par colour.
		if (isAvailable) {
			theScore.setText("" + theCourseScore.getScoreForHole(hole));
		} else {
			theScore.setText("-");
			theScore.setTextColor(context.getResources().getColor(R.color.Foreground));
		}
		
		// The score can't be lowered below one.
		minusButton.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// Reads the score from the model, not from the label.
				int score = theCourseScore.getScoreForHole(hole);
				if (score != 1) {
					score -= 1;
					theScore.setText("" + score);
					// The model is updated before the total is recomputed and before the hole's
					// score entry is written.
					theCourseScore.setScoreForHole(hole, score);
					final int totalScore = theCourseScore.getTotalScore() - Game.theCourse.getTotalPar();
					if (totalScore > 0) {
						totalScoreLabel.setText("TTL: +" + totalScore);
					} else if (totalScore == 0) {
						totalScoreLabel.setText("TTL:  " + totalScore);
					} else {
						totalScoreLabel.setText("TTL: " + totalScore);
					}
					updateScoreTextView(theScore, score, Game.theCourse.getHole(hole).getPar());
					DatabaseManager.getInstance(context).updateHoleScore(theCourseScore.getHoleScores().get(hole));
					// Each attached row's listener handles this message by recomputing its own
					// total.
					EventManager.sendMessage(EventManager.gameScoreChanged);
				}
			}		
		});
		
		plusButton.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// Reads the score from the label, so "-" would not parse. This relies on the
				// button being disabled whenever the hole is unavailable. There is no upper limit.
				int score = Integer.parseInt(theScore.getText().toString());
				score += 1;
				theScore.setText("" + score);
				theCourseScore.setScoreForHole(hole, score);
				final int totalScore = theCourseScore.getTotalScore() - Game.theCourse.getTotalPar();
				if (totalScore > 0) {
					totalScoreLabel.setText("TTL: +" + totalScore);
				} else if (totalScore == 0) {
					totalScoreLabel.setText("TTL:  " + totalScore);
				} else {
					totalScoreLabel.setText("TTL: " + totalScore);
				}
				updateScoreTextView(theScore, score, Game.theCourse.getHole(hole).getPar());
				DatabaseManager.getInstance(context).updateHoleScore(theCourseScore.getHoleScores().get(hole));
				EventManager.sendMessage(EventManager.gameScoreChanged);
			}		
		});
		// Registered after setChecked, so setting the initial state does not write to the
		// database. Toggling OB sends no event.
		obButton.setOnCheckedChangeListener(new ToggleButton.OnCheckedChangeListener(){
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked){
				theCourseScore.setObForHole(hole, isChecked);
				DatabaseManager.getInstance(context).updateHoleScore(theCourseScore.getHoleScores().get(hole));
			}
			
		});

		// Also registered after its initial setChecked. Unchecking disables editing and shows "-",
		// and the stored score stays as it was.
		availableButton.setOnCheckedChangeListener(new ToggleButton.OnCheckedChangeListener(){
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked){
				theCourseScore.setAvailableForHole(hole, isChecked);
				DatabaseManager.getInstance(context).updateHoleScore(theCourseScore.getHoleScores().get(hole));
				theScore.setEnabled(isChecked);
				minusButton.setEnabled(isChecked);
				plusButton.setEnabled(isChecked);
				obButton.setEnabled(isChecked);
				if (isChecked) {
					obButton.setBackgroundResource(R.drawable.togglebutton_red);
					theScore.setText("" + theCourseScore.getScoreForHole(hole));
					// Takes par from the score's own course, while the other paths use
					// Game.theCourse.
					updateScoreTextView(theScore, theCourseScore.getScoreForHole(hole), theCourseScore.getCourse().getParForHole(hole));
				} else {
					obButton.setBackgroundResource(R.drawable.togglebutton_disabled);
					theScore.setText("-");
					theScore.setTextColor(context.getResources().getColor(R.color.Foreground));
				}
			}
			
		});
		
		// Settings changes can show the toggles again, whereas the setup above only ever hides
		// them. The listener is held only while the row is on screen, so rows the list drops
		// are released.
		final EventManager.EventListener rowListener = new EventManager.EventListener() {
			
			public void handleMessage(int msg) {
				if(msg == EventManager.gameScoreChanged) {
					Log.v("GameHoleScoreAdapter", "handleMessage");
					// Recomputes only this row's total. The average label is not refreshed.
					final int totalScore = theCourseScore.getTotalScore() - Game.theCourse.getTotalPar();
					if (totalScore > 0) {
						totalScoreLabel.setText("TTL: +" + totalScore);
					} else if (totalScore == 0) {
						totalScoreLabel.setText("TTL:  " + totalScore);
					} else {
						totalScoreLabel.setText("TTL: " + totalScore);
					}
				} else if(msg == EventManager.gameSettingsChanged) {
					// Unlike the initial setup, this branch can also make the toggles visible
					// again.
					if (!Configuration.getInstance(context).getUseOB()) {
						obButton.setVisibility(View.INVISIBLE);
					} else {
						obButton.setVisibility(View.VISIBLE);
					}
					if(!Configuration.getInstance(context).getUseAvailability()) {
						availableButton.setVisibility(View.INVISIBLE);
					} else {
						availableButton.setVisibility(View.VISIBLE);
					}
				}
			}
		};
		// Stored so a later getView call that receives this row as its child can unregister the
		// listener.
		holePlayerScore.setTag(rowListener);
		// Registration follows attachment, so a row that is never attached never receives
		// messages.
		holePlayerScore.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
			public void onViewAttachedToWindow(View v) {
				EventManager.addEventListener(rowListener);
			}

			public void onViewDetachedFromWindow(View v) {
				EventManager.removeEventListener(rowListener);
			}
		});
		
		return holePlayerScore;
		
		
	}
	
}
