/*
 * Shows one player's statistics on one course. It reads that player's scores for the course from
 * StatisticsForPlayer.theScores on a fresh start, or from the saved bundle after a restart, and
 * fills the header labels from the first score's course and player. It builds
 * courseScoresForOverall from the complete rounds and hosts a two-page pager with an overall
 * fragment and a hole-detail fragment. The scores, the course and the filtered list are kept in
 * static fields that stay set after onCreate returns. The share button renders the screen to a
 * JPEG on external storage and hands it to a send chooser.
 */
package fi.velrivio.view.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import fi.velrivio.R;
import fi.velrivio.controller.DgcrAPI;
import fi.velrivio.misc.Tools;
import fi.velrivio.model.Course;
import fi.velrivio.model.CourseScore;
import fi.velrivio.view.fragment.StatisticsHoleFragment;
import fi.velrivio.view.fragment.StatisticsOverallFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class StatisticsCourseDetails extends BaseActivity
{
	/**
	 * Every score of one player on one course; the element at index 0 supplies the course, the
	 * player name and the time used in the share file name, so the list must not be empty.
	 */
	public static List<CourseScore> theScores = null;
	/**
	 * A sorted copy of theScores holding only rounds that have a hole score for every hole and
	 * report isAvailable().
	 */
	public static List<CourseScore> courseScoresForOverall = null;
	public static Course theCourse = null;
	protected int numHoles = 0;
	private RelativeLayout mainContainer;
	private ImageButton shareButton;
	private ViewPager viewPager;
	private TextView courseNameLabel;
	private ImageView discImage;
	private TextView reviewCount;
	private TextView holeCountLabel;
	private TextView parLabel;
	private TextView playerNameLabel;
	private TextView bestScoreLabel;
	private PagerTabStrip pagerTitleStrip;

	// The following two event are used to handle screen rotation
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState)
	{
		// Save UI state changes to the savedInstanceState.
		// This bundle will be passed to onCreate if the process is
		// killed and restarted.
		savedInstanceState.putBoolean("resumeSavedState", true);
		// The list is stored as it is, and onCreate casts it back to ArrayList;
		// StatisticsForPlayer always builds an ArrayList.
		savedInstanceState.putSerializable("scores", (Serializable) theScores);
		savedInstanceState.putSerializable("course", theCourse);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_statistics_course_details);

		// Init variables
		this.mainContainer = (RelativeLayout) this.findViewById(R.id.StatisticsCourseDetailsMainContainer);
		this.shareButton = (ImageButton) this.findViewById(R.id.StatisticsCourseDetailsShareButton);
		this.courseNameLabel = (TextView) this.findViewById(R.id.StatisticsCourseDetailsCourseName);
		this.discImage = (ImageView) this.findViewById(R.id.StatisticsCourseDetailsDiscImage);
		this.reviewCount = (TextView) this.findViewById(R.id.StatisticsCourseDetailsReviewCount);
		this.holeCountLabel = (TextView) this.findViewById(R.id.StatisticsCourseDetailsNumberOfHolesLabel);
		this.parLabel = (TextView) this.findViewById(R.id.StatisticsCourseDetailsParLabel);
		this.playerNameLabel = (TextView) this.findViewById(R.id.StatisticsCourseDetailsPlayerNameLabel);
		this.bestScoreLabel = (TextView) this.findViewById(R.id.StatisticsCourseDetailsBestScoreLabel);
		this.viewPager = (ViewPager) this.findViewById(R.id.StatisticsCourseDetailsViewPager);
		this.pagerTitleStrip = (PagerTabStrip) this.findViewById(R.id.StatisticsCourseDetailsPagerTitleStrip);

		// Handle screen rotation
		if (	savedInstanceState != null &&
				savedInstanceState.getBoolean("resumeSavedState", false))
		{
			// After a restart the static fields are refilled from the bundle instead of from
			// StatisticsForPlayer.
			theScores = (ArrayList<CourseScore>) savedInstanceState.getSerializable("scores");
			theCourse = (Course) savedInstanceState.getSerializable("course");

			this.numHoles = this.theCourse.getNumberOfHoles();
		}
		else
		{
			// On a fresh start the activity shares the list object that the calling screen filled
			// just before starting it; get(0) throws if that list is empty.
			theScores = StatisticsForPlayer.theScores;
			theCourse = StatisticsForPlayer.theScores.get(0).getCourse();
			this.numHoles = StatisticsForPlayer.theScores.get(0).getCourse().getNumberOfHoles();
		}

		this.courseNameLabel.setText(this.theCourse.getName());
		// Only courses of TYPE_DGCR carry a rating and a review count, and tapping either of them
		// opens the course through DgcrAPI.openMobileUrl.
		if (this.theCourse.getType().equals(Course.TYPE_DGCR))
		{
			discImage.setImageDrawable(DgcrAPI.getDiscImage(this, this.theCourse.getRating()));
			reviewCount.setText(this.theCourse.getReviewCount() + " reviews");
			View.OnClickListener ocl = new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					DgcrAPI.openMobileUrl(StatisticsCourseDetails.this, theCourse);
				}
			};
			discImage.setOnClickListener(ocl);
			reviewCount.setOnClickListener(ocl);
		}
		else
		{
			discImage.setVisibility(View.GONE);
			reviewCount.setVisibility(View.GONE);
		}
		
		// Clone all scores
		courseScoresForOverall = new ArrayList<CourseScore>(theScores);
		
		// Sort the scores
		Collections.sort(courseScoresForOverall);

		// Remove all incomplete ones
		List<CourseScore> toBeRemoved = new ArrayList<CourseScore>();
		for (CourseScore cs : courseScoresForOverall)
		{
			// On an 18-hole course, a round with 17 hole scores is dropped here, and so is a full
			// round whose isAvailable() is false.
			if (!(cs.getHoleScores().size() == this.theCourse.getNumberOfHoles() && cs.isAvailable()))
				toBeRemoved.add(cs);
		}
		// Removal waits until the loop ends because removing while iterating would throw
		// ConcurrentModificationException.
		courseScoresForOverall.removeAll(toBeRemoved);

		this.holeCountLabel.setText(this.numHoles + " holes");
		this.parLabel.setText("Par " + this.theCourse.getTotalPar());
		this.playerNameLabel.setText("Player: " + this.theScores.get(0).getPlayer().getName());

		// Find best score
		if (courseScoresForOverall.size() == 0)
		{
			this.bestScoreLabel.setVisibility(View.INVISIBLE);
		}
		else
		{
			// The best result is kept relative to par, and 1000 only seeds the minimum. With par
			// 54 and totals 57 and 52, the differences are +3 and -2, so the label reads "Best
			// score: -2 (52)".
			int bestScore = 1000;
			for (CourseScore cs : courseScoresForOverall)
			{
				if (bestScore > cs.getTotalScore()-this.theCourse.getTotalPar())
					bestScore = cs.getTotalScore()-this.theCourse.getTotalPar();
			}

			// Only a positive result needs a plus sign added by hand, because negative ints
			// already print their minus sign.
			if (bestScore > 0)
				this.bestScoreLabel.setText("Best score: +" + bestScore + " (" + (this.theCourse.getTotalPar() + bestScore) + ")");
			else if (bestScore == 0)
				this.bestScoreLabel.setText("Best score:  " + bestScore + " (" + (this.theCourse.getTotalPar() + bestScore) + ")");
			else
				this.bestScoreLabel.setText("Best score: " + bestScore + " (" + (this.theCourse.getTotalPar() + bestScore) + ")");
		}

		// Setup viewpager
		FragmentPagerAdapter pagerAdapter = new FragmentPagerAdapter(this.getSupportFragmentManager())
		{
			@Override
			public Fragment getItem(int position)
			{
				// Position 0 is the overall page and position 1 the hole page; both fragments are
				// created without arguments.
				if (position == 0)
					return new StatisticsOverallFragment();
				else
					return new StatisticsHoleFragment();
			}

			@Override
			public int getCount()
			{
				return 2;
			}
			
			@Override
			public CharSequence getPageTitle(int position)
			{
				if (position == 0)
					return "Overall";
				else
					return "Hole Details";
			}
		};
		viewPager.setAdapter(pagerAdapter);

		this.pagerTitleStrip.setTextColor(this.getResources().getColor((R.color.TextColor)));
		this.pagerTitleStrip.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		this.pagerTitleStrip.setTabIndicatorColor(this.getResources().getColor(R.color.Foreground));
		
		// Let current scoreboard be shared
		this.shareButton.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v)
			{
				// Generate image from window
				Bitmap bitmap = Bitmap.createBitmap(mainContainer.getWidth(), mainContainer.getHeight(), Bitmap.Config.RGB_565);
				// The button is hidden only while the container draws, so it does not appear in
				// the shared image.
				shareButton.setVisibility(View.INVISIBLE);
				mainContainer.draw(new Canvas(bitmap));
				shareButton.setVisibility(View.VISIBLE);

				try
				{
					String time = theScores.get(0).getTimeEnter();
					String courseName = theCourse.getName();
					String filenameSuffix = ".jpg";

					// Keep only the first three space-separated parts of the time
					String [] timeSub = time.split(" ");
					// A time with fewer than three parts throws here, and the catch below ends the
					// share with only a log entry.
					time = timeSub[0] + " " + timeSub[1] + " " + timeSub[2];
					
					// The name joins the cleaned course name and the shortened time, so sharing
					// the same course and time again overwrites the same file.
					String filename = Environment.getExternalStorageDirectory() + "/VelriVio/temp/" + Tools.removeIllegalCharactersFromFilename(theCourse.getName()) + " - " + time;
					String path = Environment.getExternalStorageDirectory() + "/VelriVio/temp";

					File pathFile = new File(path);
					File fileFile = new File(filename + filenameSuffix);

					// The result of mkdirs is not checked; if the folder cannot be made, opening
					// the stream throws and the catch below handles it.
					if(!pathFile.exists())
					{
						pathFile.mkdirs();
					}

					FileOutputStream out = new FileOutputStream(fileFile);

					// choose JPEG format
					bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
					out.flush();
					out.close();

					// Send mail
					Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
					emailIntent.setType("image/jpeg");
					emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Disc Caddy - " + theCourse.getName());
					emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, courseName + "\nSent from Disc Caddy.\nhttps://market.android.com/details?id=fi.velrivio");
					emailIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(fileFile));
					startActivity(Intent.createChooser(emailIntent, "Send mail..."));
				}
				catch (Exception e)
				{
					// Any failure while writing or sending is only logged, so the user sees no
					// message.
					Log.e("ERROR", "" + e.getMessage());
				}
			}
		});
	}
}
