package fi.velrivio.view.activity;

import android.support.v4.app.FragmentActivity;

import fi.velrivio.misc.Tools;

/**
 * Base of every screen: a FragmentActivity, so screens with pagers get the support fragment
 * manager.
 */
public class BaseActivity extends FragmentActivity {

	/**
	 * Converts dp to px for this screen's display.
	 */
	public float getPXinDP(int dp) {
		return new Tools().getPXinDP(this, dp);
	}
}
