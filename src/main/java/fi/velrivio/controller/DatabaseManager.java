/*
 * Keeps a SQLite store of players, courses with their holes, and course scores with hole scores
 * and shots, and keeps an in-memory buffer of course scores beside it. One shared instance opens
 * the database and loads every course score into the buffer. Most writes are queued on a single
 * background thread, and each task locks the instance, which is the same monitor the synchronized
 * methods use, so queued writes and synchronized reads never run at once. Buffer edits happen on
 * the calling thread, mostly before the matching write is queued, so reads of the buffer can run
 * ahead of the database.
 */
package fi.velrivio.controller;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import fi.velrivio.model.Course;
import fi.velrivio.model.CourseScore;
import fi.velrivio.model.Hole;
import fi.velrivio.model.HoleScore;
import fi.velrivio.model.Player;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Holds its connection, executor, context and singleton in static fields, so every construction
 * replaces them for all callers.
 */
public class DatabaseManager {

    /**
     * Serves as the lock object in every queued task; it equals this once the constructor has run.
     */
    private static DatabaseManager instance;

    private static SQLiteDatabase db;

    private final static String DATABASE_NAME = "velrivio.db";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade with the old number, so each raise needs
     * a matching step there.
     */
    private final static int DATABASE_VERSION = 46;
    private static Context context;

    /**
     * Resolves to the runtime class's simple name and is used only as the log tag of savePlayer.
     */
    private final String TAG = this.getClass().getSimpleName();

    /**
     * A single worker thread, so queued tasks run one at a time in the order they were submitted.
     */
    private static ExecutorService executor;

    private static final String INSERT_PLAYER = "INSERT INTO Player (name) VALUES (?)";
    private static final String DELETE_PLAYER = "DELETE FROM Player WHERE id = (?)";
    private static final String UPDATE_PLAYER_NAME = "UPDATE Player SET name = (?) WHERE id = (?)";

    /**
     * The eleven placeholders map, in order, to the eleven bind calls in saveCourse.
     */
    private static final String INSERT_COURSE = "INSERT INTO Course (name, remoteID, type, mobileURL, ratingImg, reviewCount, rating, latitude, longitude, teeColor, teeId) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
    /**
     * Sets seven columns only, so latitude, longitude, teeColor and teeId keep their stored values
     * when updateCourse runs.
     */
    private static final String UPDATE_COURSE = "UPDATE Course SET name = ?, remoteID = ?, type = ?, mobileURL = ?, ratingImg = ?, reviewCount = ?, rating = ? WHERE id = (?)";
    private static final String DELETE_COURSE = "DELETE FROM Course WHERE id = (?)";

    /**
     * teeSet and basketSet are stored as 1 or 0, and saveHole binds the eleven values in this
     * column order.
     */
    private static final String INSERT_HOLE = "INSERT INTO Hole (par, course_id, tee_x, tee_y, tee_z, basket_x, basket_y, basket_z, teeSet, basketSet, length) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
    private static final String DELETE_HOLES_BY_COURSE_ID = "DELETE FROM Hole WHERE course_id = (?)";

    private static final String INSERT_COURSE_SCORE = "INSERT INTO CourseScore (course_id, player_id, timeEnter) VALUES (?, ?, ?)";
    private static final String DELETE_COURSE_SCORES_BY_PLAYER_ID = "DELETE FROM CourseScore WHERE player_id = (?)";
    private static final String DELETE_COURSE_SCORE = "DELETE FROM CourseScore WHERE id = (?)";
    /**
     * The id placeholder comes last, as index 4, although updateHoleScore binds it second.
     */
    private static final String UPDATE_HOLE_SCORE = "UPDATE HoleScore SET score = ?, ob = ?, available = ? WHERE id = (?)";

    private static final String INSERT_HOLE_SCORE = "INSERT INTO HoleScore (score, course_score_id, ob, available) VALUES (?, ?, ?, ?)";
    private static final String DELETE_HOLE_SCORES_BY_COURSE_SCORE_ID = "DELETE FROM HoleScore WHERE course_score_id = (?)";
    private static final String DELETE_SHOT_BY_HOLE_SCORE_ID = "DELETE FROM Shot WHERE holescore_id = (?)";
    private static final String INSERT_SHOT = "INSERT INTO Shot (holescore_id, shot_x, shot_y, shot_z, inBasket) VALUES (?, ?, ?, ?, ?)";


