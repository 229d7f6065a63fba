/*
 * Queries a remote course review web API over HTTP and turns its XML replies into Course objects:
 * two searches return lists of courses, one call fills in per-hole tee data for a single course,
 * and one posts a played round. Every address starts from api(), so one system property redirects
 * all requests. The searches and the detail lookup share one pattern: open a GET connection, parse
 * the response stream with NanoXML, then walk the root's children and their children, matching
 * element names. The remaining helpers map a rating to a disc drawable and open a course's mobile
 * page in a viewer app.
 */
package fi.velrivio.controller;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Base64;
import android.util.Log;

import fi.velrivio.R;
import fi.velrivio.misc.Tools;
import fi.velrivio.model.Course;
import fi.velrivio.model.CourseScore;

import java.io.DataOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import net.n3.nanoxml.IXMLElement;
import net.n3.nanoxml.IXMLParser;
import net.n3.nanoxml.IXMLReader;
import net.n3.nanoxml.StdXMLReader;
import net.n3.nanoxml.XMLElement;
import net.n3.nanoxml.XMLParserFactory;

import org.apache.commons.lang3.StringEscapeUtils;

public class DgcrAPI {

	private final static String TAG = "DGCRAPI";

	/** The base address of every request: the system property dgcr.api when set, else the given one. */
	private static String api(String address) {
		return System.getProperty("dgcr.api", address);
	}

	/**
	 * Search courses by geopoint.
	 */
	public static List<Course>  searchCoursesByGeopoint(String lat, String lon) throws Exception {
		// Collects courses near the given point. A reply with no course elements yields an empty
		// list, while network and XML errors propagate to the caller through the declared
		// Exception.
		List<Course> courses = new ArrayList<Course>();
		// lat and lon are appended as given, without URL encoding, and the mode and rad parameters
		// fix this request to a radius of 15 around the point.
		final String url = api("http://www.dgcoursereview.com/api/") + "?key=YOUR_DGCR_API_KEY&sig=YOUR_DGCR_NEAR_RAD_SIG&out=xml&mode=near_rad&rad=15&lat=" + lat + "&lon=" + lon;
		URL aURL = new URL(url);
		HttpURLConnection httpConnection = (HttpURLConnection) aURL.openConnection();
		httpConnection.setRequestMethod("GET");
		httpConnection.setDoOutput(false);
		// Only a read timeout of 5000 ms is set, so a stalled response body fails after five
		// seconds while connecting uses the platform default.
		httpConnection.setReadTimeout(5000);
		httpConnection.connect(); 
		IXMLParser parser = XMLParserFactory.createDefaultXMLParser(); 
		// The parser reads straight from the response stream, so the whole reply is consumed in
		// the single parse() call below.
		IXMLReader reader = new StdXMLReader(httpConnection.getInputStream()); 
		parser.setReader(reader); 


		// try to read the content of every xml element
		IXMLElement xml = (IXMLElement) parser.parse();
		// Each direct child of the root is treated as one course record, and its own children
		// carry the fields, matched by exact element name.
		Enumeration enu = xml.enumerateChildren();
		while(enu.hasMoreElements()) {
			XMLElement element = (XMLElement)enu.nextElement();
			// A fresh Course is created per record and tagged with TYPE_DGCR before any field is
			// read.
			Course course = new Course();
			course.setType(Course.TYPE_DGCR);
			
			// Records without children produce no course at all, so empty elements are skipped
			// rather than added as blank courses.
			if(element.hasChildren() == true) {
				for(int i = 0; i < element.getChildrenCount(); ++i) {
					XMLElement child = (XMLElement)element.getChildAtIndex(i);
					if(child.getFullName().equals("course_id")) {
						final String id = child.getContent();
						// A non-numeric id is ignored and the id keeps its previous value, leaving
						// the check after the loop to decide whether the record is kept.
						try {
							course.setRemoteID(Long.parseLong(id));
						}
						catch(Exception e) {
						}
					}
					// Parse and set the number of holes.
					else if(child.getFullName().equals("holes")) {
						final String content = child.getContent();
						try {
							course.setNumberOfHoles(Integer.parseInt(content));
						}
						catch(Exception e) {
						}
					}
					// Set course name.
					else if(child.getFullName().equals("name")) {
						// Names arrive XML-escaped, so entities such as &amp; are turned back into
						// characters here, while the other text fields are stored as received.
						course.setName(StringEscapeUtils.unescapeXml(child.getContent()));
					}
					// Set rating image URL.
					else if(child.getFullName().equals("rating_img")) {
						course.setRatingImg(child.getContent());
					}
					// Set mobile URL.
					else if(child.getFullName().equals("dgcr_mobile_url")) {
						course.setMobileURL(child.getContent());
					}
					// Set review count.
					else if(child.getFullName().equals("reviews")) {
						// Review count and rating are kept as raw strings, and
						// getDiscImage(Context, String) can turn such a rating string into an
						// image.
						course.setReviewCount(child.getContent());
					}
					// Set rating.
					else if (child.getFullName().equals("rating")) {
						course.setRating(child.getContent());
					}
					// Set latitude
					else if (child.getFullName().equals("latitude")) {
						course.setLatitude(Double.parseDouble(child.getContent()));
					}
					// Set longitude
					else if (child.getFullName().equals("longitude")) {
						course.setLongitude(Double.parseDouble(child.getContent()));
					}
					// Set city
					else if (child.getFullName().equals("city")) {
						course.setCity(child.getContent());
					}
					else if(child.getFullName().equals("private")) {
						try {
							// Only the integer 1 marks the course as private and any other number
							// means not private, while non-numeric text leaves the flag untouched.
							course.setPrivateCourse(Integer.parseInt(child.getContent()) == 1);
						}
						catch(Exception e) {
						}
					}
					else if(child.getFullName().equals("paytoplay")) {
						try {
							course.setPayToPlay(Integer.parseInt(child.getContent()) == 1);
						}
						catch(Exception e) {
						}
					}
				}

				// Only keep courses that have an id and holes.
				if(course.getRemoteID() != -1L && course.getNumberOfHoles() != 0) {
					courses.add(course);
				}
			}
		}
		// The list keeps the order in which course elements appear in the reply.
		return courses;
	}
	
