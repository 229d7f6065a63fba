/*
 * Shows the results menu, a screen with two buttons that each open another screen: one leads to
 * picking a player for statistics, the other to the list of recorded rounds. It keeps no data of
 * its own; views are looked up once in onCreate and only the two buttons get listeners.
 */
package fi.velrivio.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import fi.velrivio.R;

public class ResultsMenu extends BaseActivity {

	private RelativeLayout mainContainer;
	private TextView headerLabel;
	private Button playerStatisticsButton;
	private Button scorecardsMenuButton;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_results_menu);
		
		mainContainer = (RelativeLayout)findViewById(R.id.ResultsMenuMainContainer);
		headerLabel = (TextView)findViewById(R.id.ResultsMenuHeaderLabel);
		playerStatisticsButton = (Button)findViewById(R.id.ResultsMenuStatisticsForPlayerButton);
		scorecardsMenuButton = (Button)findViewById(R.id.ResultsMenuScorecardsButton);
		
		playerStatisticsButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// Each tap starts a new activity on top of this one, so this menu stays on the
				// back stack and back returns here.
				Intent statisticsForPlayerChoosePlayer = new Intent(view.getContext(), StatisticForPlayerChoosePlayer.class);
				startActivity(statisticsForPlayerChoosePlayer);
			}
		});		
		scorecardsMenuButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				Intent newResultsMenuListView = new Intent(view.getContext(), ScoreboardsMenu.class);
				startActivity(newResultsMenuListView);
			}
		});
		
	}	

}
