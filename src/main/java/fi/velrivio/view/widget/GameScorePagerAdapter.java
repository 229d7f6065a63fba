/*
 * Supplies one page per hole of the static Game.theCourse, each a new GameScoreFragment built with
 * the context and the page position. getItemId returns the position, which FragmentPagerAdapter
 * uses to tag and find a page's fragment before calling getItem.
 */
package fi.velrivio.view.widget;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import fi.velrivio.view.activity.Game;
import fi.velrivio.view.fragment.GameScoreFragment;

public class GameScorePagerAdapter extends FragmentPagerAdapter{
	private Context context;
	
	public GameScorePagerAdapter(Context context, FragmentManager fm) {
		super(fm);
		this.context=context;
	}

	@Override
	public int getCount() {
		return Game.theCourse.getNumberOfHoles();
	}

	@Override
	public Fragment getItem(int position) {
		return new GameScoreFragment(context,position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

}
