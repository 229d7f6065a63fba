/*
 * Shows per-hole statistics for the course held in StatisticsCourseDetails. It shows the hole
 * number and par, the best and average score relative to par, a line chart of those scores by
 * position in the list, and a pie chart of how they spread. onCreateView binds the views and wires
 * the previous and next buttons, which move currentHole and call refreshHoleDetailsTabContent.
 * That method filters the static theScores down to rounds with a usable score for the hole, fills
 * the labels, and only then calls the two chart builders. The builders read that filtered list and
 * currentHole, and leave their charts in progressChart and distributionChart for the refresh to
 * place.
 */
package fi.velrivio.view.fragment;

import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import fi.velrivio.R;
import fi.velrivio.controller.ChartBuilder;
import fi.velrivio.model.CourseScore;
import fi.velrivio.view.activity.StatisticsCourseDetails;

import java.util.ArrayList;
import java.util.List;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.CategorySeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.DefaultRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class StatisticsHoleFragment extends Fragment {

	private ImageButton holeDetailsPreviousHoleButton;
	private ImageButton holeDetailsNextHoleButton;
	private TextView holeDetailsAverageScore;
	private TextView holeDetailsBestScore;
	private TextView holeDetailsHoleNumberLabel;
	private TextView holeDetailsParLabel;
	private LinearLayout progressChartContainer = null;
	private LinearLayout distributionChartContainer = null;
	/**
	 * Rounds kept for the current hole, rebuilt on every refresh; both chart builders read it, so
	 * it must be filled before they run.
	 */
	private List<CourseScore> courseScoresForHoleDetails = null;
	private GraphicalView distributionChart = null;
	private GraphicalView progressChart = null;
	/**
	 * Zero-based index of the shown hole, so labels show it plus one; the buttons' enabled state
	 * is what keeps it from going below 0 or past the hole count minus one.
	 */
	private int currentHole = 0;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View holeDetailsTab = inflater.inflate(R.layout.fra_statistics_course_details_hole_details, null);
    	
    	// UI elements of the 'hole details' tab
    	holeDetailsHoleNumberLabel = (TextView) holeDetailsTab.findViewById(R.id.StatisticsHoleDetailsHoleLabel);
    	holeDetailsParLabel = (TextView) holeDetailsTab.findViewById(R.id.StatisticsHoleDetailsParLabel);
    	holeDetailsPreviousHoleButton = (ImageButton) holeDetailsTab.findViewById(R.id.StatisticsHoleDetailsPreviousHoleButton);
    	holeDetailsNextHoleButton = (ImageButton) holeDetailsTab.findViewById(R.id.StatisticsHoleDetailsNextHoleButton);
    	holeDetailsAverageScore = (TextView) holeDetailsTab.findViewById(R.id.StatisticsHoleDetailsAverageScore);
    	holeDetailsBestScore = (TextView) holeDetailsTab.findViewById(R.id.StatisticsHoleDetailsBestScore);
    	progressChartContainer = (LinearLayout) holeDetailsTab.findViewById(R.id.StatisticsHoleDetailsProgressChart);
    	distributionChartContainer = (LinearLayout) holeDetailsTab.findViewById(R.id.StatisticsHoleDetailsDistributionChart);
    	
    	// Each click moves currentHole by one and rebuilds the whole tab, charts included.
    	holeDetailsPreviousHoleButton.setOnClickListener(new View.OnClickListener(){
    		@Override
    		public void onClick(View v) {
    			currentHole--;
    			refreshHoleDetailsTabContent();
    		}
    	});
    	
    	holeDetailsNextHoleButton.setOnClickListener(new View.OnClickListener(){
    		@Override
    		public void onClick(View v) {
    			currentHole++;
    			refreshHoleDetailsTabContent();
    		}
    	});
    	
    	// Fill the tab for the first hole before the view is returned.
    	refreshHoleDetailsTabContent();
    	
    	return holeDetailsTab;
		
	}
	
	/** 
	 * PURPOSE: Set the correct text to the component of the tab.
	 */
	private void refreshHoleDetailsTabContent() {
		
		//Previous button
		if(currentHole != 0)
			holeDetailsPreviousHoleButton.setEnabled(true);
		else
			holeDetailsPreviousHoleButton.setEnabled(false);
		
		//Next button
		if(StatisticsCourseDetails.theCourse.getNumberOfHoles() == currentHole + 1)
			holeDetailsNextHoleButton.setEnabled(false);
		else
			holeDetailsNextHoleButton.setEnabled(true);
		
		// averageScore first sums score minus par and is divided by the count afterwards;
		// bestScore starts far above any realistic relative score so the first round sets it.
		double averageScore = 0;
		int bestScore = 1000;
		List<CourseScore> toBeRemoved = null;
		
		// Works on a copy so that removing rounds does not change the shared theScores list.
		courseScoresForHoleDetails = new ArrayList<CourseScore>(StatisticsCourseDetails.theScores);
		toBeRemoved = new ArrayList<CourseScore>();
		for(CourseScore courseScore : courseScoresForHoleDetails) {
			// A round is dropped when it has no entry at this hole index or isAvailable rejects
			// the hole; the size check comes first, so && keeps isAvailable from being asked about
			// an index past the round's hole scores.
			if(!(courseScore.getHoleScores().size() > currentHole && courseScore.isAvailable(currentHole)))
				toBeRemoved.add(courseScore);
		}
		// Rounds are collected and removed after the loop, because removing inside the for-each
		// would throw ConcurrentModificationException.
		courseScoresForHoleDetails.removeAll(toBeRemoved);
		
		//If there is not appropriate scores:
        if(courseScoresForHoleDetails.size() == 0) {
        	holeDetailsHoleNumberLabel.setText("Hole " + (currentHole+1));
        	// With no rounds, par comes from theCourse and the previous hole's charts are removed,
        	// not rebuilt.
        	holeDetailsParLabel.setText("Par " + StatisticsCourseDetails.theCourse.getParForHole(currentHole));
        	holeDetailsBestScore.setText("Best score: N/A");
    		holeDetailsAverageScore.setText("Average: N/A");
    		progressChartContainer.removeAllViews();
    		distributionChartContainer.removeAllViews();
        	
        }
        else { //If there is appropriate scores
        	for(CourseScore courseScore : courseScoresForHoleDetails) {
        		// Each round is measured against the par of its own course; for example 4, 3 and 6
        		// strokes on a par 4 sum to 0 - 1 + 2 = 1, giving an average of 0.33 (shown as
        		// +0.3) and a best of -1.
        		averageScore += (courseScore.getScoreForHole(currentHole) - courseScore.getCourse().getParForHole(currentHole));
        		if(bestScore > courseScore.getScoreForHole(currentHole) - courseScore.getCourse().getParForHole(currentHole))
        			bestScore = courseScore.getScoreForHole(currentHole) - courseScore.getCourse().getParForHole(currentHole);
        	}
        	averageScore /= (double) courseScoresForHoleDetails.size();
        	holeDetailsHoleNumberLabel.setText("Hole " + (currentHole+1));
        	// Par is read from the first kept round's course here, while the empty branch reads it
        	// from theCourse.
        	holeDetailsParLabel.setText("Par " + courseScoresForHoleDetails.get(0).getCourse().getParForHole(currentHole));
        	
        	// Positive values get an explicit plus sign, and zero gets an extra space in its place
        	// so the digit lines up with signed values.
        	if(bestScore > 0)
        		holeDetailsBestScore.setText("Best score:  +" + bestScore);
        	else if(bestScore == 0) {
        		holeDetailsBestScore.setText("Best score:   " + bestScore);
        	}
        	else
        		holeDetailsBestScore.setText("Best score:  " + bestScore);
        	
        	/*
        	 * Positive, zero and negative averages are padded differently so that
        	 * the decimal points line up.
        	 */
        	if(averageScore > 0)
        		holeDetailsAverageScore.setText(String.format("Average:       +%.1f", averageScore));
        	else if(averageScore == 0)
        		holeDetailsAverageScore.setText(String.format("Average:         %.1f", averageScore));
        	else
        		holeDetailsAverageScore.setText(String.format("Average:        %.1f", averageScore));     		
        	// Both builders depend on the filtered list and currentHole, so they must run after
        	// the filtering above.
        	makeHoleDetailsProgressChart();
            makeDistributionChart();
            
            // Each container is cleared before the new chart is added; without this every click
            // would stack another chart under the old one.
            progressChartContainer.removeAllViews();
            progressChartContainer.addView(progressChart);
            
            distributionChartContainer.removeAllViews();
            distributionChartContainer.addView(distributionChart);
        }
        
	}
	
	/** 
	 * PURPOSE: To generate a specific chart and specially it's series.
	 */
	private void makeHoleDetailsProgressChart() {
        
        XYMultipleSeriesDataset dataset;
        String[] titles;
        List<double[]> xCoordinates;
        List<double[]> yCoordinates;
        
        //Set series titles
        titles = new String[] {"score", "par("+ StatisticsCourseDetails.theCourse.getParForHole(currentHole) +")"};
        
        //Set x and y coordinates
        xCoordinates = new ArrayList<double[]>();
        yCoordinates = new ArrayList<double[]>();
        
        List<CourseScore> holeDetailsAvailableCourseScores = new ArrayList<CourseScore>();
        
        for(CourseScore courseScore : courseScoresForHoleDetails) {
        	if(courseScore.isAvailable(currentHole))
        		holeDetailsAvailableCourseScores.add(courseScore);
        }
        
        // Y values are relative to theCourse's par, not each round's own course as in the average;
        // for example 5 strokes on a par 3 plots +2.
        double[] scores = new double[holeDetailsAvailableCourseScores.size()];
        for(int i = 0; i < holeDetailsAvailableCourseScores.size(); i++) {
        	scores[i] = holeDetailsAvailableCourseScores.get(i).getScoreForHole(currentHole) - StatisticsCourseDetails.theCourse.getParForHole(currentHole);
        }
        // The par series is two points at 0, paired with the first and last x index below, which
        // draws a flat line at par.
        double[] parScores = {0,0};
        yCoordinates.add(scores);
        yCoordinates.add(parScores);
        
        // The extremes start at 0, so the y range always includes the par line even when every
        // score is on one side of it; relative scores +1 and +3 give 0 and 3.
        int maxScore = 0;
        int minScore = 0;
        for(CourseScore courseScore : holeDetailsAvailableCourseScores) {
        	if((courseScore.getScoreForHole(currentHole) - StatisticsCourseDetails.theCourse.getParForHole(currentHole)) > maxScore)
        		maxScore = courseScore.getScoreForHole(currentHole) - StatisticsCourseDetails.theCourse.getParForHole(currentHole);
        	if(courseScore.getScoreForHole(currentHole) - StatisticsCourseDetails.theCourse.getParForHole(currentHole) < minScore)
        		minScore = courseScore.getScoreForHole(currentHole) - StatisticsCourseDetails.theCourse.getParForHole(currentHole);
        }
        
        // Colours and point styles are listed in the same order as the series: scores first, par
        // second.
        int[] colors = new int[] {this.getResources().getColor(R.color.TextColor), Color.GREEN};
        PointStyle[] styles = new PointStyle [] {PointStyle.POINT, PointStyle.POINT};
	        
	    XYMultipleSeriesRenderer renderer = ChartBuilder.buildRenderer(colors, styles);
	    // The bounds passed are 0 to the last point index, and the lowest and highest relative
	    // score widened by one; with a single round the first two are both 0.
	    ChartBuilder.setChartSettings(renderer, "", "", "", 0,holeDetailsAvailableCourseScores.size()-1, (minScore-1), (maxScore+1), Color.parseColor("#fffcb514"), Color.parseColor("#fffcb514"));
	    renderer.setYLabels(5);
	    renderer.setXLabels(0);
	    renderer.setShowGrid(true);
	    renderer.setShowGridY(true);
	    renderer.setYLabelsAlign(Paint.Align.RIGHT);
	        
	    renderer.setYLabelsPadding(4);
	    renderer.setPanEnabled(false);
	        
	    // X values are only the rounds' positions 0 to n-1 in the list, which is why numbered x
	    // labels are turned off above.
	    double[] xAxis = new double[holeDetailsAvailableCourseScores.size()];
	    for (int i = 0; i < xAxis.length; i++) {
	    	xAxis[i] = i;
	    }
	    // Two x values to match the two y values of parScores.
	    double[] xaxisExtreme = {0,(xAxis.length-1)};
	    xCoordinates.add(xAxis);
	    xCoordinates.add(xaxisExtreme);
	    
	    dataset = new XYMultipleSeriesDataset();
	    // titles, xCoordinates and yCoordinates are matched by index, so each list must keep the
	    // score series first and the par series second.
	    ChartBuilder.addXYSeries(dataset, titles, xCoordinates, yCoordinates, 0);
        
	    // Kept in the field rather than returned; refreshHoleDetailsTabContent puts it in its
	    // container.
	    progressChart = ChartFactory.getLineChartView(getActivity(), dataset, renderer);
	    progressChart.setBackgroundColor(Color.BLACK);
    
	}
	
	/** 
	 * PURPOSE: To generate a specific pie chart.
	 */
	private void makeDistributionChart () {
		
		// Six colours, one per bucket below, in the same order as the series entries.
		int[] colors = new int[] {this.getResources().getColor(R.color.MediumBlue), this.getResources().getColor(R.color.DarkishBlue),
				this.getResources().getColor(R.color.Green), this.getResources().getColor(R.color.Yellow), this.getResources().getColor(R.color.Orange),
				this.getResources().getColor(R.color.Red)};
		
		List<CourseScore> holeDetailsAvailableCourseScores = new ArrayList<CourseScore>();
		
		for(CourseScore courseScore : courseScoresForHoleDetails) {
        	if(courseScore.isAvailable(currentHole))
        		holeDetailsAvailableCourseScores.add(courseScore);
        }
		
		DefaultRenderer renderer = ChartBuilder.buildCategoryRenderer(colors);
		
		int score;
		// Counts per relative score: index 0 holds -2 and lower, indexes 1 to 4 hold -1, 0, +1 and
		// +2, and index 5 holds +3 and higher.
		int[] scoreSpread = new int[6]; //different scores have different numbers
		for(int k = 0; k<scoreSpread.length; k++) 
			scoreSpread[k] = 0;
		
		for(int j = 0; j<holeDetailsAvailableCourseScores.size(); j++) {
			// For example 7 strokes on a par 4 is +3 and lands in the last bucket, while 2 strokes
			// on a par 4 is -2 and lands in the first.
			score = holeDetailsAvailableCourseScores.get(j).getScoreForHole(currentHole) - StatisticsCourseDetails.theCourse.getParForHole(currentHole);
			if(score <= -2) scoreSpread[0]++; 		//-2 and smaller (<-1)       
			else if(score == -1) scoreSpread[1]++; 	// -1                       
			else if(score == 0) scoreSpread[2]++; 	//  0 aka par                 
			else if(score == 1) scoreSpread[3]++; 	// +1
			else if(score == 2) scoreSpread[4]++;	// +2 
			else scoreSpread[5]++; 					//over +2
		}
		
		// Labels follow the bucket indexes, and empty buckets are still added with a count of 0.
		CategorySeries series = new CategorySeries("");
		series.add("< -1", scoreSpread[0]);
		series.add("-1",	scoreSpread[1]);
		series.add("0", 	scoreSpread[2]);
		series.add("+1",  scoreSpread[3]);
		series.add("+2",  scoreSpread[4]);
		series.add("> +2", scoreSpread[5]);

		// Kept in the field for the refresh to place in its container.
		distributionChart = ChartFactory.getPieChartView(getActivity(), series, renderer);
	}
}
