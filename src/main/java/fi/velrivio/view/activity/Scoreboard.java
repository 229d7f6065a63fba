/*
 * Shows one round of scores as a table of holes by players and offers exports of that table.
 * onCreate takes the score list from the saved instance state or from Main.scoreToShow and reads
 * the course from the first score. It then builds a header row of player names, one colored row
 * per hole and a row of totals against par. The export button opens a dialog whose handlers write
 * a JPEG of the screen, an XML document or a CSV file, either to a numbered file under VelriVio on
 * external storage or to VelriVio/temp for a share intent, or open a dialog that sends the scores
 * on. The course and scores fields are set in onCreate and read later by the handlers and by
 * getXMLScores and getCSVScores, which write through a BufferedWriter that the calling handler
 * flushes and closes.
 */
package fi.velrivio.view.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.util.TypedValue;
import android.util.Xml;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import fi.velrivio.R;
import fi.velrivio.controller.DgcrAPI;
import fi.velrivio.misc.Tools;
import fi.velrivio.model.Course;
import fi.velrivio.model.CourseScore;
import fi.velrivio.model.Hole;
import fi.velrivio.model.HoleScore;
import fi.velrivio.model.Player;
import fi.velrivio.view.dialog.SendScoreToDGCRDialog;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlSerializer;

/**
 * Holds the views looked up in onCreate plus the course and scores the board is built from;
 * onSaveInstanceState keeps those two across recreation of the activity.
 */
public class Scoreboard extends BaseActivity {
	
	/**
	 * Receives the header row first, then one row per hole, then the difference row, in the order
	 * onCreate adds them.
	 */
	protected TableLayout scoreboardTheBoard;
	/**
	 * Looked up from the same view id as mainContainer, so both fields refer to one container.
	 */
	protected RelativeLayout scoreboardMainContainer;
	protected LinearLayout scoreboardTheBoardContainer;
	
	private TextView courseNameLabel;
	private TextView timeEnterLabel;
	private Button exportButton;
	/**
	 * The view getScoreboardBitmap draws; its width and height at that moment set the image size.
	 */
	private RelativeLayout mainContainer;
	private Course course;
	/**
	 * One CourseScore per player column; the course is read only from index 0, and its hole count
	 * and pars are used for every column.
	 */
	private List<CourseScore> scores;
	/**
	 * Used as a log tag only by the XML e-mail handler; the other handlers log under literal tags.
	 */
	private String TAG = "Scorecard";
	private ImageView discImage;
	private TextView reviewCount;
	
	@Override
	public void onResume() {
		super.onResume();
		
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		// The flag lets onCreate tell a bundle written here from a non-null bundle that holds none
		// of these entries.
		outState.putBoolean("resumeSavedState", true);
		// The cast needs the runtime list to be Serializable; onCreate casts the restored value
		// back to ArrayList.
		outState.putSerializable("scores", (Serializable)scores);
		outState.putSerializable("course", course);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_scoreboard);
		
		mainContainer = (RelativeLayout)findViewById(R.id.ScoreboardMainContainer);
		courseNameLabel = (TextView)findViewById(R.id.ScoreboardCourseName);
		scoreboardTheBoardContainer = (LinearLayout)findViewById(R.id.ScoreboardTheBoardContainer);
		scoreboardTheBoard = (TableLayout)findViewById(R.id.ScoreboardTheBoard);
		timeEnterLabel = (TextView) findViewById(R.id.ScoreboardTimeEnter);
		exportButton = (Button) findViewById(R.id.ScoreboardExportButton);
		scoreboardMainContainer = (RelativeLayout) findViewById(R.id.ScoreboardMainContainer);
		discImage = (ImageView) findViewById(R.id.ScoreboardDiscImage);
		reviewCount = (TextView) findViewById(R.id.ScoreboardReviewCount);
		
		//check if we have possible savedInstanceState
		if (savedInstanceState != null && savedInstanceState.getBoolean("resumeSavedState", false))
		{
			// On recreation the saved list is used; otherwise the static Main.scoreToShow is read,
			// and if that is null or empty no table is built and the export button gets no
			// listener.
			scores = (ArrayList<CourseScore>) savedInstanceState.getSerializable("scores");
			course = (Course) savedInstanceState.getSerializable("course");
		}
		else
		{
			scores = Main.scoreToShow;
		}
		
