/*
 * Runs a round of play hole by hole. onCreate takes its course, players and score sheets from a
 * saved-state bundle, from Main's resume fields, or from NewGame's selection, and in the last case
 * creates and stores a fresh sheet for each player. The hole number, course, scores and current
 * hole are static fields, so GameHoleScoreAdapter reads them directly when it draws each player's
 * row. showHole must move theHole before refreshScoreTable rebuilds the adapter. Holes change by
 * the arrow buttons or by a horizontal fling, and on the last hole the next button opens the
 * Scoreboard instead. The menu opens the scoreboard or a dialog that adds or removes players and
 * keeps the database in step.
 */
package fi.velrivio.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import fi.velrivio.R;
import fi.velrivio.controller.DatabaseManager;
import fi.velrivio.model.Course;
import fi.velrivio.model.CourseScore;
import fi.velrivio.model.Hole;
import fi.velrivio.model.HoleScore;
import fi.velrivio.model.Player;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Game extends Activity implements GestureDetector.OnGestureListener {

	public static boolean isGPSReady = false;

	/**
	 * Set in onCreate and used as the Context for the players dialog, its checkboxes and the
	 * adapter's layout inflater.
	 */
	public static Game instance;

	/**
	 * Raised in showHole to the hole being left when that hole is higher, so it only grows.
	 */
	private int lastHoleVisited = 0;

	/**
	 * 1-based hole number; every course and score list is indexed with theHole - 1.
	 */
	public static int theHole;
	public static Course theCourse;

	/**
	 * Holds one CourseScore per player, and the adapter reads this static list for its row count
	 * and items.
	 */
	public static List<CourseScore> theScores;

	private List<Player> thePlayers;
	/**
	 * Working copy edited by the checkboxes, compared against thePlayers when Save is pressed.
	 */
	private List<Player> newPlayersList;
	/**
	 * Every stored player, loaded once in onCreate; these are the rows of the players dialog.
	 */
	private List<Player> allPlayers;

	/**
	 * Both are taken from the first player's score sheet and refreshed whenever showHole runs.
	 */
	public static Hole currentHole;
	public static HoleScore currentHoleScore;

	private RelativeLayout mainContainer;
	private TextView courseNameLabel, holeLabel, parLabel;
	
	private ImageButton nextHoleButton, previousHoleButton;
	private ListView holeScores;

	private GameHoleScoreAdapter holeScoreAdapter;

	/**
	 * Distances are compared with MotionEvent coordinates in pixels, and velocity with fling speed
	 * in pixels per second.
	 */
	private static final int SWIPE_MIN_DISTANCE = 120;
	private static final int SWIPE_MAX_OFF_PATH = 250;
	private static final int SWIPE_THRESHOLD_VELOCITY = 200;
	private GestureDetector gestureScanner;

	private Dialog choosePlayersDialog = null;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.game_menu, menu);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Items are told apart by comparing their title with the string resources; any other item
		// does nothing but is still reported as handled.
		if (item.getTitle().equals(getResources().getString(R.string.game_show_scores))) {
			Main.scoreToShow = theScores;
			Intent scoreboard = new Intent(this, Scoreboard.class);
			startActivity(scoreboard);
		} else if (item.getTitle().equals(getResources().getString(R.string.game_choose_players))) {
			choosePlayersDialog = new Dialog(Game.instance);
			choosePlayersDialog.setContentView(R.layout.choose_players_dialog);
			choosePlayersDialog.setTitle("Choose players");

			// Edits go to a copy, so dismissing the dialog without saving leaves thePlayers
			// unchanged.
			newPlayersList = new ArrayList<Player>();
			newPlayersList.addAll(thePlayers);

			ListView playerList = (ListView) choosePlayersDialog.findViewById(R.id.ChoosePlayersPlayerList);
			Button saveButton = (Button) choosePlayersDialog.findViewById(R.id.ChoosePlayersSaveButton);

			PlayerCheckboxListAdapter adapter = new PlayerCheckboxListAdapter();
			playerList.setAdapter(adapter);

			saveButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// An empty selection is refused and the dialog stays open.
					if (newPlayersList.size() == 0) {
						Toast toast = Toast.makeText(Game.this, "You need to have atleast 1 player", Toast.LENGTH_LONG);
						toast.show();
					} else {
						choosePlayersDialog.dismiss();

						// Add the players to the score
						for (Player player : newPlayersList) {
							// contains uses Player.equals, while the dialog itself matches players
							// by id.
							if (!thePlayers.contains(player)) {
								// Add player
								List<Player> thePlayer = new ArrayList<Player>();
								thePlayer.add(player);
								// Given a one-player list, createScoreBoard yields one sheet,
								// taken with get(0).
								List<CourseScore> newCourseScore = CourseScore.createScoreBoard(theCourse, thePlayer);
								if (theScores.size() == 0) {
									DatabaseManager.getInstance(Game.this).saveCourseScore(newCourseScore.get(0));
								} else {
									// The new sheet copies the entry time of the first existing
									// sheet so it belongs to the same round; with no sheets it
									// keeps its own time.
									newCourseScore.get(0).setTimeEnter(theScores.get(0).getTimeEnter());
									DatabaseManager.getInstance(Game.this).saveCourseScore(newCourseScore.get(0));
								}
								theScores.addAll(newCourseScore);
							}
						}

						// Remove the players
						for (Player player : thePlayers) {
							// For each dropped player, the first sheet with that player's id is
							// removed from the adapter and deleted by its ID. The adapter's list
							// is theScores itself, so the break ends the for-each loop before its
							// iterator meets the changed list.
							if (!newPlayersList.contains(player)) {
								// Remove the player
								for (CourseScore courseScore : theScores) {
									if (courseScore.getPlayerID() == player.getId()) {
										holeScoreAdapter.remove(courseScore);
										DatabaseManager.getInstance(Game.this).deleteCourseScore(courseScore.getID());
										break;
									}
								}
							}
						}

						// From here thePlayers refers to the edited list, so the next dialog
						// starts from it.
						thePlayers = newPlayersList;
						holeScoreAdapter.notifyDataSetChanged();
					}
				}
			});

			choosePlayersDialog.show();
		}

		return true;
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onRestart() {
		super.onRestart();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Save stuff
		outState.putBoolean("resumeSavedState", true);
		// These casts need the list objects to be Serializable at runtime, or putSerializable
		// fails with a ClassCastException.
		outState.putSerializable("course", theCourse);
		outState.putSerializable("scores", (Serializable) theScores);
		outState.putSerializable("players", (Serializable) thePlayers);
		outState.putInt("hole", theHole);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		instance = this;

		setContentView(R.layout.game);

		// This constructor reports gestures to this activity's own OnGestureListener methods, fed
		// by onTouchEvent.
		gestureScanner = new GestureDetector(this);

		allPlayers = DatabaseManager.getInstance(this).getAllPlayers();

		mainContainer = (RelativeLayout) findViewById(R.id.GameMainContainer);
		courseNameLabel = (TextView) findViewById(R.id.GameCourseNameLabel);
		holeLabel = (TextView) findViewById(R.id.GameHoleLabel);
		parLabel = (TextView) findViewById(R.id.GameParLabel);
		previousHoleButton = (ImageButton) findViewById(R.id.GamePreviousHoleButton);
		nextHoleButton = (ImageButton) findViewById(R.id.GameNextHoleButton);
		holeScores = (ListView) findViewById(R.id.GameHoleScores);

		nextHoleButton.setImageDrawable(getResources().getDrawable(R.drawable.arrow_right_small));
		nextHoleButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
		previousHoleButton.setImageDrawable(getResources().getDrawable(R.drawable.arrow_left_small));
		previousHoleButton.setScaleType(ImageView.ScaleType.FIT_CENTER);

		previousHoleButton.setOnClickListener(new OnClickPreviousHole());
		nextHoleButton.setOnClickListener(new OnClickNextHole());

		Bundle extras = getIntent().getExtras();

		// The saved bundle takes priority; otherwise the "resume" extra chooses between Main's
		// resume fields and a new round from NewGame.
		if (savedInstanceState != null && savedInstanceState.getBoolean("resumeSavedState", false)) {
			// Restore from bundle..

			theCourse = (Course) savedInstanceState.getSerializable("course");
			theScores = (List<CourseScore>) savedInstanceState.getSerializable("scores");
			thePlayers = (List<Player>) savedInstanceState.getSerializable("players");
			// Falls back to hole 1 when the key is absent.
			theHole = savedInstanceState.getInt("hole", 1);

			showHole(theHole);
		} else {

			// Check if we are either resuming or starting anew
			if (extras != null && extras.getBoolean("resume")) {
				theScores = Main.scoreToResume;
				theCourse = Main.courseToResume;
				thePlayers = Main.playersToResume;
			} else {
				theCourse = NewGame.theCourse;
				thePlayers = NewGame.thePlayers;

				// Create a score board..
				theScores = CourseScore.createScoreBoard(theCourse, thePlayers);

				// Each fresh sheet is written at once, so a later updateHoleScore has a stored row
				// to change.
				for (CourseScore courseScore : theScores) {
					// Save
					DatabaseManager.getInstance(this).saveCourseScore(courseScore);
				}
			}

			// New and resumed rounds both open on hole 1.
			showHole(1);
			refreshScoreTable();
		}

		// Needs theHole to have been set by showHole and theScores to hold at least one sheet.
		currentHole = theCourse.getHole(theHole - 1);
		currentHoleScore = theScores.get(0).getHoleScores().get(theHole - 1);

		courseNameLabel.setText(theCourse.getName());

		// A name longer than 19 characters is cut to its first 16 plus "...". For example, a
		// 25-character name shows as 19 characters.
		if (courseNameLabel.getText().length() > 19) {
			courseNameLabel.setText(courseNameLabel.getText().subSequence(0, 16) + "...");
		}
	}

	/**
	 * Shows a 1-based hole: updates the labels, arrows and title, moves theHole and the
	 * current-hole fields, then rebuilds the score table so its rows read the new theHole.
	 */
	private void showHole(int hole) {
		if (hole >= 0) {
			holeLabel.setText("Hole " + hole);
			parLabel.setText("Par " + theCourse.getParForHole(hole - 1));

			if (hole == 1) {
				previousHoleButton.setVisibility(View.INVISIBLE);
			} else {
				previousHoleButton.setVisibility(View.VISIBLE);
			}

			// On the last hole the next button stops advancing and opens the Scoreboard with a
			// scorecard icon.
			if (hole == theCourse.getNumberOfHoles()) {
				nextHoleButton.setOnClickListener(new OnClickShowScores());
				nextHoleButton.setImageDrawable(getResources().getDrawable(R.drawable.scorecard_small_centered));
			} else {
				nextHoleButton.setOnClickListener(new OnClickNextHole());
				nextHoleButton.setImageDrawable(getResources().getDrawable(R.drawable.arrow_right_small));
			}

			// Compares the old theHole before it is overwritten, so this records the hole being
			// left.
			if (theHole > lastHoleVisited) {
				lastHoleVisited = theHole;
			}

			// Must come before the current-hole lookups and refreshScoreTable, which all read
			// theHole.
			theHole = hole;

			currentHole = theCourse.getHole(theHole - 1);
			currentHoleScore = theScores.get(0).getHoleScores().get(theHole - 1);

			setTitle("Disc Caddy  - Hole " + theHole);

			refreshScoreTable();
		}
	}

	/**
	 * The scores reach Scoreboard through the static Main.scoreToShow, which must be set before
	 * the activity starts.
	 */
	private class OnClickShowScores implements View.OnClickListener {

		@Override
		public void onClick(View arg0) {
			Main.scoreToShow = theScores;
			Intent scoreboard = new Intent(Game.instance, Scoreboard.class);
			startActivity(scoreboard);
		}
	}

	private class OnClickNextHole implements View.OnClickListener {
		@Override
		public void onClick(View arg0) {
			showHole(theHole + 1);
		}
	}

	private class OnClickPreviousHole implements View.OnClickListener {
		@Override
		public void onClick(View arg0) {
			showHole(theHole - 1);
		}
	}

	/**
	 * A new adapter each time makes every row redraw with the current theHole.
	 */
	private void refreshScoreTable() {
		holeScoreAdapter = new GameHoleScoreAdapter(this, R.layout.hole_player_score, theScores);
		holeScores.setAdapter(holeScoreAdapter);

		holeScores.invalidate();
	}

	/**
	 * Lists every stored player, checked when a player with the same id is in newPlayersList.
	 */
	private class PlayerCheckboxListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return allPlayers.size();
		}

		@Override
		public Object getItem(int arg0) {
			return allPlayers.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(final int i, View arg1, ViewGroup arg2) {
			CheckBox playerCheckbox = new CheckBox(Game.instance);
			playerCheckbox.setText(allPlayers.get(i).getName());
			playerCheckbox.setTypeface(playerCheckbox.getTypeface(), Typeface.BOLD);
			playerCheckbox.setTextColor(Color.parseColor("#fffcb514"));

			// The checked state comes only from an id match in newPlayersList, not from any
			// earlier view.
			playerCheckbox.setChecked(false);
			for (Player player : newPlayersList) {
				// Compares ids rather than object references.
				if (allPlayers.get(i).getId() == player.getId()) {
					playerCheckbox.setChecked(true);
					break;
				}
			}

			// The listener is attached after setChecked, so setting the initial state does not
			// fire it.
			playerCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// Unchecking removes the first entry with the same id. Checking appends the
					// allPlayers object.
					if (!isChecked) {
						// We uncheck!
						long id = allPlayers.get(i).getId();

						// Remove from list
						for (int j = 0; j < newPlayersList.size(); j++) {
							if (newPlayersList.get(j).getId() == id) {
								newPlayersList.remove(j);
								return;
							}
						}
					} else {
						newPlayersList.add(allPlayers.get(i));
					}
				}
			});

			return playerCheckbox;
		}
	}
	
	// Swipe stuff...

	@Override
	public boolean onDown(MotionEvent arg0) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	/**
	 * Touches go to the gesture detector, which calls onFling below.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent me) {
		return gestureScanner.onTouchEvent(me);
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// Any exception is ignored and the fling is still reported as handled.
		try {
			// A swipe that drifts more than 250 px vertically is not taken as horizontal.
			if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH)
				return false;
			// right to left swipe
			if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
				// Example: a finger moving from x=400 to x=250 at 300 px/s travels 150 px
				// leftwards, passing both thresholds, so hole 3 of 18 becomes hole 4. On the last
				// hole nothing happens.
				if (theHole == theCourse.getNumberOfHoles()) {
					return false;
				}

				showHole(theHole + 1);

			} else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
				// A rightward swipe on hole 1 is ignored, since there is no hole 0.
				if (theHole == 1) {
					return false;
				}

				showHole(theHole - 1);
			}
		} catch (Exception e) {
			// Ignore
		}
		// Also returned when neither direction met the thresholds.
		return true;
	}
}
