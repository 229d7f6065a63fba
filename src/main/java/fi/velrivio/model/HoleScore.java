package fi.velrivio.model;

import java.io.Serializable;

/**
 * One player's strokes on one hole. A hole score counts as played (available) until it is
 * marked otherwise.
 */
public class HoleScore implements Serializable {
	private long ID;
	private int score;
	private boolean ob = false;
	private boolean available = true;

	public long getID() {
		return ID;
	}

	public void setID(long iD) {
		ID = iD;
	}

	public int getScore() {
		return score;
	}

	public void setScore(int score) {
		this.score = score;
	}

	public boolean getOb() {
		return ob;
	}

	public void setOb(boolean ob) {
		this.ob = ob;
	}

	public boolean isAvailable() {
		return available;
	}

	public void setAvailable(boolean available) {
		this.available = available;
	}
}
