package fi.velrivio.model;

import java.io.Serializable;

/**
 * A player, identified by the database id. Two Player objects with the same id are equal, so
 * lists built from different queries can be compared with contains and remove.
 */
public class Player implements Serializable {
	private long id;
	private String name;

	public Player() {
	}

	public Player(String name) {
		this.name = name;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof Player && ((Player) other).id == id;
	}

	@Override
	public int hashCode() {
		return (int) (id ^ (id >>> 32));
	}
}
