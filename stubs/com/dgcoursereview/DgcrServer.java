/*
 * Stand-in for the DiscGolfCourseReview (DGCR) web API, which can't be reached here: a small HTTP
 * server on 127.0.0.1 (a free port) that answers DgcrAPI's four requests from its own data file,
 * dgcr-data.txt beside this file (courses, their holes and tee sets, one account).
 * GET  ?mode=findname&name=N      courses whose name contains N (ignoring case)
 * GET  ?mode=near_rad&lat=&lon=&rad=R   courses within R miles of the point
 * GET  ?mode=holeinfo&id=ID       the course's fields, then its holes: hole_num before that hole's tee values
 * POST mode=addround&...          checks account, md5 password, course, hole count and score array;
 *                                 records the round and answers 200, else 400/401/404.
 * DgcrAPI is pointed at it with the system property dgcr.api (see url()).
 */
package com.dgcoursereview;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DgcrServer {

	/** The data file, relative to the project root (the working directory of mvn). */
	public static final String DATA_FILE = "stubs/com/dgcoursereview/dgcr-data.txt";

	/** Rounds accepted by addround: the form fields as received, plus "strokes" (decoded scores). */
	public final List<Map<String, String>> rounds = new CopyOnWriteArrayList<Map<String, String>>();

	private final List<String[]> courses = new ArrayList<String[]>();
	private final Map<String, List<String[]>> holes = new HashMap<String, List<String[]>>();
	private String username, passwordMd5;
	private final HttpServer http;

	private DgcrServer(String dataFile) throws IOException {
		String lastCourse = null;
		for (String line : Files.readAllLines(Paths.get(dataFile), StandardCharsets.UTF_8)) {
			String[] f = line.split("\\|", -1);
			if (f[0].equals("account")) {
				username = f[1];
				passwordMd5 = md5(f[2]);
			} else if (f[0].equals("course")) {
				courses.add(f);
				lastCourse = f[1];
				holes.put(lastCourse, new ArrayList<String[]>());
			} else if (f[0].equals("hole")) {
				holes.get(lastCourse).add(f);
			}
		}
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/api/", this::handle);
		http.start();
	}

	/** Starts a server on a free port with the data of DATA_FILE. */
	public static DgcrServer start() throws IOException {
		return new DgcrServer(DATA_FILE);
	}

	/** The base address to give DgcrAPI (the value of the system property dgcr.api). */
	public String url() {
		return "http://127.0.0.1:" + http.getAddress().getPort() + "/api/";
	}

	public void stop() {
		http.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		int status = 200;
		String body = "";
		try {
			if (exchange.getRequestMethod().equals("POST")) {
				status = addRound(form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1)));
			} else {
				Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
				String mode = String.valueOf(query.get("mode"));
				StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<dgcr>\n");
				if (mode.equals("findname") && query.containsKey("name")) {
					for (String[] c : courses) {
						if (c[2].toLowerCase().contains(query.get("name").toLowerCase())) {
							course(xml, c);
						}
					}
				} else if (mode.equals("near_rad") && query.containsKey("lat") && query.containsKey("lon") && query.containsKey("rad")) {
					double lat = Double.parseDouble(query.get("lat")), lon = Double.parseDouble(query.get("lon"));
					for (String[] c : courses) {
						if (miles(lat, lon, Double.parseDouble(c[3]), Double.parseDouble(c[4])) <= Double.parseDouble(query.get("rad"))) {
							course(xml, c);
						}
					}
				} else if (mode.equals("holeinfo") && find(query.get("id")) != null) {
					course(xml, find(query.get("id")));
					for (String[] h : holes.get(query.get("id"))) {
						xml.append(" <hole><hole_num>").append(h[1]).append("</hole_num>");
						for (int tee = 1; tee <= 4 && tee + 1 < h.length; tee++) {
							String[] set = h[tee + 1].split(",");
							if (set.length == 3) {
								xml.append("<tee_" + tee + "_clr>").append(set[0]).append("</tee_" + tee + "_clr>")
										.append("<tee_" + tee + "_par>").append(set[1]).append("</tee_" + tee + "_par>")
										.append("<tee_" + tee + "_len>").append(set[2]).append("</tee_" + tee + "_len>");
							}
						}
						xml.append("</hole>\n");
					}
				} else {
					status = mode.equals("holeinfo") ? 404 : 400;
				}
				body = xml.append("</dgcr>\n").toString();
			}
		} catch (RuntimeException e) {
			status = 400;
			body = "";
		}
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	/** Checks an addround form and records the round: 200, or 400 (form), 401 (account), 404 (course). */
	private int addRound(Map<String, String> form) {
		if (!"addround".equals(form.get("mode"))) {
			return 400;
		}
		if (!username.equals(form.get("username")) || !passwordMd5.equals(form.get("password"))) {
			return 401;
		}
		String[] course = find(form.get("id"));
		if (course == null) {
			return 404;
		}
		int holeCount = holes.get(course[1]).size();
		if (!String.valueOf(holeCount).equals(form.get("holes")) || !String.valueOf(form.get("tee")).matches("[1-4]")
				|| form.get("score") == null) {
			return 400;
		}
		// The score is Base64 of a PHP array a:N:{i:0;i:S0;i:1;i:S1;...} with N the hole count.
		String array;
		try {
			array = new String(Base64.getMimeDecoder().decode(form.get("score")), StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return 400;
		}
		Matcher m = Pattern.compile("a:(\\d+):\\{((?:i:\\d+;i:[1-9]\\d*;)*)\\}").matcher(array);
		if (!m.matches() || Integer.parseInt(m.group(1)) != holeCount) {
			return 400;
		}
		List<String> strokes = new ArrayList<String>();
		Matcher pair = Pattern.compile("i:(\\d+);i:(\\d+);").matcher(m.group(2));
		while (pair.find()) {
			if (Integer.parseInt(pair.group(1)) != strokes.size()) {
				return 400;
			}
			strokes.add(pair.group(2));
		}
		if (strokes.size() != holeCount) {
			return 400;
		}
		Map<String, String> round = new HashMap<String, String>(form);
		round.put("strokes", String.join(",", strokes));
		rounds.add(round);
		return 200;
	}

	private String[] find(String id) {
		for (String[] c : courses) {
			if (c[1].equals(id)) {
				return c;
			}
		}
		return null;
	}

	private void course(StringBuilder xml, String[] c) {
		xml.append(" <course>");
		element(xml, "course_id", c[1]);
		element(xml, "name", c[2]);
		element(xml, "holes", String.valueOf(holes.get(c[1]).size()));
		element(xml, "latitude", c[3]);
		element(xml, "longitude", c[4]);
		element(xml, "city", c[5]);
		element(xml, "private", c[6]);
		element(xml, "paytoplay", c[7]);
		element(xml, "rating", c[8]);
		element(xml, "rating_img", "http://www.dgcoursereview.com/images/discs_" + c[8].replace('.', '_') + ".png");
		element(xml, "reviews", c[9]);
		element(xml, "dgcr_mobile_url", c[10]);
		xml.append("</course>\n");
	}

	private static void element(StringBuilder xml, String name, String value) {
		xml.append('<').append(name).append('>')
				.append(value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"))
				.append("</").append(name).append('>');
	}

	private static Map<String, String> form(String encoded) {
		Map<String, String> fields = new HashMap<String, String>();
		for (String pair : String.valueOf(encoded).split("&")) {
			String[] kv = pair.split("=", 2);
			fields.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
		}
		return fields;
	}

	/** Great-circle distance in miles. */
	private static double miles(double lat1, double lon1, double lat2, double lon2) {
		double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
		double a = Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
		return 3958.8 * 2 * Math.asin(Math.sqrt(a));
	}

	static String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
			return String.format("%032x", new BigInteger(1, digest));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
