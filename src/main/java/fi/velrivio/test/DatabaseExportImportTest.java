/*
 * Moves the app's data between the database and XML files in a VelriVio folder on external
 * storage. importDatabase parses one file with NanoXML into players, courses with holes, and
 * course scores with hole scores and shots. It links each score to its player and course by id and
 * then saves everything through DatabaseManager. exportDatabase reads the same three lists from
 * DatabaseManager and writes them with the same element and attribute names into the next free
 * file name. For example, database_5.xml, the name import reads, is reached only after
 * database.xml and database_1.xml to database_4.xml already exist.
 */
package fi.velrivio.test;

import android.content.Context;
import android.os.Environment;
import android.test.AndroidTestCase;
import android.util.Xml;

import fi.velrivio.controller.DatabaseManager;
import fi.velrivio.model.Course;
import fi.velrivio.model.CourseScore;
import fi.velrivio.model.Hole;
import fi.velrivio.model.HoleScore;
import fi.velrivio.model.Player;
import fi.velrivio.model.Shot;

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

import org.xmlpull.v1.XmlSerializer;

public class DatabaseExportImportTest extends AndroidTestCase {

	@Override
	public void setUp() throws Exception {
		super.setUp();
	}

	@Override
	public void tearDown() throws Exception {
		super.tearDown();
	}

	/**
	 * Overriding runTest with an empty body means running this case calls neither import nor
	 * export.
	 */
	public void runTest() throws Exception {

	}

