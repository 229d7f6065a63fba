/*
 * One player's round on one course: hole scores in the course's hole order, the player, the course
 * and an entry time stored as Date.toString() text. createScoreBoard starts a round for a group,
 * and the total and relative score are computed on demand from the hole scores and course par.
 * compareTo parses the entry time through Tools.
 */
package fi.velrivio.model;

import fi.velrivio.misc.Tools;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CourseScore implements Serializable,Comparable<CourseScore>{
	private long ID;
	private List<HoleScore> holeScores = new ArrayList<HoleScore>();
	private String timeEnter;
	private Player player;
	private Course course;

	public static List<CourseScore> createScoreBoard(Course course, List<Player> players){
		List<CourseScore> scoreBoard = new ArrayList<CourseScore>();
		// All cards in one board share this timestamp.
		String time = Tools.getCurrentTime();
		for(Player player: players){
			CourseScore courseScore = new CourseScore();
			List<HoleScore> holeScores = new ArrayList<HoleScore>();
			courseScore.setPlayer(player);
			courseScore.setCourse(course);
			courseScore.setTimeEnter(time);
			for(Hole hole: course.getHoles()){
				HoleScore holeScore = new HoleScore();
				// Each hole starts at its par with OB off. An empty player list gives an empty
				// board.
				holeScore.setScore(hole.getPar());
				holeScore.setOb(false);
				holeScores.add(holeScore);
			}
			courseScore.setHoleScores(holeScores);
			scoreBoard.add(courseScore);
		}
		return scoreBoard;
	}

	/**
	 * Compares by calendar day only. Two rounds on the same day compare as 0, so a stable sort
	 * keeps them in their stored order.
	 */
	@Override
	public int compareTo(CourseScore another) {
		// Text not in Date.toString() form throws from Tools.formatTimeString.
		Date ownDate = new Date(Tools.getChartYear(timeEnter), Tools.getChartMonth(timeEnter), Tools.getChartDay(timeEnter));
		Date otherDate = new Date(Tools.getChartYear(another.timeEnter), Tools.getChartMonth(another.timeEnter), Tools.getChartDay(another.timeEnter));
		return ownDate.compareTo(otherDate);
	}

	public void setObForHole(int hole, boolean OB){
		// Per-hole accessors take a 0-based index and throw outside the score list.
		holeScores.get(hole).setOb(OB);
	}

	public void setAvailableForHole(int hole, boolean available){
		holeScores.get(hole).setAvailable(available);
	}

	public boolean getObForHole(int hole){
		return holeScores.get(hole).getOb();
	}

	public void setScoreForHole(int hole,int score){
		holeScores.get(hole).setScore(score);
	}

	public int getScoreForHole(int hole){
		return holeScores.get(hole).getScore();
	}

	public long getCourseID(){
		// Throws if no course is set; getPlayerID likewise needs a player.
		return course.getId();
	}

	public List<HoleScore> getHoleScores() {
		return holeScores;
	}

	public void setHoleScores(List<HoleScore> holeScores) {
		this.holeScores = holeScores;
	}

	public long getPlayerID(){
		return player.getId();
	}

	public int getTotalScore(){
		int total = 0;
		for(HoleScore holeScore: holeScores){
			total+=holeScore.getScore();
		}
		return total;
	}

	public long getID() {
		return ID;
	}
	public void setID(long iD) {
		ID = iD;
	}
	public String getTimeEnter() {
		return timeEnter;
	}
	public void setTimeEnter(String timeEnter) {
		this.timeEnter = timeEnter;
	}

	public Player getPlayer() {
		return player;
	}

	public void setPlayer(Player player) {
		this.player = player;
	}

	public Course getCourse() {
		return course;
	}
	public void setCourse(Course course) {
		this.course = course;
	}

	public boolean isAvailable(){
		// True only if every hole is available, and true for no holes.
		for(HoleScore holeScore: holeScores){
			if(!holeScore.isAvailable()){
				return false;
			}
		}
		return true;
	}

	public boolean isAvailable(int hole) {
		return holeScores.get(hole).isAvailable();
	}

	public String getTimeEnterForDGCR() {
		// Returns the stored text unchanged, like getTimeEnter.
		return timeEnter;
	}

	public int getRelativeScore(){
		// 60 strokes on eighteen par-3 holes (par 54) gives +6.
		return getTotalScore()-course.getTotalPar();
	}

}