	/**
	 * Search courses by course name
	 */
	public static List<Course> searchCourses(String keywords) throws Exception {
    	// Handles the reply the same way as the geopoint search, but reads neither city nor the
    	// private and pay-to-play flags, so those fields keep their Course defaults.
    	List<Course> courses = new ArrayList<Course>();
    	// keywords are URL-encoded as UTF-8, so reserved characters stay part of the name.
    	keywords =  URLEncoder.encode(keywords, "UTF-8");
    	// After encoding, a name like Oak Park & Hill travels as Oak+Park+%26+Hill, so the
    	// ampersand cannot split the query string.
    	final String url = api("http://www.dgcoursereview.com/api/") + "?key=YOUR_DGCR_API_KEY&mode=findname&name=" + keywords + "&sig=YOUR_DGCR_FINDNAME_SIG&out=xml" ;
        URL aURL = new URL(url);
        
        HttpURLConnection httpConnection = (HttpURLConnection) aURL.openConnection();
        httpConnection.setRequestMethod("GET");
        httpConnection.setDoOutput(false);
        httpConnection.setReadTimeout(5000);
        httpConnection.connect(); 
		IXMLParser parser = XMLParserFactory.createDefaultXMLParser(); 
		IXMLReader reader = new StdXMLReader(httpConnection.getInputStream()); 
		parser.setReader(reader); 

		// try to read the content of every xml element
		IXMLElement xml = (IXMLElement) parser.parse();
		Enumeration enu = xml.enumerateChildren();
		while(enu.hasMoreElements()) {
			XMLElement element = (XMLElement)enu.nextElement();
			Course course = new Course();
			course.setType(Course.TYPE_DGCR);
			
			if(element.hasChildren() == true) {
				for(int i = 0; i < element.getChildrenCount(); ++i) {
					XMLElement child = (XMLElement)element.getChildAtIndex(i);
					if(child.getFullName().equals("course_id")) {
						final String id = child.getContent();
						try {
							course.setRemoteID(Long.parseLong(id));
						}
						catch(Exception e) {
						}
					}
					// Parse and set the number of holes.
					else if(child.getFullName().equals("holes")) {
						final String content = child.getContent();
						try {
							course.setNumberOfHoles(Integer.parseInt(content));
						}
						catch(Exception e) {
						}
					}
					// Set course name.
					else if(child.getFullName().equals("name")) {
						course.setName(StringEscapeUtils.unescapeXml(child.getContent()));
					}
					// Set rating image URL.
					else if(child.getFullName().equals("rating_img")) {
						course.setRatingImg(child.getContent());
					}
					// Set mobile URL.
					else if(child.getFullName().equals("dgcr_mobile_url")) {
						course.setMobileURL(child.getContent());
					}
					// Set review count.
					else if(child.getFullName().equals("reviews")) {
						course.setReviewCount(child.getContent());
					}
					// Set rating.
					else if (child.getFullName().equals("rating")) {
						course.setRating(child.getContent());
					}
					// Set latitude
					else if (child.getFullName().equals("latitude")) {
						course.setLatitude(Double.parseDouble(child.getContent()));
					}
					// Set longitude
					else if (child.getFullName().equals("longitude")) {
						course.setLongitude(Double.parseDouble(child.getContent()));
					}
				}

				// Only keep courses that have an id and holes.
				if(course.getRemoteID() != -1L && course.getNumberOfHoles() != 0) {
					courses.add(course);
				}
			}
		}
		return courses;
    }
	
