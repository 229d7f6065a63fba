/*
 * Backs up the app's players, courses with their holes, and course scores with their hole scores
 * to one XML file under the external storage directory, and reads that file back in.
 * exportDatabase writes a database root holding player elements, then course elements with hole
 * children, then course_score elements with hole_score children. importDatabase parses the file
 * into model objects, then compares them with the records already in DatabaseManager and saves
 * only the ones not found there. A score is linked to its player and course by id through the
 * lists built so far, so import depends on players and courses coming before scores, which is the
 * order export writes.
 */
package fi.velrivio.controller;

import android.content.Context;
import android.os.Environment;
import android.util.Log;
import android.util.Xml;

import fi.velrivio.model.Course;
import fi.velrivio.model.CourseScore;
import fi.velrivio.model.Hole;
import fi.velrivio.model.HoleScore;
import fi.velrivio.model.Player;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import net.n3.nanoxml.IXMLParser;
import net.n3.nanoxml.IXMLReader;
import net.n3.nanoxml.StdXMLReader;
import net.n3.nanoxml.XMLElement;
import net.n3.nanoxml.XMLParserFactory;

import org.apache.commons.lang3.StringEscapeUtils;
import org.xmlpull.v1.XmlSerializer;

/**
 * Database backup
 * 
 */
public class DatabaseExportImport {

