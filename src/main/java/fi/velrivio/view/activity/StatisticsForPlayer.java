/*
 * Lists every course one player has played, with times played, average and best result against par
 * for each, and opens the course statistics on a tap. The player comes from
 * StatisticForPlayerChoosePlayer.currentPlayer, or from the saved bundle after a restart. All of
 * that player's scores are loaded once into courseScores. The course list is reduced to one entry
 * per course id, and each row's figures are worked out again from courseScores on every getView. A
 * tap fills the static theScores with that course's rounds before starting
 * StatisticsCourseDetails, which reads it in its onCreate.
 */
package fi.velrivio.view.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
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
import fi.velrivio.model.Course;
import fi.velrivio.model.CourseScore;
import fi.velrivio.model.Player;

import java.util.ArrayList;
import java.util.List;

public class StatisticsForPlayer extends BaseActivity
{
	/**
	 * Handoff to StatisticsCourseDetails; each row tap replaces it with a new list.
	 */
	public static List<CourseScore> theScores = new ArrayList<CourseScore>();
	private Player thePlayer = null;
	private List<CourseScore> courseScores = null;
	private RelativeLayout mainContainer;
	private TextView headerLabel;
	private TextView playerName;
	private TextView coursesPlayed;
	private ListView statisticsForPlayerCoursesPlayed;
	/**
	 * Unique courses, in the order in which each first appears in courseScores.
	 */
	private ArrayList<Course> statisticsForPlayerCourseList = new ArrayList<Course>();
	/**
	 * Holds this activity so that the inner adapter can look up the layout inflater.
	 */
	private StatisticsForPlayer instance = null;