	/**
	 * Get DGCR course details for the given course.
	 */
	public static Course getCourseDetails(final Course course) {
		// Everything runs inside one try, so any network or parse failure is logged and the passed
		// course is returned as it stands, possibly with some course-wide fields already updated.
		try {
			// The input course must already hold its remote id, because that is the only course
			// value sent in the request.
			final String url = api("http://www.dgcoursereview.com/api/") + "?key=YOUR_DGCR_API_KEY&mode=holeinfo&id=" + course.getRemoteID() + "&sig=YOUR_DGCR_HOLEINFO_SIG&out=xml";	
			URL aURL = new URL(url);
			HttpURLConnection httpConnection = (HttpURLConnection) aURL.openConnection();
			httpConnection.setRequestMethod("GET");
			httpConnection.setDoOutput(false);
			httpConnection.setReadTimeout(5000);
			httpConnection.connect(); 
			IXMLParser parser = XMLParserFactory.createDefaultXMLParser(); 
			IXMLReader reader = new StdXMLReader(httpConnection.getInputStream()); 
			parser.setReader(reader); 

			// try to read the content of every xml element
			IXMLElement xml = (IXMLElement) parser.parse();
			Enumeration enu = xml.enumerateChildren();
			
			// holeNum holds the zero-based index of the hole being read. It starts at -1 and
			// changes whenever a hole_num element appears, so each par and length applies to the
			// most recent hole number seen in document order.
			int holeNum = -1;
			// colorSet[i] records whether tee slot i+1 reported a color, and only slots with a
			// color can be returned as the result.
			boolean colorSet[] = { false, false, false, false };
			
			// Create four tee-sets to be used.
			ArrayList<Course> sets = new ArrayList<Course>();
			for(int i = 0; i < 4; i++) {
				// Four copies of the input course, one per tee slot in the reply, each filled
				// independently with its own pars and lengths.
				sets.add(new Course(course));
			}
			for (int i = 0; i < sets.size(); i++){
				// Tee ids run from 1 to 4 to match the tee_1 to tee_4 element prefixes, and each
				// copy keeps the local id of the input course. sendScore later sends this tee id.
				sets.get(i).setTeeId(i+1);
				sets.get(i).setId(course.getId());
			}
						
			while(enu.hasMoreElements()) {
				XMLElement element = (XMLElement)enu.nextElement();
				if(element.hasChildren() == true) {
					for(int i = 0; i < element.getChildrenCount(); ++i) {
						XMLElement child = (XMLElement)element.getChildAtIndex(i);
						
						if(child.getFullName().equals("rating_img")) {
							// Course-wide fields are written to the input course and to all four
							// sets, so whichever object is returned carries them.
							course.setRatingImg(child.getContent());
							for (int k = 0; k < sets.size(); k++){
								sets.get(k).setRatingImg(child.getContent());
							}							
						}
						else if(child.getFullName().equals("dgcr_mobile_url")) {
							course.setMobileURL(child.getContent());
							for (int k = 0; k < sets.size(); k++){
								sets.get(k).setMobileURL(child.getContent());
							}
						}
						else if(child.getFullName().equals("reviews")) {
							course.setReviewCount(child.getContent());
							for (int k = 0; k < sets.size(); k++){
								sets.get(k).setReviewCount(child.getContent());
							}
						}					
						else if (child.getFullName().equals("rating")) {
							course.setRating(child.getContent());
							for (int k = 0; k < sets.size(); k++){
								sets.get(k).setRating(child.getContent());
							}							
						}
						else if (child.getFullName().equals("city")) {
							course.setCity(child.getContent());
							for (int k = 0; k < sets.size(); k++){
								sets.get(k).setCity(child.getContent());
							}							
						}
						else if(child.getFullName().equals("private")) {
							// Unlike the searches, parse failures for these flags and for the tee
							// values below are logged rather than silently ignored.
							try {
								course.setPrivateCourse(Integer.parseInt(child.getContent()) == 1);
								for (int k = 0; k < sets.size(); k++){
									sets.get(k).setPrivateCourse(Integer.parseInt(child.getContent()) == 1);
								}								
							}
							catch(Exception e) {
								Log.e(TAG, e.getMessage());
							}
						}
						else if(child.getFullName().equals("paytoplay")) {
							try {
								course.setPayToPlay(Integer.parseInt(child.getContent()) == 1);
								for (int k = 0; k < sets.size(); k++){
									sets.get(k).setPayToPlay(Integer.parseInt(child.getContent()) == 1);
								}
							}
							catch(Exception e) {
								Log.e(TAG, e.getMessage());
							}
						}						
						else if (child.getFullName().equals("hole_num")) {
							try {
								// Converts the 1-based number to an index, so hole_num 1 becomes
								// 0. A non-numeric value keeps the previous index.
								holeNum  = Integer.parseInt(child.getContent()) - 1;
								Log.v("DGCR", "HOLE NUM: " + child.getContent());
							}
							catch (Exception e) {
								Log.e(TAG, e.getMessage());
							}
							
						}
						else if (child.getFullName().equals("tee_1_clr")) {
							try {
								// A color element with no content leaves its slot unmarked, and
								// that tee set is then never returned.
								if (child.getContent() != null) {
									colorSet[0] = true;
									sets.get(0).setTeeColor(child.getContent());
								}
							}
							catch (Exception e) {
								Log.e(TAG, e.getMessage());
							}
							
						}
						else if (child.getFullName().equals("tee_2_clr")) {
							try {
								if (child.getContent() != null) {
									colorSet[1] = true;	
									sets.get(1).setTeeColor(child.getContent());
								}
							}
							catch (Exception e) {
								Log.e(TAG, e.getMessage());
							}
							
						}
						else if (child.getFullName().equals("tee_3_clr")) {
							try {
								if (child.getContent() != null) {
									colorSet[2] = true;	
									sets.get(2).setTeeColor(child.getContent());
								}
							}
							catch (Exception e) {
								Log.e(TAG, e.getMessage());
							}
							
						}
						else if (child.getFullName().equals("tee_4_clr")) {
							try {
								if (child.getContent() != null) {
									colorSet[3] = true;	
									sets.get(3).setTeeColor(child.getContent());
								}
							}
							catch (Exception e) {
								Log.e(TAG, e.getMessage());
							}
						}
						
						
						
						else if (child.getFullName().contains("tee_1_par")) {
							// Par and length names are matched with contains rather than equals,
							// so any element name that includes tee_1_par also lands here. The
							// first matching branch in this chain wins.
							try {
								Log.v(TAG, "PAR 1 : " + child.getContent());
								// A par of 0 is skipped, leaving that hole's earlier value in the
								// set. The same rule holds for every par and length branch below.
								int par = Integer.parseInt(child.getContent());
								if (par != 0)
									sets.get(0).setParForHole(holeNum, par);
							}
							catch (Exception e) {
								Log.e(TAG, e.getMessage());
							}
							
						}
						else if (child.getFullName().contains("tee_1_len")) {
							try {
								Log.v(TAG, "LEN 1 : " + child.getContent());
								int len = Integer.parseInt(child.getContent());
								if (len != 0)
									sets.get(0).setLengthForHole(holeNum, len);
							}
							catch (Exception e) {
								Log.e(TAG, e.getMessage());
							}
						}
						else if (child.getFullName().contains("tee_2_par")) {
							try {
								Log.v(TAG, "PAR 2 : " + child.getContent());
								int par2 = Integer.parseInt(child.getContent());
								if (par2 != 0)
									sets.get(1).setParForHole(holeNum, par2);
							}
							catch (Exception e) {
								Log.e(TAG, e.getMessage());
							}
							
						}
						else if (child.getFullName().contains("tee_2_len")) {
							try {
								Log.v(TAG, "LEN 2 : " + child.getContent());
								int len2 = Integer.parseInt(child.getContent());
								if (len2 != 0)
									sets.get(1).setLengthForHole(holeNum, len2);
							}
							catch (Exception e) {
								Log.e(TAG, e.getMessage());
							}
						}
						else if (child.getFullName().contains("tee_3_par")) {
							try {
								Log.v(TAG, "PAR 3 : " + child.getContent());
								int par3 = Integer.parseInt(child.getContent());
								if (par3 != 0)
									sets.get(2).setParForHole(holeNum, par3);
							}
							catch (Exception e) {
								Log.e(TAG, e.getMessage());
							}
						}
						else if (child.getFullName().contains("tee_3_len")) {
							try {
								Log.v(TAG, "LEN 3 : " + child.getContent());
								int len3 = Integer.parseInt(child.getContent());
								if (len3 != 0)
									sets.get(2).setLengthForHole(holeNum, len3);
							}
							catch (Exception e) {
								Log.e(TAG, e.getMessage());
							}
						}
						else if (child.getFullName().contains("tee_4_par")) {
							try {
								Log.v(TAG, "PAR 4 : " + child.getContent());
								int par4 = Integer.parseInt(child.getContent());
								if (par4 != 0)
									sets.get(3).setParForHole(holeNum, par4);
							}
							catch (Exception e) {
								Log.e(TAG, e.getMessage());
							}
							
						}
						else if (child.getFullName().contains("tee_4_len")) {
							try {
								Log.v(TAG, "LEN 4 : " + child.getContent());
								int len4 = Integer.parseInt(child.getContent());
								if (len4 != 0)
									sets.get(3).setLengthForHole(holeNum, len4);
							}
							catch (Exception e) {
								Log.e(TAG, e.getMessage());
							}
						}
					}			
				}
			}		
		
			// The type is set only on the input course, and the tee sets, copied before this
			// point, are returned as they are.
			course.setType(Course.TYPE_DGCR);
			
			// Select the first with tee color information and length information.
			for(int i = 0; i < colorSet.length; ++i) {
				// Example: if tee_1 and tee_2 both sent colors but the tee_1 set never received a
				// nonzero length for hole 1 (index 0), this pass skips it and returns the tee_2
				// set with tee id 2.
				if(colorSet[i] == true && sets.get(i).getLengthForHole(0) > 0) {
					Log.v(TAG, "SELECTED TEE-SET: " + i);
					return sets.get(i);
				}
			}
			
			// Select the first with tee color information.
			for(int i = 0; i < colorSet.length; ++i) {
				// Fallback when no colored tee has a first-hole length. If no tee reported a color
				// at all, neither loop returns and the input course itself is returned below.
				if(colorSet[i] == true) {
					Log.v(TAG, "SELECTED TEE-SET: " + i);
					return sets.get(i);
				}
			}
		}
		catch(Exception e) {
			Log.e(TAG, "getCourseDetails " + e.getMessage());
		}
		return course;
	}

