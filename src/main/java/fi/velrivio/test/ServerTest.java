/*
 * Declares an Android test case for the server with no members of its own.
 */
package fi.velrivio.test;

import android.test.AndroidTestCase;

public class ServerTest extends AndroidTestCase {
}