	// The following two event are used to handle screen rotation
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState)
	{
		super.onSaveInstanceState(savedInstanceState);
		// Save UI state changes to the savedInstanceState.
		// This bundle will be passed to onCreate if the process is
		// killed and restarted.
		savedInstanceState.putBoolean("resumeSavedState", true);
		// Only the player is saved; the scores and the course list are rebuilt from the database
		// in onCreate.
		savedInstanceState.putSerializable("player", thePlayer);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.act_statistics_for_player);
		this.instance = this;
		
		// Handle screen rotation
		if (	savedInstanceState != null &&
				savedInstanceState.getBoolean("resumeSavedState", false))
		{
			thePlayer = (Player) savedInstanceState.getSerializable("player");
		}
		else
		{
			thePlayer = StatisticForPlayerChoosePlayer.currentPlayer;
		}

		// Init variables
		this.mainContainer = (RelativeLayout) this.findViewById(R.id.StatisticsForPlayerMainContainer);
		this.headerLabel = (TextView) this.findViewById(R.id.StatisticsForPlayerHeaderlabel);
		this.playerName = (TextView) this.findViewById(R.id.StatisticsForPlayerName);
		this.coursesPlayed = (TextView) this.findViewById(R.id.StatisticsForPlayerCoursesPlayed);
		this.statisticsForPlayerCoursesPlayed = (ListView) this.findViewById(R.id.StatisticsForPlayerCoursesPlayedList);

		this.playerName.setText("Player: " + this.thePlayer.getName());
		this.courseScores = DatabaseManager.getInstance(this).getAllCourseScoresForPlayer(thePlayer);
		this.coursesPlayed.setText("Games played: " + this.courseScores.size());

		// Each score adds its course only if no listed course has the same id. Scores on course
		// ids 3, 5 and 3 give the list [3, 5].
		boolean add = false;
		for (CourseScore cs : courseScores)
		{
			add = false;
			// The empty-list branch gives the same outcome as the scan below, which leaves add
			// true when the list is empty.
			if (this.statisticsForPlayerCourseList.size() == 0)
			{
				add = true;
			}
			else
			{
				// Only add unique elements!!
				add = true;
				for (Course c2 : this.statisticsForPlayerCourseList)
				{
					if (cs.getCourseID() == c2.getId())
					{
						add = false;
						break;
					}
				}
			}
			if (add)
				this.statisticsForPlayerCourseList.add(cs.getCourse());
		}

		CourseDetailsListAdapter courseDetailsListAdapter = new CourseDetailsListAdapter(this, R.layout.w_statistics_for_player_course_details, this.statisticsForPlayerCourseList);
		statisticsForPlayerCoursesPlayed.setAdapter(courseDetailsListAdapter);
		statisticsForPlayerCoursesPlayed.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id)
			{
				Intent ii = new Intent(v.getContext(), StatisticsCourseDetails.class);
				Course theCourse = statisticsForPlayerCourseList.get(position);

				// Find course scores for the specified one
				theScores = new ArrayList<CourseScore>();

				for (CourseScore cs : courseScores)
				{
					if (cs.getCourse().getId() == theCourse.getId())
					{
						theScores.add(cs);
					}
				}
				// theScores is filled before the activity starts because StatisticsCourseDetails
				// copies it in onCreate.
				startActivity(ii);
			}
		});

		statisticsForPlayerCoursesPlayed.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
		{
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id)
			{
				if (statisticsForPlayerCourseList.get(position).getType().equals(Course.TYPE_DGCR))
				{
					DgcrAPI.openMobileUrl(StatisticsForPlayer.this, statisticsForPlayerCourseList.get(position));
				}
				// True is returned for every row, including courses that are not TYPE_DGCR, so the
				// long press always counts as handled.
				return true;
			}
		});

		this.registerForContextMenu(statisticsForPlayerCoursesPlayed);
	}

	/**
	 * Count and items come from the outer statisticsForPlayerCourseList, which is also the list
	 * passed to super here.
	 */
	private class CourseDetailsListAdapter extends ArrayAdapter
	{
		public CourseDetailsListAdapter(Context context, int textViewResourceId, List objects)
		{
			super(context, textViewResourceId, objects);
		}

		@Override
		public int getCount()
		{
			return statisticsForPlayerCourseList.size();
		}

		@Override
		public Object getItem(int position)
		{
			return statisticsForPlayerCourseList.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// Show the actual course score
			LayoutInflater inflater = (LayoutInflater) instance.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// A fresh row view is inflated on every call, and convertView is never reused.
			View detailsView = inflater.inflate(R.layout.w_statistics_for_player_course_details, null);
			Course course = statisticsForPlayerCourseList.get(position);

			final TextView courseName = (TextView) detailsView.findViewById(R.id.StatisticsForPlayerCourseDetailsCourseName);
			final TextView timesPlayed = (TextView) detailsView.findViewById(R.id.StatisticsForPlayerCourseDetailsTimesPlayed);
			final TextView bestScore = (TextView) detailsView.findViewById(R.id.StatisticsForPlayerCourseDetailsBestScore);
			final TextView averageCourseScore = (TextView) detailsView.findViewById(R.id.StatisticsForPlayerCourseDetailsAverageCourseScore);
			final ImageView discImage = (ImageView) detailsView.findViewById(R.id.StatisticsForPlayerCourseDetailsDiscImage);
			final TextView reviewCount = (TextView) detailsView.findViewById(R.id.StatisticsForPlayerCourseDetailsReviewCount);
			
			if (course.getType().equals(Course.TYPE_DGCR))
			{
				// A rating that does not parse as a double shows no disc.
				discImage.setImageDrawable(DgcrAPI.getDiscImage(StatisticsForPlayer.this, course.getRating()));
				reviewCount.setText(course.getReviewCount() + " reviews");
			}
			else
			{
				discImage.setVisibility(View.GONE);
				reviewCount.setVisibility(View.GONE);
			}

			int numCourseScores = 0;
			double averageCourseScoreScore = 0;
			int thisBestScore = 0;
			boolean first = true;
			
			// Only rounds with a score for every hole count here, and isAvailable() is not
			// checked, unlike on the detail screen.
			for (CourseScore cs : courseScores)
			{
				if (cs.getCourse().getId() == course.getId())
				{
					// Only include courses where all holes have been entered!
					if (cs.getHoleScores().size() == course.getNumberOfHoles())
					{
						averageCourseScoreScore += cs.getTotalScore()-cs.getCourse().getTotalPar();
						numCourseScores++;
						
						// The first complete round seeds the best result, so a course with only
						// over-par rounds does not report 0.
						if (first)
						{
							first = false;
							thisBestScore = cs.getTotalScore()-cs.getCourse().getTotalPar();
						}
						
						// Check best course score
						if (thisBestScore > cs.getTotalScore()-cs.getCourse().getTotalPar())
							thisBestScore = cs.getTotalScore()-cs.getCourse().getTotalPar();
					}
				}
			}
			// With no complete rounds this is 0/0, which gives NaN for a double; the N/A branch
			// below keeps it off screen. Differences +4 and -1 give 3 / 2 = 1.5, shown as "+1.5".
			averageCourseScoreScore /= numCourseScores;

			// Set info
			courseName.setText(statisticsForPlayerCourseList.get(position).getName());
			timesPlayed.setText("Times played: " + numCourseScores);
			// With no complete round there is nothing to average or compare.
			if (numCourseScores == 0)
				averageCourseScore.setText("Average course score: N/A");
			else if (averageCourseScoreScore > 0)
				averageCourseScore.setText("Average course score: +" + String.format("%.1f", averageCourseScoreScore));
			else
				averageCourseScore.setText("Average course score: " + String.format("%.1f", averageCourseScoreScore));

			// The best result uses the same sign rules as the detail screen, with N/A when no
			// round is complete.
			if (numCourseScores == 0)
				bestScore.setText("Best score: N/A");
			else if (thisBestScore > 0)
				bestScore.setText("Best score: +" + thisBestScore);
			else if (thisBestScore == 0)
				bestScore.setText("Best score:  " + thisBestScore);
			else
				bestScore.setText("Best score: " + thisBestScore);
			return detailsView;
		}
	}
}