	public static void getCoursePhoto(Context context, Course course) {
	}
	
	/**
	 * Send score to DGCR.
	 */
	public static boolean sendScore(final CourseScore courseScore, final String username, final String password) {
		// Starts true and is cleared on any exception or on a response other than HTTP 200, so
		// true means the server answered 200 to the post.
		boolean retValue = true;
		try {		
			StringBuilder sb = new StringBuilder();
			StringBuilder sb2 = new StringBuilder();			
			sb.append("key=YOUR_DGCR_API_KEY&mode=addround&sig=YOUR_DGCR_ADDROUND_SIG");
			sb.append("&username=");
			sb.append(URLEncoder.encode(username, "UTF-8"));
			sb.append("&password=");
			sb.append(URLEncoder.encode(password, "UTF-8"));
			sb.append("&id=");
			// The round is identified by the course's remote id and hole count, so the course
			// attached to the score must already hold both.
			sb.append(courseScore.getCourse().getRemoteID());
			sb.append("&holes=");
			sb.append(courseScore.getCourse().getNumberOfHoles());
			sb.append("&date_played=");
			sb.append(Tools.getTimeFormattedForDGCR(courseScore.getTimeEnterForDGCR()));
			sb.append("&tee=");
			// A tee id of 0 is sent as tee 1, while sets from getCourseDetails carry ids 1 to 4
			// and are sent as they are.
			if (courseScore.getCourse().getTeeId() == 0)
				sb.append("1");
			else
				sb.append(courseScore.getCourse().getTeeId());
			
			// Scores as a serialized PHP array, Base64 encoded
			sb.append("&score=");
			// Builds a PHP serialize array with one integer key per hole. For three holes scored
			// 3, 4 and 2 the text is a:3:{i:0;i:3;i:1;i:4;i:2;i:2;}. Because the loop runs to the
			// course's hole count, getScoreForHole must answer for every index below it.
			sb2.append("a:");
			sb2.append(courseScore.getCourse().getNumberOfHoles());
			sb2.append(":{");
			for(int i = 0; i < courseScore.getCourse().getNumberOfHoles(); i++) {
				sb2.append("i:");
				sb2.append(i);
				sb2.append(";");
				sb2.append("i:");
				sb2.append(courseScore.getScoreForHole(i));
				sb2.append(";");				
			}
			sb2.append("}");
			
			// The serialized text is Base64 encoded from its UTF-8 bytes with the DEFAULT flags
			// and appended as the score value.
			sb.append(Base64.encodeToString(sb2.toString().getBytes("UTF-8"), Base64.DEFAULT));
			
			// The post goes over HTTPS, unlike the searches, and the form parameters, credentials
			// included, travel in the request body built above.
			URL aURL = new URL(api("https://www.dgcoursereview.com/api/"));
			Log.v(TAG, aURL.toString());

			HttpURLConnection httpConnection = (HttpURLConnection) aURL.openConnection();
			httpConnection.setRequestMethod("POST");
			httpConnection.setDoOutput(true);
			httpConnection.setReadTimeout(5000);
				
			String data = sb.toString();
			
			DataOutputStream os = new DataOutputStream(httpConnection.getOutputStream());
			// writeBytes writes only the low byte of each char. The body stays ASCII because
			// username and password were URL-encoded and the score is Base64 text.
			os.writeBytes(data);
			os.flush();
			os.close();
			Log.v(TAG, "RESPONSE CODE: " + httpConnection.getResponseCode());
			Log.v(TAG, "RESPONSE MESSAGE: " + httpConnection.getResponseMessage());
			// getResponseCode completes the request and reads the status. Any code but 200,
			// including other 2xx codes, counts as failure.
			if(httpConnection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				retValue = false;
			}
		}
		catch(Exception e) {
			Log.e(TAG, e.getMessage());
			retValue = false;
		}
		return retValue;
	}
	