	public static void importDatabase(Context ctx, DatabaseManager dbManager) throws Exception {
		// Same path exportDatabase writes: its filename plus ".xml".
		String PATH = Environment.getExternalStorageDirectory() + "/VelriVio/exported_database.xml";
		File file = new File(PATH);
		FileInputStream inputStream = new FileInputStream(file);
		
		// Create a XML parser instance.
		IXMLParser parser = XMLParserFactory.createDefaultXMLParser();

		// Wrap the input stream in a reader.
		IXMLReader reader = new StdXMLReader(inputStream);
		parser.setReader(reader);

		// Parse the XML. The stream is closed once the parse is done, also when it throws.
		XMLElement xml;
		try {
			xml = (XMLElement) parser.parse();
		} finally {
			inputStream.close();
		}
		
		// Only direct children of the root are walked; tags other than player, course and
		// course_score are skipped without error.
		Enumeration child = xml.enumerateChildren();
		List<Player > players = new ArrayList<Player >();
		List<Course > courses = new ArrayList<Course >();
		List<CourseScore > course_scores = new ArrayList<CourseScore >();
		while(child.hasMoreElements()) {

			XMLElement xmlChild = (XMLElement) child.nextElement();
			String tagName = xmlChild.getFullName();
			/* IMPORT PLAYERS */
			if (tagName.equals("player")) {
				Player player = new Player();
				player.setName(StringEscapeUtils.unescapeXml(xmlChild.getAttribute("name", "")));
				// A missing id becomes -1, but a non-numeric one throws NumberFormatException;
				// since nothing is saved until the loop ends, such a failure stops the import
				// before any database write.
				player.setId(Integer.parseInt(xmlChild.getAttribute("id", "-1")));
				players.add(player);

			}

			/* IMPORT COURSES */
			else if (tagName.equals("course")) {
				Course course = new Course();
				List<Hole> holes = new ArrayList<Hole>();
				course.setName(StringEscapeUtils.unescapeXml(xmlChild.getAttribute("name", "")));
				course.setId(Integer.parseInt(xmlChild.getAttribute("id", "-1")));
				// Older files may carry the remote id as dgs_id: a course with dgs_id="123" and no
				// remote_id gets remote id 123.
				course.setRemoteID(Long.parseLong(xmlChild.getAttribute("remote_id", "-1")));
				if(course.getRemoteID() == -1)
					course.setRemoteID(Long.parseLong(xmlChild.getAttribute("dgs_id", "-1")));
				course.setType(xmlChild.getAttribute("remote_type", ""));
				course.setMobileURL(xmlChild.getAttribute("mobileURL", ""));
				course.setRatingImg(xmlChild.getAttribute("ratingImg", ""));
				course.setReviewCount(xmlChild.getAttribute("reviewCount", ""));
				course.setRating(xmlChild.getAttribute("rating", ""));
				// A non-numeric latitude is logged and skips the longitude too, leaving both as
				// the new Course holds them.
				try {
					course.setLatitude(Double.parseDouble(xmlChild.getAttribute("latitude", "-1")));
					course.setLongitude(Double.parseDouble(xmlChild.getAttribute("longitude", "-1")));
				} catch(Exception e) {
					Log.e("DatabaseExportImport", e.getMessage());
				}
				course.setCity(StringEscapeUtils.unescapeXml(xmlChild.getAttribute("city", "")));
				try {
					// parseBoolean yields true only for "true" in any letter case; any other text,
					// such as "yes", becomes false.
					course.setPrivateCourse(Boolean.parseBoolean(xmlChild.getAttribute("privateCourse", "false")));
					course.setPayToPlay(Boolean.parseBoolean(xmlChild.getAttribute("payToPlay", "false")));
				} catch(Exception e) {
					Log.e("DatabaseExportImport", e.getMessage());
				}

				// Holes
				Enumeration hole = xmlChild.enumerateChildren();
				// Every child element of a course is read as a hole, whatever its tag name.
				while(hole.hasMoreElements()) {
					XMLElement xmlHole = (XMLElement) hole.nextElement();
					Hole holeObj = new Hole();
					holeObj.setId(Long.parseLong(xmlHole.getAttribute("id", "-1")));
					holeObj.setPar(Integer.parseInt(xmlHole.getAttribute("par", "-1")));
					// A missing length defaults to 0, unlike the other hole fields, which default
					// to -1.
					holeObj.setLength(Integer.parseInt(xmlHole.getAttribute("length", "0")));
					holeObj.setTeeX(Double.parseDouble(xmlHole.getAttribute("tee_x", "-1")));
					holeObj.setTeeY(Double.parseDouble(xmlHole.getAttribute("tee_y", "-1")));
					holeObj.setTeeZ(Double.parseDouble(xmlHole.getAttribute("tee_z", "-1")));
					holeObj.setBasketX(Double.parseDouble(xmlHole.getAttribute("basket_x", "-1")));
					holeObj.setBasketY(Double.parseDouble(xmlHole.getAttribute("basket_y", "-1")));
					holeObj.setBasketZ(Double.parseDouble(xmlHole.getAttribute("basket_z", "-1")));
					// Tee and basket each count as set when their longitude and latitude are nonzero;
					// the altitude may be 0. A missing coordinate defaults to -1, which counts as
					// nonzero.
					holeObj.setTeeSet(holeObj.getTeeX() != 0 && holeObj.getTeeY() != 0);
					holeObj.setBasketSet(holeObj.getBasketX() != 0 && holeObj.getBasketY() != 0);
					holes.add(holeObj);
				}
				course.setHoles(holes);

				courses.add(course);
			}

			/* IMPORT COURSE SCORES */
			else if (tagName.equals("course_score")) {
				CourseScore course_score = new CourseScore();
				course_score.setID(Long.parseLong(xmlChild.getAttribute("id", "-1")));
				course_score.setTimeEnter(xmlChild.getAttribute("time_enter", ""));
				// Kept only to link the score to a player and course below; they are not set on
				// the score directly.
				int player_id = Integer.parseInt(xmlChild.getAttribute("player_id", "-1"));
				int course_id = Integer.parseInt(xmlChild.getAttribute("course_id", "-1"));

				// Hole scores
				List<HoleScore> holeScores = new ArrayList<HoleScore>();
				// Hole scores keep the order of the child elements; their score, OB and availability
				// are read.
				Enumeration xmlHoleScores = xmlChild.enumerateChildren();
				while(xmlHoleScores.hasMoreElements()) {

					XMLElement xmlHoleScore = (XMLElement) xmlHoleScores.nextElement();

					HoleScore score = new HoleScore();
					score.setScore(Integer.parseInt(xmlHoleScore.getAttribute("score", "-1")));
					score.setOb(Boolean.parseBoolean(xmlHoleScore.getAttribute("ob", "false")));
					// A hole score missing the attribute counts as available and without OB.
					score.setAvailable(Boolean.parseBoolean(xmlHoleScore.getAttribute("available", "true")));

					holeScores.add(score);
				}
				course_score.setHoleScores(holeScores);

				// Player
				for(Player p : players) {
					if(p.getId() == player_id) {
						course_score.setPlayer(p);
						break;
					}
				}

				// Course
				for(Course c : courses) {
					if(c.getId() == course_id) {
						course_score.setCourse(c);
						break;
					}
				}

				course_scores.add(course_score);
			}
		} 

		// Save data into database if it doesn't exist already.
		List<Player> oldPlayers = dbManager.getAllPlayers();
		List<Course> oldCourses = dbManager.getAllCourses();
		List<CourseScore> oldCourseScores = dbManager.getAllCourseScores();

		boolean no_match = true;
		// Players are matched by name only; the ids in the file play no part here.
		for(Player new_player : players) {
			no_match = true;
			for(Player old_player : oldPlayers) {
				if(old_player.getName().equals(new_player.getName())) {
					no_match = false;
					break;
				}
			}

			if(no_match)
				dbManager.savePlayer(new_player);
		}

		for(Course new_course : courses) {
			no_match = true;
			for(Course old_course : oldCourses) {
				if(new_course.getName().equals(old_course.getName())) {
					no_match = false;
					break;
				}
			}

			if(no_match)
				dbManager.saveCourse(new_course);
		}

		// A score counts as already stored when course name, entry time and player name all equal
		// those of a stored score; a score on the same course and time by another player is still
		// saved.
		for(CourseScore new_course_score : course_scores) {
			no_match = true;
			for(CourseScore old_course_score : oldCourseScores) {
				if(new_course_score.getCourse().getName().equals(old_course_score.getCourse().getName()) &&
						new_course_score.getTimeEnter().equals(old_course_score.getTimeEnter()) &&
						new_course_score.getPlayer().getName().equals(old_course_score.getPlayer().getName())) {
					no_match = false;
				}
			}

			if(no_match) {
				// Use the already stored player and course when their names match
				for(Player old_player : oldPlayers) {
					// When the name matches, the parsed player, which carries the id from the
					// file, is replaced by the stored one before the score is saved.
					if(new_course_score.getPlayer().getName().equals(old_player.getName())) {
						new_course_score.setPlayer(old_player);
						break;
					}
				}

				for(Course old_course : oldCourses) {
					if(new_course_score.getCourse().getName().equals(old_course.getName())) {
						new_course_score.setCourse(old_course);
						break;
					}
				}
				dbManager.saveCourseScore(new_course_score);
			}
		}


		// These counts are of parsed elements, not of records actually saved.
		Log.d("", "DATABASE IMPORT. NUM PLAYERS: " + players.size());
		Log.d("", "DATABASE IMPORT. NUM COURSES: " + courses.size());
		Log.d("", "DATABASE IMPORT. NUM COURSE SCORES: " + course_scores.size());
	}

