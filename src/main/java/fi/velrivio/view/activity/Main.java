/*
 * Main menu screen: it obtains the shared DatabaseManager, sends each button to another activity,
 * and imports or exports the database from its options menu. onCreate inflates the layout before
 * looking up views, then fills the version label and attaches one click listener per button. Each
 * listener vibrates through Tools and then starts one activity with no extras. The static fields
 * are shared across activities: dbManager holds the manager from DatabaseManager.getInstance,
 * while the static lists and course start as null and are not set anywhere here.
 */
package fi.velrivio.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import fi.velrivio.R;
import fi.velrivio.controller.DatabaseExportImport;
import fi.velrivio.controller.DatabaseManager;
import fi.velrivio.misc.Tools;
import fi.velrivio.model.Course;
import fi.velrivio.model.CourseScore;
import fi.velrivio.model.Player;

import java.util.List;

public class Main extends BaseActivity {
	private Button newGameButton;
	private Button courseFinderButton;
	private Button resumeGameButton;
	private Button editCoursesButton;
	private Button editPlayersButton;
	private Button resultsButton;
	private Button statisticsButton;
	private TextView versionNameLabel;
	private RelativeLayout mainContainer;
	public static DatabaseManager dbManager; // The Singleton instance of the
												// database manager
	// data transfer objects
	public static List<CourseScore> scoreToShow = null;
	public static List<CourseScore> scoreToResume = null; // Transfer the resumed game result.
	public static List<Player> playersToResume = null;
	public static Course courseToResume = null;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		MenuInflater inflater = getMenuInflater();
		// Inflates import_menu into the menu passed in; returning true lets the menu be shown.
		inflater.inflate(R.menu.import_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Items are told apart by their title text, not by id, so order matters: a title
		// containing both words takes the import branch, and an item matching neither does nothing
		// but still returns true.
		if (item.getTitle().toString().contains("Import")) {
			// Import database
			try {
				// Fills the static field the same way onCreate does, so the import call below is
				// never handed a null manager from this path.
				if (dbManager == null) {
					dbManager = DatabaseManager.getInstance(Main.this);
				}
				// Any exception here, including one from getInstance, lands in the catch, which
				// shows its message in a long toast and prints the stack trace; the success toast
				// appears only when importDatabase returns normally.
				DatabaseExportImport.importDatabase(this, dbManager);
				Toast toast = Toast.makeText(Main.this, "Database imported",
						Toast.LENGTH_LONG);
				toast.show();
			} catch (Exception ex) {
				Toast toast = Toast.makeText(Main.this,
						"Error importing database. " + ex.getMessage(),
						Toast.LENGTH_LONG);
				toast.show();
				ex.printStackTrace();
			}
		} else if (item.getTitle().toString().contains("Export")) {
			// Export database
			try {
				if (dbManager == null) {
					dbManager = DatabaseManager.getInstance(Main.this);
				}
				// Mirrors the import branch: the success toast only after exportDatabase returns,
				// and failures are reported with the exception message.
				DatabaseExportImport.exportDatabase(this, dbManager);
				Toast toast = Toast.makeText(Main.this, "Database exported",
						Toast.LENGTH_LONG);
				toast.show();
			} catch (Exception ex) {
				Toast toast = Toast.makeText(Main.this,
						"Error exporting database. " + ex.getMessage(),
						Toast.LENGTH_LONG);
				toast.show();
				ex.printStackTrace();
			}
		}
		// Returning true for every item marks the selection as handled here, so the superclass
		// never sees unmatched items.
		return true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// setContentView has to run before the findViewById calls below, or those lookups would
		// find no views.
		setContentView(R.layout.act_main);

		// Only the first Main created fills the static manager; later instances reuse the stored
		// one.
		if (dbManager == null) {
			dbManager = DatabaseManager.getInstance(Main.this);
		}

		// Wire up visual components.
		versionNameLabel = (TextView) findViewById(R.id.MainVersionNameLabel);
		newGameButton = (Button) findViewById(R.id.MainNewGameButton);
		courseFinderButton = (Button) findViewById(R.id.MainCourseFinderButton);
		resumeGameButton = (Button) findViewById(R.id.MainResumeGameButton);
		editCoursesButton = (Button) findViewById(R.id.MainEditCoursesButton);
		editPlayersButton = (Button) findViewById(R.id.MainEditPlayersButton);
		resultsButton = (Button) findViewById(R.id.MainScorecardsButton);
		statisticsButton = (Button) findViewById(R.id.MainStatisticsButton);
		mainContainer = (RelativeLayout) findViewById(R.id.MainMainContainer);

		// Show version
		try {
			// versionName comes from the app's own package info, with flag 0 asking for no extra
			// details; if the lookup throws, the empty catch leaves the label with the text the
			// layout gave it.
			String versionName = getPackageManager().getPackageInfo(
					getPackageName(), 0).versionName;
			versionNameLabel.setText("version " + versionName);
		} catch (Exception ex) {

		}

		// Launch Choose course view when user selects new game.
		newGameButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each button gives haptic feedback first, then starts its activity with an
				// explicit intent; Main does not finish, so Back returns to this menu.
				Tools.vibrate(Main.this);
				Intent newGameChooseCourseIntent = new Intent(v.getContext(),
						NewGameChooseCourse.class);
				startActivity(newGameChooseCourseIntent);
			}
		});

		// Launch Course Finder when user selects the course finder button.
		courseFinderButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Tools.vibrate(Main.this);
				Intent courseFinder = new Intent(v.getContext(),
						CourseFinder.class);
				startActivity(courseFinder);
			}
		});

		// Launch Resume Game view when user clicks resume game.
		resumeGameButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Tools.vibrate(Main.this);
				Intent newResumeGameView = new Intent(v.getContext(),
						ResumeGame.class);
				startActivity(newResumeGameView);
			}
		});

		// Launch CourseList when user clicks Edit courses.
		editCoursesButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Tools.vibrate(Main.this);
				Intent newCourseListView = new Intent(v.getContext(),
						CourseList.class);
				startActivity(newCourseListView);
			}
		});

		// Launch PlayerList when user clicks Edit players.
		editPlayersButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Tools.vibrate(Main.this);
				Intent newPlayerListView = new Intent(v.getContext(),
						PlayerList.class);
				startActivity(newPlayerListView);
			}
		});

		// Launch ScoreboardsMenu when user clicks Results in main menu.
		resultsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Tools.vibrate(Main.this);

				Intent newResultsMenuListView = new Intent(v.getContext(),
						ScoreboardsMenu.class);
				startActivity(newResultsMenuListView);
			}
		});

		// Statistics for player view
		statisticsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Tools.vibrate(Main.this);

				Intent newStatisticsForPlayerChoosePlayerIntent = new Intent(
						v.getContext(), StatisticForPlayerChoosePlayer.class);
				startActivity(newStatisticsForPlayerChoosePlayerIntent);
			}
		});

	}
}