	/**
	 * Get disc image. Rating values: undefined, 0, 0.5, 1, 1.5, 2, 2.5, 3, 3.5, 4, 4.5, 5
	 */
	public static Drawable getDiscImage(Context context, String rating) {
		Drawable retValue = null;
		try {
			// Non-numeric input such as undefined makes parseDouble throw, and so does null, so
			// the method then returns null instead of an image and callers must handle that.
			final double ratingCount = Double.parseDouble(rating);
			retValue = getDiscImage(context, ratingCount);
		}
		catch (Exception e) {
			Log.e("DgcrAPI", e.getMessage());
		}
		return retValue;
	}
	
	/**
	 * Get disc image.
	 */
	public static Drawable getDiscImage(Context context, double ratingCount) {
		Drawable retValue = null;
		// Each branch rounds to the nearest half disc with cut points at the quarters: 3.2 gives
		// discs_3, 3.3 gives discs_3_5 and negatives give discs_0. Everything at or above 4.75
		// falls through to discs_5.
		if(ratingCount < 0.25) {
			retValue = context.getResources().getDrawable(R.drawable.discs_0);
		}
		else if(ratingCount < 0.75) {
			retValue = context.getResources().getDrawable(R.drawable.discs_0_5);
		}
		else if(ratingCount < 1.25) {
			retValue = context.getResources().getDrawable(R.drawable.discs_1);
		}
		else if(ratingCount < 1.75) {
			retValue = context.getResources().getDrawable(R.drawable.discs_1_5);
		}
		else if(ratingCount < 2.25) {
			retValue = context.getResources().getDrawable(R.drawable.discs_2);
		}
		else if(ratingCount < 2.75) {
			retValue = context.getResources().getDrawable(R.drawable.discs_2_5);
		}
		else if(ratingCount < 3.25) {
			retValue = context.getResources().getDrawable(R.drawable.discs_3);
		}
		else if(ratingCount < 3.75) {
			retValue = context.getResources().getDrawable(R.drawable.discs_3_5);
		}
		else if(ratingCount < 4.25) {
			retValue = context.getResources().getDrawable(R.drawable.discs_4);
		}
		else if(ratingCount < 4.75) {
			retValue = context.getResources().getDrawable(R.drawable.discs_4_5);
		}
		else {
			retValue = context.getResources().getDrawable(R.drawable.discs_5);
		}
		return retValue;
	}

	public static void openMobileUrl(Context context, Course course) {
		// The address is whatever a search or detail reply stored. The ACTION_VIEW intent lets the
		// system pick an app, such as a browser, to show it.
		String url = course.getMobileURL();
		
		// Open mobile URL.
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setData(Uri.parse(url));
		context.startActivity(i);
	}
}
