/*
 * Runs a round on one course: a ViewPager shows one score page per hole, and the top bar shows
 * hole number, par and length for the page in view. onCreate fills the static course, player and
 * score fields from restored instance state, from Main's resume fields, or from intent extras,
 * where it builds and saves a new score board; onSaveInstanceState writes them back. The hole
 * buttons move the pager, and on the last hole the next button opens Scoreboard instead. The
 * options menu opens the scoreboard, toggles the OB and availability settings, or opens a dialog
 * whose player picks add or delete CourseScore rows.
 */
package fi.velrivio.view.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import fi.velrivio.R;
import fi.velrivio.controller.DatabaseManager;
import fi.velrivio.controller.DgcrAPI;
import fi.velrivio.controller.EventManager;
import fi.velrivio.misc.Configuration;
import fi.velrivio.misc.Tools;
import fi.velrivio.model.Course;
import fi.velrivio.model.CourseScore;
import fi.velrivio.model.Player;
import fi.velrivio.view.dialog.GameCourseInfoDialog;
import fi.velrivio.view.widget.GameScorePagerAdapter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Game extends BaseActivity {
	
	/**
	 * Game state is held in static fields, set in onCreate from one of three sources and saved
	 * again in onSaveInstanceState.
	 */
	public static Course theCourse;
	public static List<Player> thePlayers;
	public static List<CourseScore> theScores;
	/**
	 * Read only to pick the starting page; the saved value comes from the pager's current item,
	 * not from this field.
	 */
	public static int theHole = 0;
	
	public static ViewPager scoreViewPager;
	public static GameScorePagerAdapter scorePagerAdapter;
	
	/**
	 * Working copy of the players while the choose-players dialog is open, so thePlayers stays
	 * unchanged until save is pressed.
	 */
	private List<Player> newPlayersList;
	private List<Player> allPlayers;
	
	private TextView courseNameLabel;
	private TextView holeLabel;
	private TextView parLabel;
	private TextView lengthLabel;
	private ImageButton nextHoleButton;
	private ImageButton previousHoleButton;
	
	private ImageView discImage;
	private TextView reviewCountLabel;

	private Dialog choosePlayersDialog = null;

	protected void onResume() {
		super.onResume();
		Log.v("Game", "onResume");
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.v("Game", "onCreate");

		setContentView(R.layout.act_game);

		// Loaded once here; it supplies every row of the choose-players list.
		allPlayers = DatabaseManager.getInstance(this).getAllPlayers();

		courseNameLabel = (TextView) findViewById(R.id.GameCourseNameLabel);
		holeLabel = (TextView) findViewById(R.id.GameHoleLabel);
		parLabel = (TextView) findViewById(R.id.GameParLabel);
		lengthLabel = (TextView) findViewById(R.id.GameLengthLabel);
		nextHoleButton = (ImageButton) findViewById(R.id.GameNextHoleButton);
		previousHoleButton = (ImageButton) findViewById(R.id.GamePreviousHoleButton);
		discImage = (ImageView) findViewById(R.id.GameDiscImage);
		reviewCountLabel = (TextView) findViewById(R.id.GameReviewCount);
		
		scoreViewPager = (ViewPager) findViewById(R.id.GameScoreViewPager);
		
		Bundle extras = this.getIntent().getExtras();

		
		// The restore path is checked first, so a recreated activity ignores its intent extras.
		if (savedInstanceState != null && savedInstanceState.getBoolean("resumeSavedState", false)) {
			Log.v("Game", "resumeSavedState");
			
			theCourse = (Course) savedInstanceState.getSerializable("course");
			theScores = (List<CourseScore>) savedInstanceState.getSerializable("scores");
			thePlayers = (List<Player>) savedInstanceState.getSerializable("players");
			theHole = savedInstanceState.getInt("hole", 0);
		} else {
			Log.v("Game", "NOT resumeSavedState");
			// A game from the extras opens on the first hole, whatever hole a restored game left
			// here.
			theHole = 0;
			// Resuming takes the lists Main prepared and writes no new rows to the database.
			if (extras != null && extras.getBoolean("resume")) {
				theScores = Main.scoreToResume;
				theCourse = Main.courseToResume;
				thePlayers = Main.playersToResume;
			} else {
				theCourse = (Course) extras.getSerializable("course");
				thePlayers = (List<Player>) extras.getSerializable("players");
				// A new game builds fresh scores for the chosen players, and each one is stored
				// before play starts.
				theScores = CourseScore.createScoreBoard(theCourse, thePlayers);
			
				//Sätt theScores i databasen
				for (CourseScore cs : theScores)
					DatabaseManager.getInstance(this).saveCourseScore(cs);
			}
		}
		
		courseNameLabel.setText(theCourse.getName());
		
		// Only DGCR courses show the rating disc and review count, and tapping either opens the
		// course info dialog; for other courses GONE hides both and frees their space.
		if (theCourse.getType().equals(Course.TYPE_DGCR)) {
			discImage.setVisibility(View.VISIBLE);
			reviewCountLabel.setVisibility(View.VISIBLE);
			discImage.setImageDrawable(DgcrAPI.getDiscImage(this, theCourse.getRating()));
			reviewCountLabel.setText(theCourse.getReviewCount() + " reviews");
		} else {
			discImage.setVisibility(View.GONE);
			reviewCountLabel.setVisibility(View.GONE);
		}
		

		View.OnClickListener onClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GameCourseInfoDialog d = new GameCourseInfoDialog(
						Game.this, Game.theCourse);
				d.show();
			}
		};

		discImage.setOnClickListener(onClickListener);
		reviewCountLabel.setOnClickListener(onClickListener);
		
		nextHoleButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public synchronized void onClick(View v) {
				Tools.vibrate(Game.this);
				
				//Finish game
				if (scoreViewPager.getCurrentItem() == theCourse.getNumberOfHoles()-1) {
					// The scores reach Scoreboard through Main's static field rather than the
					// intent.
					Main.scoreToShow = theScores;
					Intent scoreboard = new Intent(Game.this, Scoreboard.class);
					startActivity(scoreboard);
				} else {
					scoreViewPager.setCurrentItem(scoreViewPager.getCurrentItem()+1);
				}
			}
		});
		
		previousHoleButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public synchronized void onClick(View v) {
				Tools.vibrate(Game.this);	

				// On page 0 this button is disabled by refreshTopBar, so the index does not drop
				// below zero from here.
				scoreViewPager.setCurrentItem(scoreViewPager.getCurrentItem()-1);
			}
		});
		
		scoreViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			public void onPageScrollStateChanged(int arg0) {
			}

			// Both swipes and button taps end here, which keeps the top bar in step with the
			// visible hole.
			public void onPageSelected(int position) {
				refreshTopBar();
			}
		});
		
		scorePagerAdapter = new GameScorePagerAdapter(this, getSupportFragmentManager());
		scoreViewPager.setAdapter(scorePagerAdapter);
		
		// The adapter must be set before the page can be chosen.
		scoreViewPager.setCurrentItem(theHole);
		
		// Called directly so the labels and buttons match the starting page.
		refreshTopBar();
	}
	
	private void refreshTopBar() {
		// Pages are zero-based and labels one-based: item 0 shows "Hole 1".
		holeLabel.setText("Hole " + (scoreViewPager.getCurrentItem()+1));
		parLabel.setText("Par " + theCourse.getParForHole(scoreViewPager.getCurrentItem()));
		lengthLabel.setText(theCourse.getFormattedLengthForHole(this, scoreViewPager.getCurrentItem()));
		
		// Previous is disabled on the first hole, and on the last hole next shows a scorecard icon
		// because it opens the scoreboard.
		if (scoreViewPager.getCurrentItem() == 0)
			previousHoleButton.setEnabled(false);
		else
			previousHoleButton.setEnabled(true);
			
		if (scoreViewPager.getCurrentItem() == theCourse.getNumberOfHoles()-1)
			nextHoleButton.setImageDrawable(getResources().getDrawable(R.drawable.scorecard_small_centered));
		else
			nextHoleButton.setImageDrawable(getResources().getDrawable(R.drawable.arrow_right_small));
		
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		
		getMenuInflater().inflate(R.menu.game_menu, menu);
		
		// Items are addressed by position, so this relies on the OB and availability entries being
		// third and fourth in game_menu.
		menu.getItem(2).setChecked(Configuration.getInstance(this).getUseOB());
		menu.getItem(3).setChecked(Configuration.getInstance(this).getUseAvailability());
		
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Items are told apart by comparing their titles with string resources, not by id.
		if (item.getTitle().equals(getResources().getString(R.string.game_show_scores))) {
			Main.scoreToShow = theScores;
			Intent scoreboard = new Intent(this, Scoreboard.class);
			startActivity(scoreboard);
		} else if (item.getTitle().equals(getResources().getString(R.string.game_choose_players))) {

			choosePlayersDialog = new Dialog(this);
			choosePlayersDialog.setContentView(R.layout.dia_choose_players);
			choosePlayersDialog.setTitle("Choose players");
			
			// A copy, so dismissing the dialog without saving leaves the game's players unchanged.
			newPlayersList = new ArrayList<Player>();
			newPlayersList.addAll(thePlayers);

			ListView playerList = (ListView) choosePlayersDialog.findViewById(R.id.ChoosePlayersPlayerList);
			Button saveButton = (Button) choosePlayersDialog.findViewById(R.id.ChoosePlayersSaveButton);

			PlayerCheckboxListAdapter playerListAdapter = new PlayerCheckboxListAdapter();
			playerList.setAdapter(playerListAdapter);

			saveButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {

					// An empty pick shows a toast and keeps the dialog open.
					if (newPlayersList.size() == 0) {
						Toast infoToast = Toast.makeText(Game.this, "You need to have atleast 1 player", Toast.LENGTH_LONG);
						infoToast.show();
					} else {
						//OK, save and close
						choosePlayersDialog.dismiss();

						//Player list saved before this statement, that is, in the OnCheckedChangeListener that fires immediately when a
						//player is checked. Therefore we just compare thePlayers with newPlayersList
						
						//1. Check for new players
						for (Player p : newPlayersList) {
							// A player not yet in the game gets a one-player score board, and only
							// its single row is used.
							if (!thePlayers.contains(p)) {
								List<Player> thePlayer = new ArrayList<Player>();
								thePlayer.add(p);
								
								List<CourseScore> newCourseScore = CourseScore.createScoreBoard(theCourse, thePlayer);
								// When other scores exist, the new row copies the time-enter value
								// of the first one, so it shares the game's value; otherwise it is
								// saved as built.
								if (theScores.size() == 0) {
									DatabaseManager.getInstance(Game.this).saveCourseScore(newCourseScore.get(0));	
								} else {
									newCourseScore.get(0).setTimeEnter(theScores.get(0).getTimeEnter());
									DatabaseManager.getInstance(Game.this).saveCourseScore(newCourseScore.get(0));	
								}
								
								theScores.addAll(newCourseScore);
							}
						}

						//2. Check for removed players
						for (Player p : thePlayers)
							if (!newPlayersList.contains(p))
								for (CourseScore cs : theScores)
									if (cs.getPlayerID() == p.getId()) {
										DatabaseManager.getInstance(Game.this).deleteCourseScore(cs.getID());
										theScores.remove(cs);
										// Leaving the loop right after remove ends the iteration
										// over theScores that was just changed, and it drops one
										// row per player.
										break;
									}
						
						// The dialog's working list becomes the game's player list; the next
						// dialog starts from a fresh copy.
						thePlayers = newPlayersList;
						// The pages are built again, so that they show the new players.
						int hole = scoreViewPager.getCurrentItem();
						scoreViewPager.setAdapter(scorePagerAdapter);
						scoreViewPager.setCurrentItem(hole);
					}

				}
			});
			
			choosePlayersDialog.show();
		} else if (item.getTitle().equals(getResources().getString(R.string.game_use_ob))) {
			// Each toggle flips the stored setting, mirrors it on the menu check, and announces
			// gameSettingsChanged through EventManager.
			Configuration.getInstance(this).saveUseOB(!Configuration.getInstance(this).getUseOB());
			item.setChecked(Configuration.getInstance(this).getUseOB());
			EventManager.sendMessage(EventManager.gameSettingsChanged);
		} else if (item.getTitle().equals(getResources().getString(R.string.game_use_availability))) {
			Configuration.getInstance(this).saveUseAvailability(!Configuration.getInstance(this).getUseAvailability());
			item.setChecked(Configuration.getInstance(this).getUseAvailability());
			EventManager.sendMessage(EventManager.gameSettingsChanged);
		}
		return true;
	}
	
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		// This flag tells onCreate to restore from the bundle instead of reading the extras.
		outState.putBoolean("resumeSavedState", true);
		
		outState.putSerializable("course", theCourse);
		// The lists are stored as Serializable, so the list objects must be serializable for the
		// save to work.
		outState.putSerializable("scores", (Serializable) theScores);
		outState.putSerializable("players", (Serializable) thePlayers);
		// The pager's current page is saved, so a restored game opens on the hole that was in
		// view.
		outState.putInt("hole", scoreViewPager.getCurrentItem());
		
	}
	
	/**
	 * Lists every stored player as a checkbox. Its checks edit only newPlayersList; nothing is
	 * written until the dialog's save button.
	 */
	private class PlayerCheckboxListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return allPlayers.size();
		}

		@Override
		public Object getItem(int position) {
			return allPlayers.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Position doubles as id, since rows carry no other key.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A new CheckBox is built on every call and convertView is not reused.
			CheckBox playerCheckbox = new CheckBox(Game.this);
			playerCheckbox.setTextColor(getResources().getColor(R.color.TextColor));
			playerCheckbox.setText(allPlayers.get(position).getName());
			// Checked state is set before the listener is attached, so the initial state never
			// changes newPlayersList. The state comes from newPlayersList, so a redrawn row keeps
			// the unsaved picks.
			playerCheckbox.setChecked(false);
			playerCheckbox.setTypeface(playerCheckbox.getTypeface(), Typeface.BOLD);
			playerCheckbox.setTextColor(Color.parseColor("#fffcb514"));

			// Matching is by id, so a player in newPlayersList that is a different object with the
			// same id still shows as checked.
			for (Player p : newPlayersList) {
				if (allPlayers.get(position).getId() == p.getId()) {
					playerCheckbox.setChecked(true);
					break;
				}
			}
			
			playerCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView,	boolean isChecked) {
					// Unchecking removes the first entry with this row's id; checking adds the
					// object from allPlayers.
					if (!isChecked) {
						long playerID = allPlayers.get(position).getId();
						for (int i=0; i<newPlayersList.size(); i++) {
							if (newPlayersList.get(i).getId() == playerID) {
								newPlayersList.remove(i);
								break;
							}
						}
					} else {
						newPlayersList.add(allPlayers.get(position));
					}
				}
			});
			
			return playerCheckbox;
		}
	}
}
