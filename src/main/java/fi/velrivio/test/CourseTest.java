/*
 * Declares an Android test case for Course with a Course field and set-up, tear-down and test
 * methods whose bodies are empty.
 */
package fi.velrivio.test;

import android.test.AndroidTestCase;

import fi.velrivio.model.Course;

public class CourseTest extends AndroidTestCase {

	private Course course;
	
	@Override
	public void setUp() {
	}
	
	@Override
	public void tearDown() {

	}
	
	
	public void testCourse() {
		
	}
	

}
