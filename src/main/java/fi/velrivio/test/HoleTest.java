/*
 * Declares an Android test case for holes with no members of its own.
 */
package fi.velrivio.test;

import android.test.AndroidTestCase;

public class HoleTest extends AndroidTestCase {
}