	/**
	 * Reads only database_5.xml. Saving starts after the whole file is parsed, so a parse or I/O
	 * error saves nothing. Any error is passed on to the caller.
	 */
	public static void importDatabase(Context context, DatabaseManager dbManager) throws Exception {

		try {

			String filename = Environment.getExternalStorageDirectory() + "/VelriVio/database_5.xml";
			File file = new File(filename);
			FileInputStream fIn = new FileInputStream(file);

			IXMLParser parser = XMLParserFactory.createDefaultXMLParser();
			IXMLReader reader = new StdXMLReader(fIn);
			parser.setReader(reader);

			XMLElement xml;
			try {
				// The finally block closes the input stream whether parsing succeeds or throws.
				xml = (XMLElement) parser.parse();
			} finally {
				fIn.close();
			}
			// Only top-level elements are walked here. A tag that is not player, course or
			// course_score is skipped without an error.
			Enumeration enu = xml.enumerateChildren();

			List<Player> players = new ArrayList<Player>();
			List<Course> courses = new ArrayList<Course>();
			List<CourseScore> courseScores = new ArrayList<CourseScore>();

			while (enu.hasMoreElements()) {
				XMLElement child = (XMLElement) enu.nextElement();
				if (child.getFullName().equals("player")) {
					Player p = new Player();
					p.setName(child.getAttribute("name", ""));
					// A missing id becomes -1. A non-numeric id throws NumberFormatException,
					// which ends the import before any save.
					p.setId(Integer.parseInt(child.getAttribute("id", "-1")));
					players.add(p);
				} else if (child.getFullName().equals("course")) {
					Course c = new Course();
					List<Hole> holes = new ArrayList<Hole>();
					c.setName(child.getAttribute("name", ""));
					c.setId(Integer.parseInt(child.getAttribute("id", "-1")));
					c.setRemoteID(Long.parseLong(child.getAttribute("dgs_id", "-1")));
					// A dgs_id of -1, whether written by export or filled in as the default,
					// leaves the course type as it was; any other value marks it as a DGS course.
					if (c.getRemoteID() != -1) {
						c.setType(Course.TYPE_DGS);
					}

					// Every child of a course is read as a hole, with no check of its tag name.
					Enumeration courseEnum = child.enumerateChildren();

					while (courseEnum.hasMoreElements()) {
						XMLElement holeElement = (XMLElement) courseEnum.nextElement();
						Hole h = new Hole();
						h.setId(Long.parseLong(holeElement.getAttribute("id", "-1")));
						h.setPar(Integer.parseInt(holeElement.getAttribute("par", "-1")));
						h.setTeeX(Double.parseDouble(holeElement.getAttribute("tee_x", "-1")));
						h.setTeeY(Double.parseDouble(holeElement.getAttribute("tee_y", "-1")));
						h.setTeeZ(Double.parseDouble(holeElement.getAttribute("tee_z", "-1")));
						h.setBasketX(Double.parseDouble(holeElement.getAttribute("basket_x", "-1")));
						h.setBasketY(Double.parseDouble(holeElement.getAttribute("basket_y", "-1")));
						h.setBasketZ(Double.parseDouble(holeElement.getAttribute("basket_z", "-1")));
						// A zero longitude or latitude marks the tee, or the basket, unset; the
						// altitude may be 0. A missing attribute yields -1, not 0, so it counts as set.
						h.setTeeSet(h.getTeeX() != 0 && h.getTeeY() != 0);
						h.setBasketSet(h.getBasketX() != 0 && h.getBasketY() != 0);
						holes.add(h);
					}
					c.setHoles(holes);
					courses.add(c);
				} else if (child.getFullName().equals("course_score")) {
					int playerID;
					int courseID;
					CourseScore cs = new CourseScore();
					cs.setID(Long.parseLong(child.getAttribute("id", "-1")));
					cs.setTimeEnter(child.getAttribute("time_enter", ""));
					playerID = Integer.parseInt(child.getAttribute("player_id", "-1"));
					courseID = Integer.parseInt(child.getAttribute("course_id", "-1"));
					List<HoleScore> holeScores = new ArrayList<HoleScore>();

					Enumeration courseScoreEnum = child.enumerateChildren();

					while (courseScoreEnum.hasMoreElements()) {
						XMLElement holeScoreElement = (XMLElement) courseScoreEnum.nextElement();
						HoleScore hs = new HoleScore();
						List<Shot> shots = new ArrayList<Shot>();
						// Every child of a course_score is read as a hole score, and a missing
						// score becomes -1.
						hs.setScore(Integer.parseInt(holeScoreElement.getAttribute("score", "-1")));

						// A hole score with no children still gets an empty shot list, not null.
						if (holeScoreElement.hasChildren()) {
							Enumeration shotElementsEnum = holeScoreElement.enumerateChildren();

							while (shotElementsEnum.hasMoreElements()) {
								XMLElement shotElement = (XMLElement) shotElementsEnum.nextElement();
								Shot s = new Shot();
								s.setId(Long.parseLong(shotElement.getAttribute("id", "-1")));
								s.setInBasket(Boolean.parseBoolean(shotElement.getAttribute("in_basket", "false")));
								// Missing shot coordinates default to 0.0, while missing hole
								// coordinates default to -1.
								s.setX(Double.parseDouble(shotElement.getAttribute("x", "0.0")));
								s.setY(Double.parseDouble(shotElement.getAttribute("y", "0.0")));
								s.setZ(Double.parseDouble(shotElement.getAttribute("z", "0.0")));
								shots.add(s);
							}
						}
						hs.setShots(shots);
						holeScores.add(hs);
					}
					cs.setHoleScores(holeScores);

					// Links are resolved as each course_score is read, so only players and courses
					// that appear earlier in the file can match. Export writes both before any
					// score, so its own files meet this. With duplicate ids the first match wins.
					// With no match the player, or the course below, is left unset.
					for (Player p : players) {
						if (p.getId() == playerID) {
							cs.setPlayer(p);
							break;
						}
					}
					for (Course c : courses) {
						if (c.getId() == courseID) {
							cs.setCourse(c);
							break;
						}
					}

					courseScores.add(cs);
				}
			}

			// Saving runs in the order players, courses, course scores, so each score is saved
			// after the player and course it refers to.
			for (Player p : players) {
				dbManager.savePlayer(p);
			}

			for (Course c : courses) {
				dbManager.saveCourse(c);
			}

			for (CourseScore cs : courseScores) {
				dbManager.saveCourseScore(cs);
			}

		} catch (Exception e) {
			// Passes on the same exception unchanged.
			throw e;
		}
	}