		// All building below, including the export listener, runs only when at least one score
		// exists.
		if (scores != null && scores.size() != 0)
		{
			// The course is always taken from the first score here, so a course restored from the
			// bundle is replaced by this one.
			course = scores.get(0).getCourse();
			
			// Only TYPE_DGCR courses show the rating disc and review count; other types hide both
			// with GONE so they take no layout space.
			if (course.getType().equals(Course.TYPE_DGCR))
			{
				// A rating string that does not parse as a double shows no disc.
				discImage.setImageDrawable(DgcrAPI.getDiscImage(this, course.getRating()));

				// Shown as the count followed by " reviews", e.g. "12 reviews".
				reviewCount.setText(course.getReviewCount() + " reviews");
				// One listener serves both the disc and the review count, so tapping either opens
				// the course through DgcrAPI.openMobileUrl.
				View.OnClickListener onClickListener = new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						DgcrAPI.openMobileUrl(Scoreboard.this, course);
					}            	           
					
				};
				discImage.setOnClickListener(onClickListener);
				reviewCount.setOnClickListener(onClickListener);
				
			}
			else
			{
				discImage.setVisibility(View.GONE);
				reviewCount.setVisibility(View.GONE);
			}
			
			//show course name
			courseNameLabel.setText(course.getName());
			
			// Only the first score's entry time is shown for the whole round; the export handlers
			// later split this shown text to build file names.
			timeEnterLabel.setText(Tools.formatTimeString(scores.get(0).getTimeEnter()));
			
			//create table header row
			TableRow theHeaderRow = new TableRow(this);
			//create header textView
			TextView headerTextView = new TextView(this);
			// One width value is shared by the header, hole and score cells so each player's cells
			// line up in one column; setWidth takes pixels.
			int DPWidth = (int)getPXinDP(56);
			Log.v("Scoreboard", "DP: " + DPWidth);
			headerTextView.setText("Hole (par)");
			headerTextView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
			// Text sizes use scaled pixels, so they follow the user's font size setting.
			float textSize = 14;
			headerTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
			headerTextView.setWidth(DPWidth);
			headerTextView.setTypeface(headerTextView.getTypeface(), Typeface.BOLD);
			headerTextView.setTextColor(getResources().getColor(R.color.TextColor));
			theHeaderRow.addView(headerTextView);
			
			// Adds one name cell per score in list order, matching the order of the score cells in
			// each hole row.
			for (CourseScore score : scores)
			{
				Player player = score.getPlayer();
				
				TextView playerNameTextView = new TextView(this);
				playerNameTextView.setPadding(2, 0, 2, 0);
				playerNameTextView.setTypeface(playerNameTextView.getTypeface(), Typeface.BOLD);
				playerNameTextView.setTextColor(getResources().getColor(R.color.TextColor));
				
				// Names longer than 10 characters are cut to their first 7 plus "...", so a
				// 12-letter name shows as 10 characters; a name of exactly 10 is shown whole.
				if (player.getName().length() > 10)
				{
					playerNameTextView.setText(player.getName().substring(0, 7) + "...");
				}
				else
				{
					playerNameTextView.setText(player.getName());
				}
				
				playerNameTextView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
				playerNameTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
				playerNameTextView.setWidth(DPWidth); 
				theHeaderRow.addView(playerNameTextView);
			}
			
			//add header to layout
			scoreboardTheBoard.addView(theHeaderRow);
			//loop through holes, each hole is a separate row, also while going through holes, loop through scores
			for (int i = 0; i < course.getNumberOfHoles(); i++)
			{
				// Row i pairs hole index i with the i-th hole score of every player, so each
				// CourseScore needs at least course.getNumberOfHoles() hole scores or get(i)
				// throws.
				TableRow theScoreRow = new TableRow(this);
				//column for hole numbers and par. separate TextView
				TextView theParTextView = new TextView(this);
				theParTextView.setTypeface(theParTextView.getTypeface(), Typeface.BOLD);
				theParTextView.setTextColor(getResources().getColor(R.color.TextColor));
				// Holes are shown 1-based with their par, e.g. index 0 of a par 3 hole reads "1
				// (3)".
				theParTextView.setText((i + 1) + " (" + course.getParForHole(i) + ")");
				
				theParTextView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
				theParTextView.setWidth(DPWidth);
				theParTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
				// The one-pixel bottom padding per row and the one-pixel right margin per score
				// cell leave thin gaps between cells; one LayoutParams instance is set on every
				// score cell of the row.
				theScoreRow.setPadding(0, 0, 0, 1);
				TableRow.LayoutParams llp = new TableRow.LayoutParams(
						TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);
				llp.setMargins(0, 0, 1, 0);
				
				//add par textView to row
				theScoreRow.addView(theParTextView);
				//start looping through scores per row (hole)
				for (int j = 0; j < scores.size(); j++)
				{
					TextView theScore = new TextView(this);
					int theTrueScore = scores.get(j).getScoreForHole(i);
					HoleScore theHoleScore = scores.get(j).getHoleScores().get(i);
					// Strokes minus par pick the color: par 3 with 5 strokes gives +2 and orange,
					// 6 strokes gives +3 and falls to red, 2 strokes gives -1 and DarkishBlue, and
					// -3 or lower is Cyan.
					int theDifference = theTrueScore - course.getParForHole(i);
					
					StringBuilder theNewText = new StringBuilder();
					theScore.setTypeface(theScore.getTypeface(), Typeface.BOLD);
					theScore.setLayoutParams(llp);
					
					//colors
					if (theDifference > 0) //bogeys
					{
						switch (theDifference)
						{
							case (1):
								theScore.setBackgroundColor(getResources().getColor(R.color.Yellow));
								theScore.setTextColor(getResources().getColor(R.color.Black));
								break;
							case (2):
								theScore.setBackgroundColor(getResources().getColor(R.color.Orange));
								theScore.setTextColor(getResources().getColor(R.color.Black));
								break;
							default:
								theScore.setBackgroundColor(getResources().getColor(R.color.Red));
								theScore.setTextColor(getResources().getColor(R.color.Black));
								break;
						}
					}
					else if (theDifference < 0) //birdies
					{
						switch (theDifference)
						{
							case (-1):
								theScore.setBackgroundColor(getResources().getColor(R.color.DarkishBlue));
								theScore.setTextColor(getResources().getColor(R.color.Black));
								break;
							case (-2):
								theScore.setBackgroundColor(getResources().getColor(R.color.MediumBlue));
								theScore.setTextColor(getResources().getColor(R.color.Black));
								break;
							default:
								theScore.setBackgroundColor(getResources().getColor(R.color.Cyan));
								theScore.setTextColor(getResources().getColor(R.color.Black));
								break;
						}
					}
					else //par
					{
						// A difference of exactly zero, i.e. par, is green.
						theScore.setBackgroundColor(getResources().getColor(R.color.Green));
						theScore.setTextColor(getResources().getColor(R.color.Black));
					}
					
					theScore.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
					theScore.setWidth(DPWidth);
					
					//if no score available, change background to dkgray
					if (theHoleScore.isAvailable())
					{
						theScore.setText(theTrueScore + "");
						theScore.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);

						// OB is appended after the number, e.g. "4 OB".
						if (scores.get(j).getObForHole(i))
						{
							theScore.setText(theScore.getText() + " OB");
						}
						
					}
					else
					{
						// This gray replaces the color chosen above, since the difference is
						// computed even for a hole without a score; such a cell also gets no text.
						theScore.setBackgroundColor(Color.DKGRAY);
					}
					
					theScoreRow.addView(theScore);
				}
				
				//add to board
				scoreboardTheBoard.addView(theScoreRow);
			}

			//create total row
			TableRow theTotalRow = new TableRow(this);
			//total par textView
			TextView theTotalPar = new TextView(this);
			// Kept in totalPar so the difference row below can subtract it from each player's
			// total.
			int totalPar = course.getTotalPar();
			theTotalPar.setText(totalPar + "");
			theTotalPar.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
			theTotalPar.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
			theTotalPar.setPadding(0, 3, 0, 0);
			theTotalPar.setTypeface(theTotalPar.getTypeface(), Typeface.BOLD);
			theTotalPar.setTextColor(getResources().getColor(R.color.TextColor));
			theTotalRow.addView(theTotalPar);

			//loop every player to get result
			for (CourseScore courseScore : scores)
			{
				TextView theTotalScore = new TextView(this);
				theTotalScore.setPadding(2, 0, 2, 0);

				StringBuilder theNewScore = new StringBuilder();
				theNewScore.insert(0, courseScore.getTotalScore());

				theTotalScore.setText(theNewScore.toString());
				theTotalScore.setTypeface(theTotalScore.getTypeface(), Typeface.BOLD);
				theTotalScore.setTextColor(getResources().getColor(R.color.TextColor));
				theTotalScore.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
				theTotalScore.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
				theTotalScore.setWidth(DPWidth);			
			}

			//create total row for differences/par
			TableRow theTotalDifferenceRow = new TableRow(this);

			//get total par of the course
			TextView theTotalDifferencePar = new TextView(this);

			// The first column of the difference row repeats the course's total par, under the
			// hole column.
			theTotalDifferencePar.setText(course.getTotalPar() + "");
			theTotalDifferencePar.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
			theTotalDifferencePar.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
			theTotalDifferencePar.setWidth(DPWidth);
			theTotalDifferencePar.setTypeface(theTotalDifferencePar.getTypeface(), Typeface.BOLD);
			theTotalDifferencePar.setTextColor(getResources().getColor(R.color.TextColor));

			theTotalDifferenceRow.addView(theTotalDifferencePar);

			//start looping every score
			for (CourseScore courseScore : scores)
			{
				TextView theDifferenceScore = new TextView(this);
				theDifferenceScore.setPadding(2, 0, 2, 0);
				theDifferenceScore.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
				theDifferenceScore.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
				theDifferenceScore.setWidth(DPWidth);
				theDifferenceScore.setTypeface(theDifferenceScore.getTypeface(), Typeface.BOLD);
				theDifferenceScore.setTextColor(getResources().getColor(R.color.TextColor));

				StringBuilder theNewDifferenceText = new StringBuilder();

				// Each available score reads "total (difference)", e.g. 58 on par 54 gives "58
				// (+4)", 52 gives "52 (-2)" because a negative int already carries its minus sign,
				// and 54 gives "54 (0)"; otherwise the cell reads "N/A".
				if (courseScore.isAvailable())
				{
					int theDiff = courseScore.getTotalScore() - totalPar;
					theNewDifferenceText.append(courseScore.getTotalScore()).append(" (");

					if (theDiff > 0)
						theNewDifferenceText.append("+").append(theDiff);
					else if (theDiff < 0)
						theNewDifferenceText.append(theDiff);
					else
						theNewDifferenceText.append("0");

					theNewDifferenceText.append(")");

					theDifferenceScore.setText(theNewDifferenceText.toString());
				}
				else
					theDifferenceScore.setText("N/A");

				theTotalDifferenceRow.addView(theDifferenceScore);
			}

			//add by par info to scoreboard
			scoreboardTheBoard.addView(theTotalDifferenceRow);
			//create export button click event
			exportButton.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View view) {
					//create dialog for export
					final Dialog dialog = new Dialog(Scoreboard.this);
					// A new dialog is built on each tap, so every handler below closes over this
					// instance and dismisses it.
					dialog.setContentView(R.layout.dia_scoreboard_export_menu);
					dialog.setTitle("Export menu");
					
					WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
					// Setting the width to FILL_PARENT after setContentView makes the menu span
					// the window instead of wrapping the buttons.
					lp.width = WindowManager.LayoutParams.FILL_PARENT;
					dialog.getWindow().setAttributes(lp);
					
					//get elements
					Button exportImageButtonFile = (Button) dialog.findViewById(R.id.ExportMenuImageToFileButton);
					Button exportImageToEmailButton = (Button) dialog.findViewById(R.id.ExportMenuImageToEmailButton);
					Button exportXMLToFileButton = (Button) dialog.findViewById(R.id.ExportMenuXMLToFileButton);
					Button exportXMLToEmailButton = (Button) dialog.findViewById(R.id.ExportMenuXMLToEmailButton);
					Button exportCSVToFileButton = (Button) dialog.findViewById(R.id.ExportMenuCSVToFileButton);
					Button exportCSVToEmailButton = (Button) dialog.findViewById(R.id.ExportMenuCSVToEmailButton);
					Button exportToDiscGolfScoresButton = (Button) dialog.findViewById(R.id.ExportMenuDiscGolfScoresButton);
					Button exportToDGCRButton = (Button) dialog.findViewById(R.id.ExportMenuDGCRButton);
					
					//only enable if dgs
					if (!course.getType().equals(Course.TYPE_DGS))
					{
						// The button stays visible but is disabled for every course type other
						// than TYPE_DGS.
						exportToDiscGolfScoresButton.setEnabled(false);
					}
					
					//add click events for button
					exportImageButtonFile.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View view) {
							//get bitmap and save to file
							Bitmap theBitmap = getScoreboardBitmap();
							try {
								String theTimeString = timeEnterLabel.getText().toString();
								String theExtension = ".jpeg";

								// Keeps only the first three space-separated parts of the shown
								// time, e.g. "a b c d" becomes "a b c"; a text with fewer than
								// three parts throws here and the catch shows the error toast.
								String[] theTime = theTimeString.split(" ");
								theTimeString = theTime[0] + " " + theTime[1] + " " + theTime[2];

								// The course name passes through
								// Tools.removeIllegalCharactersFromFilename before it becomes part
								// of the path.
								String theFilename = Environment.getExternalStorageDirectory() + "/VelriVio/" +
										Tools.removeIllegalCharactersFromFilename(courseNameLabel.getText()) + " - " + theTimeString;
								// mkdir creates only the last level, the VelriVio folder directly
								// under external storage.
								File theFilePath = new File(Environment.getExternalStorageDirectory() + "/VelriVio");
								File theFile = new File(theFilename + theExtension);

								//check if directory exists
								if (!theFilePath.exists())
									theFilePath.mkdir();

								// An existing file is never overwritten: with "name.jpeg" taken
								// the loop tries "name_1.jpeg", then "name_2.jpeg", until a free
								// name turns up.
								int theCurrentIncrement = 1;
								while (theFile.exists())
								{
									theFile = new File(theFilename + "_" + theCurrentIncrement + theExtension);
									theCurrentIncrement++;
								}

								FileOutputStream out = new FileOutputStream(theFile);
								// Quality 100 is the highest JPEG setting; the stream is flushed
								// and closed before the toast reports the saved path.
								theBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
								out.flush();
								out.close();

								Toast theToast = Toast.makeText(Scoreboard.this, "File saved (" + theFile.getPath() + ")", Toast.LENGTH_LONG);
								theToast.show();
							} catch (Exception ex)
							{
								Toast theToast = Toast.makeText(Scoreboard.this, "Error saving file", Toast.LENGTH_LONG);
								theToast.show();
							} finally
							{
								// The finally closes the menu whether saving succeeded or failed.
								dialog.dismiss();
							}
						}
					});
					
					exportImageToEmailButton.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View view) {
							// Same capture as the file export, but the image is written to a temp
							// file and handed to a share intent.
							Bitmap theBitmap = getScoreboardBitmap();
							try {
								String theTimeString = timeEnterLabel.getText().toString();
								String theCourseName = courseNameLabel.getText().toString();
								String theExtension = ".jpg";

								String[] theTime = theTimeString.split(" ");
								theTimeString = theTime[0] + " " + theTime[1] + " " + theTime[2];

								// Files for sending go to VelriVio/temp under a fixed name with no
								// suffix, so sending the same round again overwrites the earlier
								// temp file.
								String theFilename = Environment.getExternalStorageDirectory() + "/VelriVio/temp/" +
										Tools.removeIllegalCharactersFromFilename(courseNameLabel.getText()) + " - " + theTimeString;
								// mkdirs creates VelriVio and temp together when neither exists
								// yet.
								File theFilePath = new File(Environment.getExternalStorageDirectory() + "/VelriVio/temp");
								File theFile = new File(theFilename + theExtension);

								//check if directory exists
								if (!theFilePath.exists())
									theFilePath.mkdirs();

								FileOutputStream out = new FileOutputStream(theFile);
								theBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
								out.flush();
								// The file is closed before the intent starts, so the receiving
								// app reads a complete image.
								out.close();

								//we are ready to send
								Intent in = new Intent(Intent.ACTION_SEND);
								// The intent carries the file as EXTRA_STREAM through a file URI,
								// plus a subject and text naming the course and trimmed time;
								// createChooser lets the user pick the sending app.
								in.setType("image/jpeg");
								in.putExtra(Intent.EXTRA_SUBJECT, "Disc Caddy - " + course.getName() + " - " + theTimeString);
								in.putExtra(Intent.EXTRA_TEXT, theCourseName + " " + theTimeString + "\nSent from Disc Caddy.\nhttps://market.android.com/details?id=fi.velrivio");
								in.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(theFile));
								startActivity(Intent.createChooser(in, "Send mail..."));
							}
							catch (Exception ex)
							{
								// Appending "" turns a null exception message into the text "null"
								// for the log.
								Log.e("ERROR", ex.getMessage() + "");
								Toast theToast = Toast.makeText(Scoreboard.this, "Error saving file", Toast.LENGTH_LONG);
								theToast.show();
							}
							finally {
								dialog.dismiss();
							}
						}
					});
					
					exportXMLToFileButton.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View view) {
							//write xml to file
							try {
								String theTimeString = timeEnterLabel.getText().toString();
								String theExtension = ".xml";

								String[] theTime = theTimeString.split(" ");
								theTimeString = theTime[0] + " " + theTime[1] + " " + theTime[2];

								String theFilename = Environment.getExternalStorageDirectory() + "/VelriVio/" +
										Tools.removeIllegalCharactersFromFilename(courseNameLabel.getText()) + " - " + theTimeString;
								File theFilePath = new File(Environment.getExternalStorageDirectory() + "/VelriVio");
								File theFile = new File(theFilename + theExtension);

								//check if directory exists
								if (!theFilePath.exists())
									theFilePath.mkdir();

								int theCurrentIncrement = 1;
								while (theFile.exists())
								{
									theFile = new File(theFilename + "_" + theCurrentIncrement + theExtension);
									theCurrentIncrement++;
								}

								// getXMLScores writes through theWriter; this handler then flushes
								// and closes the buffered writer and the FileWriter beneath it.
								FileWriter out = new FileWriter(theFile);
								BufferedWriter theWriter = new BufferedWriter(out);
								getXMLScores(theWriter);
								theWriter.flush();
								out.flush();
								theWriter.close();
								out.close();

								Toast theToast = Toast.makeText(Scoreboard.this, "File saved (" + theFile.getPath() + ")", Toast.LENGTH_LONG);
								theToast.show();
							} catch (Exception ex)
							{
								Toast theToast = Toast.makeText(Scoreboard.this, "Error saving file", Toast.LENGTH_LONG);
								theToast.show();
							} finally
							{
								dialog.dismiss();
							}
						}
					});
					
					exportXMLToEmailButton.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View view) {
							try {
								String theTimeString = timeEnterLabel.getText().toString();
								String theExtension = ".xml";

								String[] theTime = theTimeString.split(" ");
								theTimeString = theTime[0] + " " + theTime[1] + " " + theTime[2];

								String theFilename = Environment.getExternalStorageDirectory() + "/VelriVio/temp/" +
										Tools.removeIllegalCharactersFromFilename(courseNameLabel.getText()) + " - " + theTimeString;
								File theFilePath = new File(Environment.getExternalStorageDirectory() + "/VelriVio/temp");
								File theFile = new File(theFilename + theExtension);

								//check if directory exists
								if (!theFilePath.exists())
									theFilePath.mkdirs();
								
								FileWriter out = new FileWriter(theFile);
								BufferedWriter theWriter = new BufferedWriter(out);
								// The XML is fully written and closed before the share intent
								// below refers to the file.
								getXMLScores(theWriter);
								theWriter.flush();
								out.flush();
								theWriter.close();
								out.close();

								//we are ready to send
								Intent in = new Intent(Intent.ACTION_SEND);
								// Marked as text/xml so the chooser offers apps that accept that
								// type.
								in.setType("text/xml");
								in.putExtra(Intent.EXTRA_SUBJECT, "Disc Caddy - " + course.getName() + " - " + theTimeString);
								in.putExtra(Intent.EXTRA_TEXT, course.getName() + " " + theTimeString + "\nSent from Disc Caddy.\nhttps://market.android.com/details?id=fi.velrivio");
								in.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(theFile));
								startActivity(Intent.createChooser(in, "Send mail..."));
							}
							catch (Exception ex)
							{
								Log.e(TAG, ex.getMessage() + "");
								Toast theToast = Toast.makeText(Scoreboard.this, "Error saving file", Toast.LENGTH_LONG);
								theToast.show();
							}
							finally {
								dialog.dismiss();
							}
						}
					});
					
					exportCSVToFileButton.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							//write csv to file
							try {
								String theTimeString = timeEnterLabel.getText().toString();
								String theExtension = ".csv";

								String[] theTime = theTimeString.split(" ");
								theTimeString = theTime[0] + " " + theTime[1] + " " + theTime[2];

								String theFilename = Environment.getExternalStorageDirectory() + "/VelriVio/" +
										Tools.removeIllegalCharactersFromFilename(courseNameLabel.getText()) + " - " + theTimeString;
								File theFilePath = new File(Environment.getExternalStorageDirectory() + "/VelriVio");
								File theFile = new File(theFilename + theExtension);

								//check if directory exists
								if (!theFilePath.exists())
									theFilePath.mkdir();

								// Same suffix search as the image export, e.g. "name.csv", then
								// "name_1.csv".
								int theCurrentIncrement = 1;
								while (theFile.exists())
								{
									theFile = new File(theFilename + "_" + theCurrentIncrement + theExtension);
									theCurrentIncrement++;
								}

								FileWriter out = new FileWriter(theFile);
								BufferedWriter theWriter = new BufferedWriter(out);
								// getCSVScores writes the header and all rows before the writers
								// are flushed and closed.
								getCSVScores(theWriter);
								theWriter.flush();
								out.flush();
								theWriter.close();
								out.close();

								Toast theToast = Toast.makeText(Scoreboard.this, "File saved (" + theFile.getPath() + ")", Toast.LENGTH_LONG);
								theToast.show();
							} catch (Exception ex)
							{
								Toast theToast = Toast.makeText(Scoreboard.this, "Error saving file", Toast.LENGTH_LONG);
								theToast.show();
							} finally
							{
								dialog.dismiss();
							}
						}
					});

					exportCSVToEmailButton.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							try
							{
								String theTimeString = timeEnterLabel.getText().toString();
								String theExtension = ".csv";

								String[] theTime = theTimeString.split(" ");
								theTimeString = theTime[0] + " " + theTime[1] + " " + theTime[2];

								String theFilename = Environment.getExternalStorageDirectory() + "/VelriVio/temp/" +
										Tools.removeIllegalCharactersFromFilename(courseNameLabel.getText()) + " - " + theTimeString;

								File theFilePath = new File(Environment.getExternalStorageDirectory() + "/VelriVio/temp");
								File theFile = new File(theFilename + theExtension);

								if (!theFilePath.exists())
									theFilePath.mkdirs();

								FileWriter out = new FileWriter(theFile);
								BufferedWriter theWriter = new BufferedWriter(out);
								// Written to the temp folder without a suffix, like the other
								// e-mail exports, and closed before sending.
								getCSVScores(theWriter);
								theWriter.flush();
								out.flush();
								theWriter.close();
								out.close();

								Intent intent = new Intent(Intent.ACTION_SEND);
								// Marked as text/csv so the chooser offers apps that accept that
								// type.
								intent.setType("text/csv");
								intent.putExtra(Intent.EXTRA_SUBJECT, "Disc Caddy - " + course.getName() + " - " + theTimeString);
								intent.putExtra(Intent.EXTRA_TEXT, course.getName() + " " + theTimeString + "\nSent from Disc Caddy.\nhttps://market.android.com/details?id=fi.velrivio");
								intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(theFile));
								startActivity(Intent.createChooser(intent, "Send mail..."));
							}
							catch (Exception ex)
							{
								Log.e("Scoreboard", ex.getMessage() + "");
								Toast theToast = Toast.makeText(Scoreboard.this, "Error saving file", Toast.LENGTH_LONG);
								theToast.show();
							}
							finally
							{
								dialog.dismiss();
							}
						}

					});
					
					exportToDGCRButton.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// The whole scores list goes to SendScoreToDGCRDialog, and the export
							// menu is closed once that dialog is shown.
							SendScoreToDGCRDialog sendScoreToDGCRDialog = new SendScoreToDGCRDialog(Scoreboard.this, scores);
							sendScoreToDGCRDialog.show();
							dialog.dismiss();
						}
					});
					
					//show dialog
					dialog.show();
				}
			});
		
		}
		
	}
	
	/**
	 * Draws mainContainer into an RGB_565 bitmap of the container's current size, which has no
	 * alpha channel. The export button is INVISIBLE only while draw runs, so it leaves an empty
	 * space instead of appearing in the image, and it is shown again before returning.
	 * createBitmap rejects a zero width or height, so the container must already be laid out, as
	 * it is when a tap reaches the export handlers.
	 */
	protected Bitmap getScoreboardBitmap()
	{
		Bitmap theBitmap = Bitmap.createBitmap(mainContainer.getWidth(), mainContainer.getHeight(), Bitmap.Config.RGB_565);
		//hide export button
		exportButton.setVisibility(View.INVISIBLE);
		//draw on canvas
		mainContainer.draw(new Canvas(theBitmap));
		//show export button
		exportButton.setVisibility(View.VISIBLE);
		//return bitmap
		return theBitmap;
	}
	
	/**
	 * Writes a course_score root with name and time, then one hole element per course hole with
	 * its 1-based number and par, holding one score element per player. An exception is passed
	 * on, so the caller reports the failure instead of a part of the document as saved.
	 */
	protected String getXMLScores(BufferedWriter writer) throws IOException
	{
		// The serializer writes straight into the caller's writer; the indent-output feature puts
		// each element on its own indented line.
		XmlSerializer theXMLSerializer = Xml.newSerializer();
		String theTimeString = timeEnterLabel.getText().toString();
		String theCourseName = courseNameLabel.getText().toString();
		
		// theHoleCounter gives the 1-based number attribute, and minus one it indexes each
		// player's hole scores, so hole 1 reads index 0.
		int theHoleCounter = 1;
		
		String NAMESPACE = "";
		String COURSE_SCORE = "course_score";
        String HOLE = "hole";
        String SCORE = "score";
		
		theXMLSerializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
		
		try {
			theXMLSerializer.setOutput(writer);
			// Declares UTF-8 encoding and standalone="yes" in the XML header.
			theXMLSerializer.startDocument("UTF-8", true);
			theXMLSerializer.startTag(NAMESPACE, COURSE_SCORE);
			theXMLSerializer.attribute(NAMESPACE, "name", theCourseName);
			theXMLSerializer.attribute(NAMESPACE, "time", theTimeString);
			
			for (Hole hole : course.getHoles())
			{
				theXMLSerializer.startTag(NAMESPACE, HOLE);
				// Each hole element carries its number and par, e.g. number="2" par="4", and holds
				// one score element per player in list order.
				theXMLSerializer.attribute(NAMESPACE, "number", "" + theHoleCounter);
				theXMLSerializer.attribute(NAMESPACE, "par", "" + hole.getPar());
				
				for (CourseScore score : scores)
				{
					theXMLSerializer.startTag(NAMESPACE, SCORE);
					// The player name is an attribute and the hole score is the element text, e.g.
					// a score element with player="Ann" holding 4.
					theXMLSerializer.attribute(NAMESPACE, "player", score.getPlayer().getName());
					theXMLSerializer.text("" + score.getHoleScores().get(theHoleCounter - 1).getScore());
					theXMLSerializer.endTag(NAMESPACE, SCORE);
				}
				
				theXMLSerializer.endTag(NAMESPACE, HOLE);
				theHoleCounter++;
			}
			
			// The root is closed after every hole, and endDocument finishes the output on the
			// caller's writer.
			theXMLSerializer.endTag(NAMESPACE, COURSE_SCORE);
			theXMLSerializer.endDocument();
			
		}
		catch (Exception ex)
		{
			throw ex;
		}
		
		//return output
		return writer.toString(); 
	}

	/**
	 * Writes a header and then one line per player per hole, grouped by hole, e.g. "name,1,3,4"
	 * for hole 1, par 3, score 4. A name holding a comma or quote is quoted. An exception is
	 * passed on, so the caller reports the failure instead of a file cut short as saved.
	 */
	protected void getCSVScores(BufferedWriter writer) throws IOException
	{
		try {
			// Counts holes from 1 for the hole column and indexes scores with the value minus one.
			int theHoleCounter = 1;

			//write header
			writer.write("player,hole,par,score");
			// Lines end with "\n" only, whatever the platform.
			writer.write("\n");
			//loop through holes, scores and write them to csv
			for (Hole hole : course.getHoles())
			{
				for (CourseScore courseScore : scores)
				{
					String theName = courseScore.getPlayer().getName();
					// Quotes a name holding a comma or quote and doubles inner quotes, e.g. Ann
					// "A" becomes "Ann ""A""" and Smith, J becomes "Smith, J".
					if (theName.contains(",") || theName.contains("\""))
						theName = "\"" + theName.replace("\"", "\"\"") + "\"";
					// Each row is name, hole, par, score; e.g. Ann's 5 strokes on a par 4 second
					// hole gives "Ann,2,4,5".
					writer.write(theName + "," + theHoleCounter + "," + hole.getPar() + "," + courseScore.getScoreForHole(theHoleCounter - 1) + "\n");
				}
				theHoleCounter++;
			}
		}
		catch (Exception ex)
		{
			throw ex;
		}
	}
}
