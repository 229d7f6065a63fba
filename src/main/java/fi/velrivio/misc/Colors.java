/*
 * Holds shared color constants and a singleton that owns three built-in colorsets. getInstance
 * builds the list on its first call and returns the same object afterwards. getColorset picks a
 * set by index and falls back to index 0. getColorsets hands out the singleton's own list, so
 * changes made through it show up in later lookups.
 */
package fi.velrivio.misc;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

public class Colors {

	public static final int yellow = Color.YELLOW;
	public static final int orange = Color.parseColor("#ffF88017");
	public static final int red = Color.RED;
	public static final int white = Color.WHITE;
	public static final int green = Color.GREEN;
	public static final int black = Color.BLACK;
	public static final int darkishBlue = Color.parseColor("#ff13A6FB");
	public static final int mediumBlue = Color.parseColor("#ff43C6DB");
	public static final int cyan = Color.parseColor("#ff57FEFF");
	public static final int pastelGreen = Color.parseColor("#ff113322");

	private static Colors instance = null;

	private List<Colorset> colorsets;

	private Colors() {
		colorsets = new ArrayList<Colorset>();
		colorsets.add(new Colorset(Color.parseColor("#fffcb514"), pastelGreen, Color.GRAY, "yellow", "pastel green", "gray"));
		// The leading two hex digits of an #AARRGGBB string are alpha, so this background is
		// partly transparent, while the other parsed colors use ff for opaque.
		colorsets.add(new Colorset(Color.parseColor("#fffcb514"), Color.parseColor("#3313A6FB"), Color.GRAY, "yellow", "dark blue", "gray"));
		colorsets.add(new Colorset(Color.GRAY, Color.BLACK, Color.GRAY, "gray", "black", "gray"));
	}

	public static Colors getInstance() {
		if (instance == null) {
			instance = new Colors();
		}
		return instance;
	}

	// Falls back to the first colorset when the index is out of range
	public Colorset getColorset(int num) {
		Colorset colorset;
		try {
			// With three sets, an index of 3 or -1 makes get throw, and the catch returns the
			// first set instead.
			colorset = colorsets.get(num);
		} catch (Exception e) {
			colorset = colorsets.get(0);
		}
		return colorset;
	}
	
	public List<Colorset> getColorsets() {
		return colorsets;
	}

}