	public void exportDatabase() throws Exception {
		
		try {

			// Uses the test's context, so the database comes from whatever context the test runner
			// supplies.
			DatabaseManager dbManager = DatabaseManager.getInstance(this.getContext());
			String suffix = ".xml";

			String filename = Environment.getExternalStorageDirectory() + "/VelriVio/database";
			String path = Environment.getExternalStorageDirectory() + "/VelriVio";
			File dirFile = new File(path);
			File file = new File(filename + suffix);

			// check if folder exist
			if (!dirFile.exists()) {
				// mkdir creates only the VelriVio folder, not any missing parent folders.
				dirFile.mkdir();
			}

			// find the next available file name
			int iter = 1;
			// If database.xml and database_1.xml exist, the first pass tries _1, which exists, and
			// the second pass tries _2, which is then used.
			while (file.exists()) {
				file = new File(filename + "_" + iter + suffix);
				iter++;
			}

			FileWriter fileWriter = new FileWriter(file);
			BufferedWriter out = new BufferedWriter(fileWriter);

			XmlSerializer serializer = Xml.newSerializer();
			// Asks the serializer to indent its output so the file is readable by hand.
			serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
			serializer.setOutput(out);
			// Writes an XML declaration with UTF-8 encoding and standalone set to yes.
			serializer.startDocument("UTF-8", true);

			// An empty namespace writes every element without a namespace prefix.
			String nameSpace = "";
			String DATABASE = "database";
			String COURSE_SCORE = "course_score";
			String HOLE = "hole";
			String HOLE_SCORE = "hole_score";
			String COURSE = "course";
			String PLAYER = "player";
			String SHOT = "shot";

			try {
				serializer.startTag(nameSpace, DATABASE);
				List<Player> players = dbManager.getAllPlayers();
				for (Player p : players) {
					serializer.startTag(nameSpace, PLAYER);
					serializer.attribute(nameSpace, "name", p.getName());
					// Numbers and booleans are written through string concatenation, which yields
					// text that the import's parse calls read back.
					serializer.attribute(nameSpace, "id", p.getId() + "");
					serializer.endTag(nameSpace, PLAYER);
				}

				List<Course> courses = dbManager.getAllCourses();
				for (Course c : courses) {
					serializer.startTag(nameSpace, COURSE);
					serializer.attribute(nameSpace, "name", c.getName());
					serializer.attribute(nameSpace, "id", c.getId() + "");
					// The remote id is written as stored, so a course without one goes out as -1
					// and comes back in with its type unchanged.
					serializer.attribute(nameSpace, "dgs_id", c.getRemoteID() + "");
					List<Hole> holes = c.getHoles();
					for (Hole h : holes) {
						serializer.startTag(nameSpace, HOLE);
						// No tee-set or basket-set flag is written; import rebuilds both from the
						// coordinates.
						serializer.attribute(nameSpace, "id", h.getId() + "");
						serializer.attribute(nameSpace, "par", h.getPar() + "");
						serializer.attribute(nameSpace, "tee_x", h.getTeeX() + "");
						serializer.attribute(nameSpace, "tee_y", h.getTeeY() + "");
						serializer.attribute(nameSpace, "tee_z", h.getTeeZ() + "");
						serializer.attribute(nameSpace, "basket_x", h.getBasketX() + "");
						serializer.attribute(nameSpace, "basket_y", h.getBasketY() + "");
						serializer.attribute(nameSpace, "basket_z", h.getBasketZ() + "");
						serializer.endTag(nameSpace, HOLE);
					}
					serializer.endTag(nameSpace, COURSE);
				}

				List<CourseScore> courseScores = dbManager.getAllCourseScores();
				for (CourseScore cs : courseScores) {
					serializer.startTag(nameSpace, COURSE_SCORE);
					serializer.attribute(nameSpace, "id", cs.getID() + "");
					serializer.attribute(nameSpace, "time_enter", cs.getTimeEnter());
					// These ids are the values import matches against the id attributes of the
					// player and course elements.
					serializer.attribute(nameSpace, "player_id", cs.getPlayerID() + "");
					serializer.attribute(nameSpace, "course_id", cs.getCourseID() + "");

					List<HoleScore> holeScores = cs.getHoleScores();

					for (HoleScore hs : holeScores) {
						serializer.startTag(nameSpace, HOLE_SCORE);
						serializer.attribute(nameSpace, "score", hs.getScore() + "");

						List<Shot> shots = hs.getShots();

						for (Shot s : shots) {
							serializer.startTag(nameSpace, SHOT);
							serializer.attribute(nameSpace, "id", s.getId() + "");
							serializer.attribute(nameSpace, "in_basket", s.isInBasket() + "");
							serializer.attribute(nameSpace, "x", s.getX() + "");
							serializer.attribute(nameSpace, "y", s.getY() + "");
							serializer.attribute(nameSpace, "z", s.getZ() + "");
							serializer.endTag(nameSpace, SHOT);
						}

						serializer.endTag(nameSpace, HOLE_SCORE);
					}

					serializer.endTag(nameSpace, COURSE_SCORE);
				}

				serializer.endTag(nameSpace, DATABASE);
				serializer.endDocument();

			} catch (Exception e) {
				// Closes the writer before passing the error on. The partly written file stays on
				// disk.
				out.close();
				throw e;
			}

			// Runs only when serializing succeeded; the catch above closes the file and passes
			// the error on.
			out.flush();
			out.close();
			fileWriter.flush();
			fileWriter.close();
		} catch (Exception e) {
			throw e;
		}

	}
}
