/*
 * One pager page for a single hole. onCreateView inflates a container with a ListView and fills it
 * through GameHoleScoreAdapter. The adapter gets the scores held in Game's static theScores and
 * the hole index this fragment was built with. Context and hole come only from the constructor, so
 * they are set before the view is created.
 */
package fi.velrivio.view.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import fi.velrivio.R;
import fi.velrivio.view.activity.Game;
import fi.velrivio.view.widget.GameHoleScoreAdapter;

/**
 * The page of one hole in Game's pager: a row per player for that hole.
 */
public class GameScoreFragment extends Fragment {
	private Context context;
	private int hole;

	public GameScoreFragment(Context context, int hole) {
		this.context = context;
		this.hole = hole;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View page = inflater.inflate(R.layout.w_game_hole_score_container, container, false);
		ListView scoreList = (ListView) page.findViewById(R.id.GameHoleScoreContainer);
		scoreList.setAdapter(new GameHoleScoreAdapter(context, R.layout.w_hole_player_score, Game.theScores, hole));
		return page;
	}
}
