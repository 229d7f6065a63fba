/*
 * Shows saved scores grouped into rounds, one list row per round, and lets the user open or delete
 * a round. populateScoreList reads every CourseScore from the database and groups them by course
 * ID and enter time into theScores, which the adapter renders; onCreate and onResume both rebuild
 * it. Tapping a row passes its group to Main.scoreToShow before starting Scoreboard, and the
 * context menu deletes every score in a group. The click listener, context menu and adapter all
 * index theScores by list position, so it must stay in step with the adapter.
 */
package fi.velrivio.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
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

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ScoreboardsMenu extends Activity {

	/**
	 * Lets the anonymous listener and the inner adapter reach this activity as a Context.
	 */
	private ScoreboardsMenu instance;

	private TextView headerLabel;
	private TextView hintLabel;
	private ListView resultList;
	private List<CourseScore> courseScores;
	private ScoreListAdapter scoreListAdapter;
	/**
	 * Each element is one round: a list of CourseScore sharing course ID and enter time, whose
	 * first element supplies the course and time shown.
	 */
	private List<List> theScores = new ArrayList<List>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scoreboards_menu);

		instance = this;

		headerLabel = (TextView) findViewById(R.id.ScoreboardsMenuHeaderLabel);
		hintLabel = (TextView) findViewById(R.id.ScoreboardsMenuHint);
		resultList = (ListView) findViewById(R.id.ScoreboardsMenuScorelist);

		headerLabel.setTypeface(Main.getChaparralTypeface(this));

		resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				// The selected group is handed over through a static field that Scoreboard is
				// expected to read.
				Main.scoreToShow = theScores.get(position);
				Intent scoreboard = new Intent(instance, Scoreboard.class);
				startActivity(scoreboard);
			}
		});

		populateScoreList();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Also runs right after onCreate, so the list is built twice on first launch; rebuilding
		// here picks up scores changed while another screen was open.
		populateScoreList();
	}

	public void populateScoreList() {

		courseScores = DatabaseManager.getInstance(this).getAllCourseScores();

		// A fresh list each time keeps earlier groupings from being duplicated.
		theScores = new ArrayList<List>();

		boolean isNew;

		// Group scores of the same round (same course and start time) together
		for (CourseScore score : courseScores) {
			isNew = true;
			// Each score is compared only with the first element of each group; scores A(course 3,
			// t1), B(course 5, t1), C(course 3, t1) give groups [A, C] and [B].
			for (List scoreList : theScores) {
				// Any exception from the comparison, such as a null enter time, is swallowed, so
				// that score starts a group of its own.
				try {
					if (score.getTimeEnter().equals(
							((CourseScore) scoreList.get(0)).getTimeEnter())
							&& score.getCourseID() == (((CourseScore) scoreList
									.get(0)).getCourseID())) {
						isNew = false;
						scoreList.add(score);
						break;
					}
				} catch (Exception e) {
				}
			}

			if (isNew) {
				List<CourseScore> newList = new ArrayList<CourseScore>();
				newList.add(score);
				theScores.add(newList);
			}

		}

		// The group whose first score came last from the database ends up at the top.
		Collections.reverse(theScores);

		if (theScores.size() == 0)
			hintLabel.setText("There are no scores yet");

		scoreListAdapter = new ScoreListAdapter(this,
				R.layout.result_menu_coursescore, theScores);

		resultList.setAdapter(scoreListAdapter);

		// Enables the long-press menu built in onCreateContextMenu.
		registerForContextMenu(resultList);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {

		if (v.getId() == R.id.ScoreboardsMenuScorelist) {
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

			Course course = DatabaseManager.getInstance(this).getCourseByID(
					((CourseScore) theScores.get(info.position).get(0)).getCourseID());

			menu.setHeaderTitle(course.getName()
					+ " "
					+ Tools.formatTimeString(((CourseScore) theScores.get(info.position)
							.get(0)).getTimeEnter()));

			// Item ID 0 is the value onContextItemSelected checks for.
			menu.add(0, 0, 0, "Delete");
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();

		if (item.getItemId() == 0) {
			// Removes every score of the round from the database, then the group itself;
			// ArrayAdapter keeps the passed list, so remove also drops it from theScores.
			for (Object courseScore : theScores.get(info.position)) {
				DatabaseManager.getInstance(this).deleteCourseScore(
						((CourseScore) courseScore).getID());
			}
			scoreListAdapter.remove(theScores.get(info.position));
			scoreListAdapter.notifyDataSetChanged();
		}

		return true;
	}

	private class ScoreListAdapter extends ArrayAdapter {

		@SuppressWarnings("unchecked")
		public ScoreListAdapter(Context context, int textViewResourceId,
				List objects) {
			super(context, textViewResourceId, objects);
		}

		@Override
		public int getCount() {
			return theScores.size();
		}

		@Override
		public Object getItem(int position) {
			return theScores.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call; convertView is not reused.
			LayoutInflater inflater = (LayoutInflater) instance
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View resultListItem = inflater.inflate(
					R.layout.result_menu_coursescore, null);

			TextView courseName = (TextView) resultListItem
					.findViewById(R.id.ResultListCourseName);
			TextView timePlayed = (TextView) resultListItem
					.findViewById(R.id.ResultListTimePlayed);
			TextView players = (TextView) resultListItem
					.findViewById(R.id.ResultListPlayers);

			Course course = DatabaseManager.getInstance(ScoreboardsMenu.this)
					.getCourseByID(
							((CourseScore) theScores.get(position).get(0)).getCourseID());

			courseName.setText(course.getName());
			timePlayed.setText(Tools.formatTimeString(((CourseScore) theScores.get(position)
					.get(0)).getTimeEnter()));

			StringBuilder strBldr = new StringBuilder();

			for (Object courseScore : theScores.get(position)) {
				CourseScore cs = (CourseScore) courseScore;

				strBldr.append(cs.getPlayer().getName());

				// Shown relative to par: total 58 on par 54 gives "+4", 52 gives "-2", 54 gives
				// "0".
				int scoreInt = cs.getTotalScore() - cs.getCourse().getTotalPar();
				String scoreString;

				if (scoreInt > 0)
					scoreString = "+" + scoreInt;
				else
					scoreString = "" + scoreInt;

				// Produces entries such as "Name(+4) ", each followed by a space.
				strBldr.append("(" + scoreString + ") ");
			}

			players.setText(strBldr.toString());

			return resultListItem;
		}
	}
}