	/**
	 * Exports the database when called.
	 * @param ctx, context
	 * @param dbManager, database manager that provides the data to export
	 * @throws Exception
	 */
	public static void exportDatabase(Context ctx, DatabaseManager dbManager) throws Exception {

		// Holds the path without extension; ".xml" is added when the File is built.
		final String filename = Environment.getExternalStorageDirectory() + "/VelriVio/exported_database";
		String root = Environment.getExternalStorageDirectory() + "/VelriVio";
		File path = new File(root);
		File file = new File(filename + ".xml");
		if(!path.exists()){
			// Creates just the last folder, which is enough as the external storage root already
			// exists.
			path.mkdir();
		}
		// FileWriter replaces any earlier export at the same path.
		FileWriter fileWriter = new FileWriter(file);
		BufferedWriter writer = new BufferedWriter(fileWriter);

		XmlSerializer serializer = Xml.newSerializer();
		// Indentation only eases reading; the parser in importDatabase does not depend on it.
		serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
		serializer.setOutput(writer);
		serializer.startDocument("UTF-8", true);

		// Tags 
		String DATABASE = "database";
		String PLAYER = "player";
		String COURSE = "course";
		String HOLE = "hole";
		String COURSE_SCORE = "course_score";
		String HOLE_SCORE = "hole_score";

		try {

			serializer.startTag("", DATABASE);

			/* SAVE PLAYERS */
			List<Player> players = dbManager.getAllPlayers();
			for(Player p : players) {
				serializer.startTag("", PLAYER);
				// Name and city are escaped here and unescaped with unescapeXml on import, so the
				// two sides stay symmetric; other text attributes are written as they are.
				serializer.attribute("", "name", StringEscapeUtils.escapeXml(p.getName()));
				serializer.attribute("", "id", "" + p.getId());
				serializer.endTag("", PLAYER);
			}


			/* SAVE COURSES */
			List<Course> courses = dbManager.getAllCourses();
			for(Course c : courses) {
				serializer.startTag("", COURSE);
				serializer.attribute("", "name", StringEscapeUtils.escapeXml(c.getName()));
				serializer.attribute("", "id", "" + c.getId());
				// Import reads remote_id first and falls back to dgs_id only when this is absent
				// or -1.
				serializer.attribute("", "remote_id", "" + c.getRemoteID());
				serializer.attribute("", "remote_type", c.getType());
				serializer.attribute("", "mobileURL", c.getMobileURL());
				serializer.attribute("", "ratingImg", c.getRatingImg());
				serializer.attribute("", "reviewCount", c.getReviewCount());
				serializer.attribute("", "rating", c.getRating());
				// Written as Double strings so Double.parseDouble on import restores the same
				// values.
				serializer.attribute("", "latitude", "" + c.getLatitude());
				serializer.attribute("", "longitude", "" + c.getLongitude());
				serializer.attribute("", "city", StringEscapeUtils.escapeXml(c.getCity()));
				serializer.attribute("", "privateCourse", "" + c.isPrivateCourse());
				serializer.attribute("", "payToPlay", "" + c.isPayToPlay());

				List<Hole> holes = c.getHoles();
				for(Hole h : holes) {
					serializer.startTag("", HOLE);
					serializer.attribute("", "id", "" + h.getId());
					serializer.attribute("", "par", "" + h.getPar());
					serializer.attribute("", "length", "" + h.getLength());
					// Tee and basket set flags are not written; import recomputes them from these
					// coordinates.
					serializer.attribute("", "tee_x", "" + h.getTeeX());
					serializer.attribute("", "tee_y", "" + h.getTeeY());
					serializer.attribute("", "tee_z", "" + h.getTeeZ());
					serializer.attribute("", "basket_x", "" + h.getBasketX());
					serializer.attribute("", "basket_y", "" + h.getBasketY());
					serializer.attribute("", "basket_z", "" + h.getBasketZ());
					serializer.endTag("", HOLE);
				}

				serializer.endTag("", COURSE);
			}

			/* SAVE COURSE SCORES */
			List<CourseScore> course_scores = dbManager.getAllCourseScores();
			for(CourseScore cs : course_scores) {
				serializer.startTag("", COURSE_SCORE);
				serializer.attribute("", "id", "" + cs.getID());
				serializer.attribute("", "time_enter", cs.getTimeEnter());
				// These ids match the id attributes written on the player and course elements,
				// which is how import links the score back.
				serializer.attribute("", "player_id", "" + cs.getPlayerID());
				serializer.attribute("", "course_id", "" + cs.getCourseID());

				List<HoleScore> holeScores = cs.getHoleScores();
				for(HoleScore hs : holeScores) {
					serializer.startTag("", HOLE_SCORE);
					// Hole scores carry no hole reference, so their order in this list is the only
					// link to holes, and import keeps that order.
					serializer.attribute("", "score", "" + hs.getScore());
					serializer.attribute("", "ob", "" + hs.getOb());
					serializer.attribute("", "available", "" + hs.isAvailable());
					serializer.endTag("", HOLE_SCORE);
				}
				serializer.endTag("", COURSE_SCORE);
			}

			serializer.endTag("", DATABASE);
			serializer.endDocument();

		} catch (Exception e) {
			// Closes the file on any serialization error and rethrows it, so the caller sees the
			// failure.
			writer.close();
			throw e;
		}

		// Reached only when serialization succeeds; the catch above closes the file and passes the
		// error on to the caller.
		writer.flush();
		writer.close();
	}
	
}
