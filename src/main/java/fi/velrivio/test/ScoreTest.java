/*
 * Declares an Android test case for scores with no members of its own.
 */
package fi.velrivio.test;

import android.test.AndroidTestCase;

public class ScoreTest extends AndroidTestCase {
}
