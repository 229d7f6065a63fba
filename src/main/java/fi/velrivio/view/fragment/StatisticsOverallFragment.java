/*
 * Draws a line chart of each round in StatisticsCourseDetails.courseScoresForOverall as total
 * score relative to par, in list order, with a flat par line at 0. The chart is built once in
 * onCreateView from the static lists and course in StatisticsCourseDetails. When the list is
 * empty, the tab is returned with its chart container left empty.
 */
package fi.velrivio.view.fragment;

import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import fi.velrivio.R;
import fi.velrivio.controller.ChartBuilder;
import fi.velrivio.model.CourseScore;
import fi.velrivio.view.activity.StatisticsCourseDetails;

import java.util.ArrayList;
import java.util.List;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class StatisticsOverallFragment extends Fragment {
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View overallTab = inflater.inflate(R.layout.fra_statistics_course_details_overall, null);
    	LinearLayout chartContainer = (LinearLayout) overallTab.findViewById(R.id.StatisticsCourseDetailsTabChartContainer);
    	
    	// With no rounds nothing is built, which also keeps the get(0) calls below from failing on
    	// an empty list.
    	if(StatisticsCourseDetails.courseScoresForOverall.size() != 0) {
        	
    		int bestScore = StatisticsCourseDetails.courseScoresForOverall.get(0).getTotalScore();
    		int worstScore = StatisticsCourseDetails.courseScoresForOverall.get(0).getTotalScore();
    		
    		for(CourseScore courseScore : StatisticsCourseDetails.theScores) {
    			if(bestScore > courseScore.getTotalScore())
    				bestScore = courseScore.getTotalScore();
    			if(worstScore < courseScore.getTotalScore())
    				worstScore = courseScore.getTotalScore();
    		}
    		
    		/* Series titles (not shown) */
    		String titles[] = new String[] { "", "" };
    		        
    		/* Y coordinates of the two series */
    		List<double[]> y = new ArrayList<double[]>();
    		
    		// Every per-point array is sized by this count, so each x array and its y array have
    		// the same length.
    		int numberOfScores = StatisticsCourseDetails.courseScoresForOverall.size();
    		    		
    		double[] scores = new double[numberOfScores];

    		for(int i = 0; i < numberOfScores; i++) {
    			// The complete rounds in date order, the list the chart is sized by. 58 strokes on
    			// a par 54 plots +4.
    			scores[i] = StatisticsCourseDetails.courseScoresForOverall.get(i).getTotalScore() - StatisticsCourseDetails.theCourse.getTotalPar(); 

    		}
    		
    		// Two points at 0, drawn across the first and last x index, make the par line.
    		double[] parScore = {0, 0};
    		
    		// Par goes first and scores second, and xaxisArray below uses the same order so each y
    		// array meets an x array of equal length.
    		y.add(parScore);
    		y.add(scores);
    		
    		/* All the scorelines have different colors and this is what they are */
    		int[] colors = new int[] {Color.GREEN, Color.parseColor("#fffcb514") };
    		/* Point styles. */
    		PointStyle[] styles = new PointStyle[] {PointStyle.POINT, PointStyle.POINT};
    		        
    		XYMultipleSeriesRenderer renderer = ChartBuilder.buildRenderer(colors, styles);
    		
    		// The extremes start at 0 so the y range always covers the par line; here each round
    		// is measured against its own course's total par.
    		int maxOfYAxis = 0;
    		int minOfYAxis = 0;
    		
    		for(CourseScore courseScore : StatisticsCourseDetails.courseScoresForOverall) {
    			if((courseScore.getTotalScore() - courseScore.getCourse().getTotalPar()) > maxOfYAxis)
    				maxOfYAxis = (courseScore.getTotalScore() - courseScore.getCourse().getTotalPar()); 
    			if((courseScore.getTotalScore() - courseScore.getCourse().getTotalPar()) < minOfYAxis)
    				minOfYAxis = (courseScore.getTotalScore() - courseScore.getCourse().getTotalPar());
    		}

    		// The bounds passed are 0 to the last index, and the extremes widened by 7; rounds at
    		// +4 and -2 give -9 and 11.
    		ChartBuilder.setChartSettings(renderer, "", "", "", 0, numberOfScores - 1, (minOfYAxis-7), (maxOfYAxis+7), Color.parseColor("#fffcb514"), this.getResources().getColor(R.color.Foreground));
    		XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();

    		        
    		/* Adds all different scores with needed X and Y values*/
    		List<double[]> xaxisArray = new ArrayList<double[]>();
    		/* X values of the scores */
    		double[] xaxis = new double[StatisticsCourseDetails.courseScoresForOverall.size()];

    		// Spans the first and last x positions of the scores so the par line runs the full
    		// width.
    		double[] xaxisExtreme = {0,(xaxis.length-1)};

    		for (int i = 0; i < xaxis.length; i++) {
    			xaxis[i] = i;
    		}
    		
    		xaxisArray.add(xaxisExtreme);
    		xaxisArray.add(xaxis);
    		ChartBuilder.addXYSeries(dataset, titles, xaxisArray, y, 0);
    		renderer.setYLabels(10);
    		renderer.setXLabels(0);
    		renderer.setLabelsColor(this.getResources().getColor(R.color.Foreground));
    		renderer.setShowGrid(true);
    		renderer.setShowGridY(true);
    		renderer.setYLabelsAlign(Paint.Align.RIGHT);
    		        
    		renderer.setYLabelsPadding(4);
    		renderer.setPanEnabled(false);
    		renderer.setYLabelsVerticalPadding(2);
    		        
    		// The finished view is added to the container only in this branch.
    		GraphicalView chart = ChartFactory.getLineChartView(getActivity(), dataset, renderer);
    		chart.setBackgroundColor(this.getResources().getColor(R.color.Black));

    		chartContainer.addView(chart);
    		        
        }
    	return overallTab;
	}
}