    /**
     * Each ALTER statement adds a column to databases created before that column was in the CREATE
     * statement below.
     */
    private static final String UPGRADE_HOLE_SET_LENGTH = "ALTER TABLE Hole ADD COLUMN length INTEGER";
    private static final String UPGRADE_COURSE_SET_GEOPOINT_LATITUDE = "ALTER TABLE Course ADD COLUMN latitude DOUBLE";
    private static final String UPGRADE_COURSE_SET_GEOPOINT_LONGITUDE = "ALTER TABLE Course ADD COLUMN longitude DOUBLE";
    private static final String UPGRADE_COURSE_SET_TEE_COLOR = "ALTER TABLE Course ADD COLUMN teeColor TEXT";
    private static final String UPGRADE_COURSE_SET_TEE_ID = "ALTER TABLE Course ADD COLUMN teeId INTEGER";
    /**
     * getAllHoleScoresByCourseScoreID names this index with INDEXED BY, and SQLite rejects such a
     * query when the index is missing, so onCreate and onUpgrade both create it.
     */
    private static final String CREATE_HOLES_SCORE_COURSE_SCORE_INDEX = "CREATE INDEX HoleScoreCourseScoreID ON HoleScore(course_score_id)";

    /**
     * The course score buffer, filled by the constructor and then edited in place by the save,
     * delete and update methods.
     */
    static List<CourseScore> courseScoreList = null;
    /**
     * Cleared by the first call to getAllCourseScores, so only that call queries the database;
     * every later call returns the buffer.
     */
    static boolean firstRun = true;


    // Create tables
    private static final String CREATE_PLAYER_TABLE = "CREATE TABLE Player " + "(id INTEGER PRIMARY KEY AUTOINCREMENT, " + "name TEXT)";

    /**
     * latitude, longitude, teeColor and teeId are also in the upgrade statements, so new and
     * upgraded databases end up with the same columns.
     */
    private static final String CREATE_COURSE_TABLE = "CREATE TABLE Course " + "(id INTEGER PRIMARY KEY AUTOINCREMENT, " + "name TEXT, " +
            "remoteID INTEGER, " + "type TEXT, " + "mobileURL TEXT, " + "ratingImg TEXT, " + "reviewCount TEXT, " + "rating TEXT, " + "latitude DOUBLE, "
            + "longitude DOUBLE, "
            + "teeColor TEXT, "
            + "teeId INTEGER)";

    private static final String CREATE_HOLE_TABLE = "CREATE TABLE Hole " + "(id INTEGER PRIMARY KEY AUTOINCREMENT, " + "par INTEGER, " + "course_id INTEGER, "
            + "tee_x DOUBLE, " + "tee_y DOUBLE, " + "tee_z DOUBLE, " + "basket_x DOUBLE, " + "basket_y DOUBLE, " + "basket_z DOUBLE, " + "teeSet INTEGER, " + "basketSet INTEGER, " + "length INTEGER)";

    /**
     * ob and available hold booleans as 1 or 0, and course_score_id links each row to a
     * CourseScore id.
     */
    private static final String CREATE_HOLE_SCORE_TABLE = "CREATE TABLE HoleScore " + "(id INTEGER PRIMARY KEY AUTOINCREMENT," + "score INTEGER, " + "course_score_id INTEGER, " + "ob INTEGER, " + "available INTEGER)";

    private static final String CREATE_COURSE_SCORE_TABLE = "CREATE TABLE CourseScore " + "(id INTEGER PRIMARY KEY AUTOINCREMENT," + "course_id INTEGER, " + "player_id INTEGER, " + "timeEnter TEXT)";

    /**
     * holescore_id links each shot to a HoleScore id, and inBasket holds 1 or 0.
     */
    private static final String CREATE_SHOT_TABLE = "CREATE TABLE Shot " + "(id INTEGER PRIMARY KEY AUTOINCREMENT, " + "holescore_id INTEGER, " + "shot_x DOUBLE, " + "shot_y DOUBLE, "
            + "shot_z DOUBLE, " + "inBasket INTEGER)";

    /**
     * Construction order matters: the database must be open before the buffer is loaded, and
     * instance must be set before any queued task locks on it.
     */
    public DatabaseManager(Context context) {
        DatabaseManager.context = context;
        OpenHelper helper = new OpenHelper(context);
        // Opening the writable database runs onCreate on a fresh file or onUpgrade when the stored
        // version is lower than DATABASE_VERSION.
        db = helper.getWritableDatabase();

        executor = Executors.newSingleThreadExecutor();

        // Setting instance here means getInstance returns this object after any construction,
        // including a direct call to the constructor.
        instance = this;
        // On the first construction this reads every CourseScore row with its course, player and
        // hole scores; on a later one firstRun is false and the current buffer is kept.
        courseScoreList = getAllCourseScores();
    }

    /**
     * Builds the manager on the first call only; later calls ignore newContext and return the
     * existing instance.
     */
    public static DatabaseManager getInstance(Context newContext) {
        if (instance == null) {
            instance = new DatabaseManager(newContext);
        }


        return instance;
    }

    public SQLiteDatabase getDb() {
        return db;
    }

    /**
     * Creates the schema on a new database and applies additive upgrades to an older one.
     */
    private static class OpenHelper extends SQLiteOpenHelper {

        OpenHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Add tables here
            db.execSQL(CREATE_PLAYER_TABLE);
            // The tables have no foreign keys, so creation order does not matter, but the index on
            // the following lines needs HoleScore to exist first.
            db.execSQL(CREATE_COURSE_TABLE);
            db.execSQL(CREATE_HOLE_TABLE);
            db.execSQL(CREATE_HOLE_SCORE_TABLE);
            db.execSQL(CREATE_COURSE_SCORE_TABLE);
            db.execSQL(CREATE_SHOT_TABLE);
            db.execSQL(CREATE_HOLES_SCORE_COURSE_SCORE_INDEX);
        }


        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // The three checks are not exclusive, so an old database runs every later step: from
            // version 43 all three blocks run, from 44 the tee columns and the index are added,
            // and from 45 only the index is created.
            if (oldVersion <= 43) {
                try {
                    // Exceptions are swallowed so that adding a column that already exists does
                    // not stop the rest of the upgrade.
                    db.execSQL(UPGRADE_COURSE_SET_GEOPOINT_LATITUDE);
                } catch (Exception e) {
                    // Nothing special.
                }
                try {
                    db.execSQL(UPGRADE_COURSE_SET_GEOPOINT_LONGITUDE);
                } catch (Exception e) {
                    // Nothing special.
                }
                try {
                    db.execSQL(UPGRADE_HOLE_SET_LENGTH);
                } catch (Exception e) {
                    // Nothing special.
                }
            }
            if (oldVersion <= 44) {
                try {
                    db.execSQL(UPGRADE_COURSE_SET_TEE_COLOR);
                } catch (Exception e) {
                    Log.e("DatabaseManager","ERROR UPGRADING COURSE TEE-COLOR " + e.getMessage());
                }
                try {
                    db.execSQL(UPGRADE_COURSE_SET_TEE_ID);
                } catch (Exception e) {
                    Log.e("DatabaseManager","ERROR UPGRADING COURSE TEE-COLOR " + e.getMessage());
                }
            }
            // Covers versions up to 45, the versions that predate the index; an error is logged
            // and the upgrade goes on.
            if (oldVersion < 46) {
                try {
                db.execSQL(CREATE_HOLES_SCORE_COURSE_SCORE_INDEX);
                } catch (Exception e) {
                    Log.e("DatabaseManager",e.getMessage());
                }
            }
        }
    }

    /**
     * Runs on the calling thread without its own transaction; saveCourseScore calls it inside its
     * transaction so the course score and its hole scores commit together.
     */
    public long saveHoleScore(HoleScore holeScore, long course_score_id) {
        SQLiteStatement stmt = this.getDb().compileStatement(INSERT_HOLE_SCORE);
        stmt.bindLong(1, holeScore.getScore());
        stmt.bindLong(2, course_score_id);
        // Booleans are stored as 1 or 0, and the loaders read them back by comparing with 1.
        stmt.bindLong(3, holeScore.getOb() ? 1 : 0);
        stmt.bindLong(4, holeScore.isAvailable() ? 1 : 0);
        long id = stmt.executeInsert();
        // The generated row id is written back to the object, and updateHoleScore later uses it to
        // find the row.
        holeScore.setID(id);
        stmt.close();
        return id;
    }

    /**
     * Update a single HoleScore to database on the executor thread
     * @param holeScore
     */
    public void updateHoleScore(final HoleScore holeScore) {
        // Only queues the work, so the row changes after this method returns, once earlier tasks
        // have finished.
        executor.execute(new Runnable() {
            @Override
            public void run() {

                synchronized(instance) {
                    SQLiteStatement stmt = getDb().compileStatement(UPDATE_HOLE_SCORE);
                    stmt.bindLong(1, holeScore.getScore());
                    // Bind indexes refer to placeholder positions, not to call order, so binding
                    // index 4 first still sets the id of the WHERE clause.
                    stmt.bindLong(4, holeScore.getID());
                    stmt.bindLong(2, holeScore.getOb() ? 1 : 0);
                    stmt.bindLong(3, holeScore.isAvailable() ? 1 : 0);
                    stmt.execute();
                    stmt.close();

                    // After the row is updated, every Shot row of this hole score is removed.
                    deleteShotByHoleScore(holeScore);

                }

            }
        });
    }

    /**
     * Queued like the other writes; the Player object is read when the task runs, so a name
     * changed before that point is the one saved.
     */
    public void updatePlayerName(final Player player) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                synchronized(instance) {
                    SQLiteStatement stmt = getDb().compileStatement(UPDATE_PLAYER_NAME);
                    stmt.bindString(1, player.getName());
                    stmt.bindLong(2, player.getId());
                    stmt.execute();
                    stmt.close();
                }
            }
        });
    }

    /**
     * Runs on the calling thread and deletes every shot with this hole score's id; an id with no
     * shots deletes nothing.
     */
    public void deleteShotByHoleScore(HoleScore holeScore) {
        SQLiteStatement stmt = this.getDb().compileStatement(DELETE_SHOT_BY_HOLE_SCORE_ID);
        stmt.bindLong(1, holeScore.getID());
        stmt.execute();
        stmt.close();
    }

    /**
     * Builds detached HoleScore objects for one course score; an unknown id gives an empty list.
     */
    public List<HoleScore> getAllHoleScoresByCourseScoreID(long id) {
        String[] selectionArguments = new String[]{String.valueOf(id)};
        // INDEXED BY makes SQLite use HoleScoreCourseScoreID and fail the query if that index does
        // not exist.
        Cursor cursor = this.getDb().rawQuery("SELECT score, id, ob, available FROM HoleScore INDEXED BY HoleScoreCourseScoreID WHERE course_score_id=(?)", selectionArguments);

        ArrayList<HoleScore> holeScores = new ArrayList<HoleScore>();
        cursor.moveToFirst();

        // The empty case is checked after moveToFirst because reading columns from an empty cursor
        // would fail; otherwise the loop reads rows until moveToNext returns false.
        if (cursor.getCount() == 0) {
            cursor.close();
        } else {
            while (true) {
                HoleScore holeScore = new HoleScore();

                int score = cursor.getInt(0);
                long holeID = cursor.getLong(1);
                holeScore.setOb(cursor.getLong(2) == 1);
                holeScore.setAvailable(cursor.getLong(3) == 1);

                holeScore.setScore(score);
                holeScore.setID(holeID);

                holeScores.add(holeScore);
                if (!cursor.moveToNext())
                    break;
            }
            cursor.close();
        }

        return holeScores;
    }

    /**
     * Order matters: hole scores are loaded first to learn their ids, so their shots can be
     * deleted before the hole score rows that identify them are removed.
     */
    public void deleteHoleScoresByCourseScoreId(long id) {

        List<HoleScore> holeScores = getAllHoleScoresByCourseScoreID(id);

        for (HoleScore holeScore : holeScores) {
            deleteShotByHoleScore(holeScore);
        }

        SQLiteStatement stmt = this.getDb().compileStatement(DELETE_HOLE_SCORES_BY_COURSE_SCORE_ID);
        stmt.bindLong(1, id);
        stmt.execute();
        stmt.close();
    }

    /**
     * This saves the course score to db and adds it to buffer
     * @param courseScore
     */
    public synchronized void saveCourseScore(final CourseScore courseScore) {

        // The score enters the buffer at once on the calling thread, while its id is only assigned
        // when the queued insert runs.
        courseScoreList.add(courseScore);

        executor.execute(new Runnable() {
            @Override
            public void run() {
                synchronized(instance) {
                    SQLiteStatement stmt = getDb().compileStatement(INSERT_COURSE_SCORE);
                    stmt.bindLong(1, courseScore.getCourseID());

                    stmt.bindLong(2, courseScore.getPlayerID());
                    stmt.bindString(3, courseScore.getTimeEnter());

                    // The insert and every hole score insert share one transaction, so
                    // setTransactionSuccessful followed by endTransaction commits them together.
                    getDb().beginTransaction();

                    long id = stmt.executeInsert();
                    stmt.close();

                    // Until this line runs on the executor, the buffered object still holds its
                    // old id, so a delete by id issued before then does not find it in the buffer.
                    courseScore.setID(id);

                    for (HoleScore holeScore : courseScore.getHoleScores()) {
                        saveHoleScore(holeScore, id);
                    }

                    getDb().setTransactionSuccessful();
                    getDb().endTransaction();
                }
            }
        });
    }

    /**
     * Deletes a single course score from db and buffer
     * @param ID
     */
    public synchronized void deleteCourseScore(final long ID) {
        // Stays null when no buffered score has this id; remove(null) then leaves the buffer
        // unchanged unless it holds a null entry.
        CourseScore toBeDeleted = null;

        for (CourseScore courseScore : courseScoreList) {
            if (courseScore.getID() == ID) {
                toBeDeleted = courseScore;
                break;
            }
        }
        courseScoreList.remove(toBeDeleted);

        // The database delete is queued whether or not the score was found in the buffer.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                synchronized(instance) {
                    SQLiteStatement stmt = getDb().compileStatement(DELETE_COURSE_SCORE);
                    stmt.bindLong(1, ID);
                    // The course score row, its hole scores and their shots are deleted in one
                    // transaction.
                    getDb().beginTransaction();
                    stmt.execute();
                    stmt.close();
                    deleteHoleScoresByCourseScoreId(ID);
                    getDb().setTransactionSuccessful();
                    getDb().endTransaction();
                }
            }
        });
    }

    /**
     * Delete all course scores for course and buffer
     * @param ID
     */
    public synchronized void deleteCourseScoresByCourseID(long ID) {
        // Matches are gathered first because deleteCourseScore removes entries from
        // courseScoreList, which would break an iteration over that same list.
        List<CourseScore> toBeDeleted = new ArrayList<CourseScore>();

        for (CourseScore courseScore : courseScoreList) {
            if (courseScore.getCourseID() == ID) {
                toBeDeleted.add(courseScore);
            }
        }

        for (CourseScore courseScore : toBeDeleted) {
            // Runs on the calling thread, while deleteCourseScore on the next line queues the
            // course score row delete as a separate task.
            deleteHoleScoresByCourseScoreId(courseScore.getID());
            deleteCourseScore(courseScore.getID());
        }

        // The entries are normally gone already through deleteCourseScore, so this mainly covers
        // scores it could not remove by id.
        courseScoreList.removeAll(toBeDeleted);
    }

    /**
     * All of the work, including the buffer edit, runs on the executor thread under the instance
     * lock.
     */
    public synchronized void deleteCourseScoresByPlayerID(final long ID) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                synchronized(instance) {
                    // We need to delete player id from buffer
                    List<CourseScore> toBeDeleted = new ArrayList<CourseScore>();
                    for (CourseScore courseScore : courseScoreList) {
                        if (courseScore.getPlayerID() == ID) {
                            toBeDeleted.add(courseScore);
                        }
                    }
                    // Hole scores and shots are deleted only for course scores found in the
                    // buffer; the statement below removes every CourseScore row of the player by
                    // player_id.
                    for (CourseScore courseScore : toBeDeleted) {
                        deleteHoleScoresByCourseScoreId(courseScore.getID());
                    }

                    courseScoreList.removeAll(toBeDeleted);

                    // Deletes all course scores for player
                    SQLiteStatement stmt = getDb().compileStatement(DELETE_COURSE_SCORES_BY_PLAYER_ID);
                    stmt.bindLong(1, ID);
                    stmt.execute();
                    stmt.close();
                }
            }
        });
    }

    /**
     * Filters the buffer by course id and player id; with no buffer it reads the course's scores
     * from the database and filters them by player.
     */
    public synchronized List<CourseScore> getAllCourseScoresForPlayerOnCourse(Player player, Course course) {
        List<CourseScore> theScores = new ArrayList<CourseScore>();

        // The returned list is new, but its elements are the buffered objects themselves, so
        // changes to them show in the buffer.
        if (courseScoreList != null) {

            for (CourseScore courseScore : courseScoreList) {
                if (courseScore.getCourseID() == course.getId() && courseScore.getPlayerID() == player.getId()) {
                    theScores.add(courseScore);
                }
            }

        } else {
            List<CourseScore> courseScoresWithCorrectCourse = getAllCourseScoresForCourseID(course.getId());
            for (CourseScore courseScore : courseScoresWithCorrectCourse) {
                if (courseScore.getPlayerID() == player.getId()) {
                    theScores.add(courseScore);
                }
            }
        }

        return theScores;
    }

    /**
     * Filters the buffer by player id; with no buffer it reads every CourseScore row and keeps the
     * player's ones.
     */
    public synchronized List<CourseScore> getAllCourseScoresForPlayer(Player player) {

        List<CourseScore> courseScores;

        if (courseScoreList != null) {
            courseScores = new ArrayList<CourseScore>();
            for (CourseScore courseScore : courseScoreList) {
                if (courseScore.getPlayerID() == player.getId()) {
                    courseScores.add(courseScore);
                }
            }

        } else {
            // No WHERE clause is passed, so every row is read and the player check happens in Java
            // for each row.
            Cursor cursor = this.getDb().query("CourseScore", new String[]{"course_id", "player_id", "id", "timeEnter"}, null, null, null,
                    null, null);

            courseScores = new ArrayList<CourseScore>();
            cursor.moveToFirst();

            if (cursor.getCount() == 0) {
                cursor.close();
            } else {
                while (true) {

                    CourseScore courseScore = new CourseScore();
                    long courseID = cursor.getLong(0);
                    long playerID = cursor.getLong(1);

                    // Course, player and hole scores are loaded only for matching rows, each with
                    // its own query.
                    if (playerID == player.getId()) {


                        long ID = cursor.getLong(2);
                        String timeEnter = cursor.getString(3);

                        courseScore.setCourse(getCourseByID(courseID));
                        courseScore.setPlayer(getPlayerByID(playerID));

                        courseScore.setID(ID);
                        courseScore.setTimeEnter(timeEnter);
                        courseScore.setHoleScores(getAllHoleScoresByCourseScoreID(courseScore.getID()));

                        courseScores.add(courseScore);
                    }

                    if (!cursor.moveToNext())
                        break;
                }

                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
        }
        return courseScores;
    }

    /**
     * Always reads from the database, never the buffer, and builds full objects with course,
     * player and hole scores for each row.
     */
    public synchronized List<CourseScore> getAllCourseScoresForCourseID(long ID) {
        // The id is concatenated into the selection; as a long it can only form a number.
        Cursor cursor = this.getDb().query("CourseScore", new String[]{"course_id", "player_id", "id", "timeEnter"}, "course_id = " + ID, null, null,
                null, null);

        ArrayList<CourseScore> courseScores = new ArrayList<CourseScore>();
        cursor.moveToFirst();

        if (cursor.getCount() == 0) {
            cursor.close();
        } else {
            while (true) {
                CourseScore courseScore = new CourseScore();

                courseScore.setCourse(getCourseByID(cursor.getLong(0)));
                courseScore.setPlayer(getPlayerByID(cursor.getLong(1)));

                courseScore.setID(cursor.getLong(2));
                courseScore.setTimeEnter(cursor.getString(3));
                courseScore.setHoleScores(getAllHoleScoresByCourseScoreID(courseScore.getID()));

                courseScores.add(courseScore);
                if (!cursor.moveToNext())
                    break;
            }
            cursor.close();
        }

        return courseScores;
    }

    /**
     * Loads the course scores from the database on the first call; later calls return the buffer
     * @return the buffered course scores
     */
    public synchronized List<CourseScore> getAllCourseScores() {
        List<CourseScore> courseScores;

        // Later calls hand back the buffer list itself, so a caller that adds to or removes from
        // it changes the buffer.
        if (!firstRun) {
            courseScores = courseScoreList;
        } else {
            // The flag is cleared before the query, so even an empty first result makes later
            // calls return the buffer.
            firstRun = false;

            // Each row then costs further queries: one course with its holes, one player and its
            // hole scores.
            Cursor cursor = this.getDb().query("CourseScore", new String[]{"course_id", "player_id", "id", "timeEnter"}, null, null, null,
                    null, null);

            courseScores = new ArrayList<CourseScore>();
            cursor.moveToFirst();

            if (cursor.getCount() == 0) {
                cursor.close();
            } else {
                while (true) {
                    CourseScore courseScore = new CourseScore();
                    long courseID = cursor.getLong(0);
                    long playerID = cursor.getLong(1);
                    long ID = cursor.getLong(2);
                    String timeEnter = cursor.getString(3);

                    courseScore.setCourse(getCourseByID(courseID));
                    courseScore.setPlayer(getPlayerByID(playerID));

                    courseScore.setID(ID);
                    courseScore.setTimeEnter(timeEnter);
                    courseScore.setHoleScores(getAllHoleScoresByCourseScoreID(courseScore.getID()));

                    courseScores.add(courseScore);
                    if (!cursor.moveToNext())
                        break;
                }
                cursor.close();
            }
        }
        return courseScores;
    }

    /**
     * Inserts on the calling thread, not the executor, so the id is set on the player before this
     * method returns.
     */
    public synchronized long savePlayer(Player player) {
        Log.v(TAG, "Save player. Name: " + player.getName());

        SQLiteStatement stmt = this.getDb().compileStatement(INSERT_PLAYER);
        stmt.bindString(1, player.getName());
        long id = stmt.executeInsert();
        stmt.close();
        player.setId(id);
        // The added-player event is posted only after the id has been written back to the player.
        EventManager.sendMessage(EventManager.databasePlayerAdded);
        return id;
    }

    /**
     * Queued; within the task the player row is deleted, while deleteCourseScoresByPlayerID queues
     * its own task, which runs after this one.
     */
    public void deletePlayer(final Player player) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                synchronized(instance) {
                    SQLiteStatement stmt = getDb().compileStatement(DELETE_PLAYER);
                    stmt.bindLong(1, player.getId());
                    Log.d("deletePlayer", "Deleting player: " + player.getName() + " id" + player.getId());

                    deleteCourseScoresByPlayerID(player.getId());

                    stmt.execute();
                    stmt.close();
                }
            }
        });
    }

    /**
     * Returns players sorted by name; the id column is read as text and parsed into a long.
     */
    public synchronized List<Player> getAllPlayers() {
        Cursor cursor = this.getDb().query("Player", new String[]{"name", "id"}, null, null, null,
                null, "name asc");

        ArrayList<Player> players = new ArrayList<Player>();
        cursor.moveToFirst();

        if (cursor.getCount() == 0) {
            cursor.close();
        } else {
            while (true) {
                Player player = new Player();
                String name = cursor.getString(0);
                String id = cursor.getString(1);

                player.setName(name);
                player.setId(Long.parseLong(id));
                players.add(player);
                if (!cursor.moveToNext())
                    break;
            }
            cursor.close();
        }

        return players;
    }

    // Course methods
    public synchronized void saveCourse(final Course course) {

        // The insert runs later on the executor, so course.getId() keeps its earlier value until
        // the task finishes.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                synchronized(instance) {

                    SQLiteStatement stmt = getDb().compileStatement(INSERT_COURSE);
                    stmt.bindString(1, course.getName()); // Name
                    stmt.bindLong(2, course.getRemoteID()); //remoteID
                    stmt.bindString(3, course.getType()); //type
                    stmt.bindString(4, course.getMobileURL()); //mobileURL
                    stmt.bindString(5, course.getRatingImg()); //ratingImg
                    stmt.bindString(6, course.getReviewCount()); //reviewCount
                    stmt.bindString(7, course.getRating()); //rating
                    stmt.bindDouble(8, course.getLatitude());
                    stmt.bindDouble(9, course.getLongitude());
                    stmt.bindString(10,course.getTeeColor());
                    stmt.bindLong(11, course.getTeeId());

                    Log.d("saveCourse", "Saving course: " + course.getName());
                    // The course row and its holes are inserted in one transaction, and saveHole
                    // records the new course id on every hole.
                    getDb().beginTransaction();
                    long courseId = stmt.executeInsert();
                    stmt.close();

                    for (Hole hole : course.getHoles()) {
                        saveHole(hole, courseId);
                    }

                    getDb().setTransactionSuccessful();
                    getDb().endTransaction();
                    // The id is set only after commit, and the added-course event is posted after
                    // the lock is released.
                    course.setId(courseId);
                }
                EventManager.sendMessage(EventManager.databaseCourseAdded);
            }
        });

    }

    /**
     * Buffered course scores for this course are pointed at the passed Course object at once,
     * before the database update is queued.
     */
    public synchronized void updateCourse(final Course course) {
        // We need to update also from buffer if it was in use.
        for (CourseScore courseScore : courseScoreList) {
            if (courseScore.getCourseID() == course.getId()) {
                courseScore.setCourse(course);
            }
        }

        executor.execute(new Runnable() {
            @Override
            public void run() {
                synchronized(instance) {


                    Log.v("DATABASE MANAGER", "UPDATING COURSE STUFF");

                    // Only the seven columns of UPDATE_COURSE are written, and the course id goes
                    // to index 8, the WHERE clause.
                    SQLiteStatement stmt = getDb().compileStatement(UPDATE_COURSE);
                    stmt.bindString(1, course.getName()); // Name
                    stmt.bindLong(2, course.getRemoteID()); //remoteID
                    stmt.bindString(3, course.getType()); //type
                    stmt.bindString(4, course.getMobileURL()); //mobileURL
                    stmt.bindString(5, course.getRatingImg()); //ratingImg
                    stmt.bindString(6, course.getReviewCount()); //reviewCount
                    stmt.bindString(7, course.getRating()); //rating
                    stmt.bindLong(8, course.getId());//id where

                    getDb().beginTransaction();
                    stmt.execute();
                    stmt.close();

                    // Holes are replaced rather than updated: all old rows are deleted and the
                    // current list is reinserted, so every hole gets a new id inside the same
                    // transaction.
                    deleteHolesByCourseId(course.getId());
                    saveHoles(course.getHoles(), course.getId());

                    getDb().setTransactionSuccessful();
                    getDb().endTransaction();
                    Log.v("DATABASE MANAGER", "UPDATE COMPLETE");
                }
            }
        });


    }


    // Hole methods
    public void saveHoles(List<Hole> holes, long course_id) {
        // Inserts each hole in list order through saveHole; an empty list inserts nothing.
        for (Hole hole : holes) {
            saveHole(hole, course_id);
        }
    }

    /**
     * Runs on the calling thread without its own transaction; callers that need an atomic save
     * wrap it, as saveCourse and updateCourse do.
     */
    public long saveHole(Hole hole, long course_id) {
        SQLiteStatement stmt = this.getDb().compileStatement(INSERT_HOLE);
        stmt.bindLong(1, hole.getPar());
        stmt.bindLong(2, course_id);
        stmt.bindDouble(3, hole.getTeeX());
        stmt.bindDouble(4, hole.getTeeY());
        stmt.bindDouble(5, hole.getTeeZ());

        stmt.bindDouble(6, hole.getBasketX());
        stmt.bindDouble(7, hole.getBasketY());
        stmt.bindDouble(8, hole.getBasketZ());

        stmt.bindLong(9, hole.isTeeSet() ? 1 : 0);
        stmt.bindLong(10, hole.isBasketSet() ? 1 : 0);
        stmt.bindLong(11, hole.getLength());

        long id = stmt.executeInsert();
        stmt.close();
        // The generated row id is copied into the hole object after the insert.
        hole.setId(id);

        return id;
    }

    /**
     * Queued; holes are deleted, then course scores through deleteCourseScoresByCourseID, then the
     * course row itself.
     */
    public void deleteCourse(final Course course) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                synchronized(instance) {
                    SQLiteStatement stmt = getDb().compileStatement(DELETE_COURSE);
                    stmt.bindLong(1, course.getId());
                    Log.d("deleteCourse", "Deleting course: " + course.getName() + " id: " + course.getId());
                    deleteHolesByCourseId(course.getId());
                    // Runs its buffer edit and hole score deletion inside this task, while the
                    // course score row deletes it triggers are queued as later tasks.
                    deleteCourseScoresByCourseID(course.getId());
                    stmt.execute();

                    stmt.close();
                }
            }
        });

    }

    /**
     * Builds every course sorted by name, each with its holes loaded by a separate query.
     */
    public synchronized List<Course> getAllCourses() {
        Cursor cursor = this.getDb().query("Course", new String[]{"name", "id", "remoteID", "type", "mobileURL", "ratingImg", "reviewCount", "rating", "latitude", "longitude","teeColor","teeId"},
                null, null, null, null, "name asc");

        ArrayList<Course> courses = new ArrayList<Course>();
        cursor.moveToFirst();

        if (cursor.getCount() == 0) {
            cursor.close();
        } else {
            while (true) {
                Course course = new Course();
                course.setName(cursor.getString(0));
                // Cursor indexes follow the projection order above, so changing that column list
                // requires changing every index here and in getCourseByID.
                course.setId(Long.parseLong(cursor.getString(1)));
                course.setRemoteID(cursor.getLong(2));
                course.setType(cursor.getString(3));
                course.setMobileURL(cursor.getString(4));
                course.setRatingImg(cursor.getString(5));
                course.setReviewCount(cursor.getString(6));
                course.setRating(cursor.getString(7));
                course.setLatitude(cursor.getDouble(8));
                course.setLongitude(cursor.getDouble(9));
                course.setTeeColor(cursor.getString(10));
                course.setTeeId((int)cursor.getLong(11));

                course.setHoles(getAllHolesForCourse(course.getId()));
                courses.add(course);
                if (!cursor.moveToNext())
                    break;
            }
            cursor.close();
        }

        return courses;
    }

    /**
     * Returns null when no course has this id; otherwise a full course including its holes.
     */
    public synchronized Course getCourseByID(long courseID) {
        Cursor cursor = this.getDb().query("Course", new String[]{"name", "id", "remoteID", "type", "mobileURL", "ratingImg", "reviewCount", "rating", "latitude", "longitude","teeColor","teeId"},
                "id = " + courseID, null, null, null, "name asc");

        Course course = new Course();

        if (cursor.getCount() == 0) {
            cursor.close();
            course = null;
        } else {
            cursor.moveToFirst();

            course.setName(cursor.getString(0));
            course.setId(Long.parseLong(cursor.getString(1)));
            course.setRemoteID(cursor.getLong(2));
            course.setType(cursor.getString(3));
            course.setMobileURL(cursor.getString(4));
            course.setRatingImg(cursor.getString(5));
            course.setReviewCount(cursor.getString(6));
            course.setRating(cursor.getString(7));
            course.setLatitude(cursor.getDouble(8));
            course.setLongitude(cursor.getDouble(9));
            course.setTeeColor(cursor.getString(10));
            course.setTeeId((int)cursor.getLong(11));

            course.setHoles(getAllHolesForCourse(course.getId()));
            cursor.close();
        }

        return course;
    }

    /**
     * Returns null when no player has this id; the sort order has no effect on a single matching
     * row.
     */
    public synchronized Player getPlayerByID(long playerID) {
        Cursor cursor = this.getDb().query("Player", new String[]{"name", "id"}, "id = " + playerID, null, null,
                null, "name asc");
        Player player = new Player();

        if (cursor.getCount() == 0) {
            cursor.close();
            player = null;
        } else {
            cursor.moveToFirst();
            String name = cursor.getString(0);
            String id = cursor.getString(1);

            player.setName(name);
            player.setId(Long.parseLong(id));
            cursor.close();
        }

        return player;
    }

    /**
     * No ORDER BY is given, so holes come back in whatever order SQLite returns the rows.
     */
    public synchronized List<Hole> getAllHolesForCourse(long courseId) {
        Cursor cursor = this.getDb().query("Hole", new String[]{"par", "tee_x", "tee_y", "tee_z", "basket_x", "basket_y", "basket_z", "teeSet", "basketSet", "id", "length"},
                "course_id = " + courseId, null, null, null, null);

        ArrayList<Hole> holes = new ArrayList<Hole>();
        cursor.moveToFirst();

        if (cursor.getCount() == 0) {
            cursor.close();
        } else {
            while (true) {
                Hole hole = new Hole();

                hole.setPar(cursor.getInt(0));

                hole.setTeeX(cursor.getDouble(1));
                hole.setTeeY(cursor.getDouble(2));
                hole.setTeeZ(cursor.getDouble(3));

                hole.setBasketX(cursor.getDouble(4));
                hole.setBasketY(cursor.getDouble(5));
                hole.setBasketZ(cursor.getDouble(6));

                // Stored values of 1 read as true and any other value as false, matching the 1 or
                // 0 written by saveHole.
                hole.setTeeSet(cursor.getLong(7) == 1);
                hole.setBasketSet(cursor.getLong(8) == 1);

                hole.setId(cursor.getLong(9));
                hole.setLength(cursor.getInt(10));

                holes.add(hole);
                if (!cursor.moveToNext())
                    break;
            }

            cursor.close();
        }

        return holes;
    }

    /**
     * Deletes every hole of one course on the calling thread; updateCourse and deleteCourse call
     * it inside their queued tasks.
     */
    public synchronized void deleteHolesByCourseId(long courseId) {
        SQLiteStatement stmt = this.getDb().compileStatement(DELETE_HOLES_BY_COURSE_ID);
        // The id is bound as text; SQLite applies the column's INTEGER affinity to the compared
        // value, so it still matches numeric course_id values.
        stmt.bindString(1, "" + courseId);
        Log.d("deleteHolesByCourseId", "Deleting holes, course_id: " + courseId);
        stmt.execute();

        stmt.close();

    }
}
