/*
 * Stand-in for the app's cloud server (http://HOST:PORT/AccuroFitSvr/api/...), which can't be had:
 * a small working replacement written from what the app sends (the request params' JSON fields)
 * and what its screens read from the replies. It listens on 127.0.0.1 and keeps everything it is
 * sent in memory for as long as it runs.
 *
 * Mail is a stand-in too: each mail is printed on System.out, one line each:
 *   MAIL to <email>: code <code>          the verification code (register, PUT User/-9, PUT Host/0)
 *   MAIL to <email>: password <password>  forgot password
 *
 * Endpoints under /AccuroFitSvr/api/ (repeated slashes allowed; bodies are JSON):
 *   POST User                       register          -> "ok:<bodyId>" | "Sorry, ..."
 *   GET  Mob/GetMobLoginInfo/{email}?sPswd=..          -> [{"_nType":10,"_nBodyId":..,"_sTagId":..}] | []
 *   PUT  User/-9                    new code          -> <bodyId> | -1
 *   POST Mob                        ActCode: verify   -> "OK" | "Wrong verification code"
 *                                   else personal info -> "OK" | -1
 *   PUT  Host/0                     forgot password   -> "OK" | "actcode<bodyId>" | empty
 *   PUT  Mob/{bodyId}               profile field or goal (m_nUnitType) -> "OK" | -1
 *   GET  User/{bodyId}              profile (AppUserBean's fields)
 *   DELETE Host/{bodyId}            goals [{_nGoalId,_nType,_fGoalVal,_nGoalUn,...}]
 *   POST Host                       new id (hType 0 heart session, 21 blood, 41 weight, 42 fat) -> <id>
 *   PUT  Mhm/{bodyId}               session start / value / end / statistics -> "OK" | -1
 *   GET  Msync?id=..&exist=(..)     count of heart values of sessions not in exist
 *   PUT  Msync?id=..                _nSyncPos -> [one value with its session header]
 *   POST Msync                      hType 4 activity class, 99 delete -> "OK" | -1
 *   PUT  Mwfb/{bodyId}              blood reading -> "OK" | -1
 *   POST Bld                        readings in FrDt..ToDt, oldest first -> [{BldpHval,BldpLval,Hrate,MeasDate,MeasId}]
 *   POST Mfw                        weight (_nType 5) or fat (6) -> [the stored upload] | []
 *   PUT  Mfw/{bodyId}               bind a WiFi scale (_sDevId) -> "OK" | -1
 *   DELETE Mfw/{bodyId}             takes the scale's latest reading -> [WifiWgtResult] | []
 *   DELETE Wgt?id=..&exist=(..)&idx=1|2   count of weights (1) or fats (2) not in exist
 *   PUT  Wgt?id=..                  hType 1|2, _nSyncPos -> [one weight or fat]
 * Extra endpoint, outside the app's API, sending a reading as the WiFi scale would:
 *   POST /scale/{devId}  {"weight":72.5,"fat":23.5,"water":55}  (kg, percent; fat and water
 *   optional) -> "OK:<number of bodies bound to devId>"
 *
 * Run: java -cp target/classes:<gson jar> cloudstub.CloudServer [port]   (8080 by default)
 */
package cloudstub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CloudServer {

	private static final String PREFIX = "/AccuroFitSvr/api/";

	private static class Session {
		int id;
		int actType = 0;
		String start = "";
		String end = "";
		List<JsonObject> values = new ArrayList<JsonObject>();
		Map<Integer, JsonObject> stats = new HashMap<Integer, JsonObject>();
	}

	private static class Account {
		int id;
		String email;
		String password;
		String code;
		boolean verified = false;
		JsonObject profile = new JsonObject();
		Map<Integer, JsonObject> goals = new LinkedHashMap<Integer, JsonObject>();
		Map<Integer, Session> sessions = new LinkedHashMap<Integer, Session>();
		List<JsonObject> bloods = new ArrayList<JsonObject>();
		List<JsonObject> weights = new ArrayList<JsonObject>();
		List<JsonObject> fats = new ArrayList<JsonObject>();
		String scaleId = "";
		JsonObject wifi;
		List<JsonObject> heartSync = new ArrayList<JsonObject>();
		List<JsonObject> wgtSync = new ArrayList<JsonObject>();
		List<JsonObject> fatSync = new ArrayList<JsonObject>();
	}

	private final HttpServer mServer;
	private final Map<Integer, Account> mAccounts = new LinkedHashMap<Integer, Account>();
	private final SecureRandom mRandom = new SecureRandom();
	private int mNextId = 1;

	private CloudServer(int port) throws IOException {
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		mServer.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				String reply;
				int status = 200;
				try {
					reply = dispatch(ex);
					if (reply == null) {
						status = 404;
						reply = "";
					}
				} catch (Exception e) {
					status = 500;
					reply = String.valueOf(e);
				}
				byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
				boolean json = reply.startsWith("[") || reply.startsWith("{");
				ex.getResponseHeaders().set("Content-Type",
						(json ? "application/json" : "text/plain") + "; charset=utf-8");
				ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
				OutputStream os = ex.getResponseBody();
				os.write(bytes);
				os.close();
			}
		});
		mServer.start();
	}

	public static CloudServer start(int port) throws IOException {
		return new CloudServer(port);
	}

	public int getPort() {
		return mServer.getAddress().getPort();
	}

	public void stop() {
		mServer.stop(0);
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		CloudServer server = start(port);
		System.out.println("Cloud stand-in listening on 127.0.0.1:" + server.getPort());
	}

	/** Returns the reply, or null for an unknown path. */
	private synchronized String dispatch(HttpExchange ex) throws IOException {
		String method = ex.getRequestMethod();
		String path = ex.getRequestURI().getPath().replaceAll("/+", "/");
		Map<String, String> query = parseQuery(ex.getRequestURI().getRawQuery());
		JsonObject b = parseBody(ex.getRequestBody());
		if (path.startsWith("/scale/") && method.equals("POST")) {
			return scaleReading(path.substring(7), b);
		}
		if (!path.startsWith(PREFIX)) {
			return null;
		}
		String[] seg = path.substring(PREFIX.length()).split("/");
		String arg = seg.length > 1 ? seg[1] : "";
		Account q = account(query.get("id"));
		switch (method + " " + seg[0]) {
		case "POST User":
			return register(b);
		case "GET Mob":
			return seg.length > 2 ? login(seg[2], query.get("sPswd")) : null;
		case "PUT User":
			return newCode(b);
		case "POST Mob":
			return b.has("ActCode") ? verify(b) : personalInfo(b);
		case "PUT Host":
			return forgotPassword(b);
		case "PUT Mob":
			return updateProfile(account(arg), b);
		case "GET User":
			return account(arg) == null ? "" : account(arg).profile.toString();
		case "DELETE Host":
			return goals(account(arg));
		case "POST Host":
			return newId(account(str(b, "BodyId")), num(b, "hType"));
		case "PUT Mhm":
			return heartUpload(account(arg), b);
		case "GET Msync":
			return heartCount(q, query.get("exist"));
		case "PUT Msync":
			return q == null ? "[]" : record(q.heartSync, num(b, "_nSyncPos"));
		case "POST Msync":
			return heartChange(account(str(b, "BodyId")), b);
		case "PUT Mwfb":
			return bloodUpload(account(arg), b);
		case "POST Bld":
			return bloodDownload(account(str(b, "BodyId")), str(b, "FrDt"), str(b, "ToDt"));
		case "POST Mfw":
			return weightUpload(account(str(b, "_nBodyId")), b);
		case "PUT Mfw":
			return bindScale(account(arg), str(b, "_sDevId"));
		case "DELETE Mfw":
			return takeWifiReading(account(arg));
		case "DELETE Wgt":
			return weightCount(q, query.get("exist"), query.get("idx"));
		case "PUT Wgt":
			return q == null ? "[]" : record(num(b, "hType") == 2 ? q.fatSync : q.wgtSync, num(b, "_nSyncPos"));
		default:
			return null;
		}
	}

	// ---- account ----

	private String register(JsonObject b) {
		String email = str(b, "Email").trim();
		String pwd = str(b, "Password");
		if (email.equals("") || pwd.equals("")) {
			return "Sorry, email and password are needed";
		}
		if (findByEmail(email) != null) {
			return "Sorry, the email " + email + " is already registered";
		}
		Account a = new Account();
		a.id = mNextId++;
		a.email = email;
		a.password = pwd;
		JsonObject p = a.profile;
		p.addProperty("Email", email);
		p.addProperty("Gender", 1);
		p.addProperty("BodyBirthDay", "");
		p.addProperty("FirstName", str(b, "FirstName"));
		p.addProperty("LastName", str(b, "LastName"));
		p.addProperty("BodyHgt", 0);
		p.addProperty("HgtUnit", 1);
		p.addProperty("BodyWgt", 0);
		p.addProperty("WgtUnit", 1);
		p.addProperty("FitLvl", 1);
		p.addProperty("ChestSize", 0);
		p.addProperty("WaistLine", 0);
		mAccounts.put(a.id, a);
		mailCode(a);
		return "ok:" + a.id;
	}

	private String login(String email, String pwd) {
		JsonArray list = new JsonArray();
		Account a = findByEmail(email);
		if (a != null && a.password.equals(pwd)) {
			JsonObject o = new JsonObject();
			o.addProperty("_nType", 10);
			o.addProperty("_nBodyId", a.id);
			o.addProperty("_sTagId", a.verified ? String.valueOf(a.id) : "-1");
			list.add(o);
		}
		return list.toString();
	}

	private String newCode(JsonObject b) {
		Account a = findByEmail(str(b, "Email"));
		if (a == null || !a.password.equals(str(b, "Password"))) {
			return "-1";
		}
		mailCode(a);
		return String.valueOf(a.id);
	}

	private String verify(JsonObject b) {
		Account a = account(str(b, "BodyId"));
		if (a == null || a.code == null || !a.code.equals(str(b, "ActCode").trim())) {
			return "Wrong verification code";
		}
		a.verified = true;
		return "OK";
	}

	private String personalInfo(JsonObject b) {
		Account a = account(str(b, "BodyId"));
		if (a == null) {
			return "-1";
		}
		JsonObject p = a.profile;
		p.addProperty("Gender", num(b, "Gender"));
		p.addProperty("BodyHgt", dbl(b, "BodyHgt"));
		p.addProperty("BodyWgt", dbl(b, "BodyWgt"));
		p.addProperty("WgtUnit", num(b, "WgtUnit"));
		p.addProperty("HgtUnit", num(b, "HgtUnit"));
		p.addProperty("BodyBirthDay", str(b, "BodyBirthDay"));
		p.addProperty("FitLvl", num(b, "FitLvl"));
		return "OK";
	}

	private String forgotPassword(JsonObject b) {
		Account a = findByEmail(str(b, "Email"));
		if (a == null) {
			return "";
		}
		if (!a.verified) {
			mailCode(a);
			return "actcode" + a.id;
		}
		System.out.println("MAIL to " + a.email + ": password " + a.password);
		return "OK";
	}

	/** The name, birthday and size fields and the goals all come here, told apart by m_nUnitType. */
	private String updateProfile(Account a, JsonObject b) {
		if (a == null) {
			return "-1";
		}
		JsonObject p = a.profile;
		int type = num(b, "m_nUnitType");
		String value = str(b, "m_fGoalVal");
		// A size (start weight, height, chest, waist) must be a positive number.
		if ((type == 7 || type == 8 || type == 23 || type == 24) && dbl(b, "m_fGoalVal") <= 0) {
			return "-1";
		}
		switch (type) {
		case 1:
		case 2:
			// Both names come joined by one space; the stored other name tells where to cut.
			String first = p.get("FirstName").getAsString();
			String last = p.get("LastName").getAsString();
			int cut = value.lastIndexOf(' ');
			String name;
			if (type == 1) {
				name = value.endsWith(" " + last) ? value.substring(0, value.length() - last.length() - 1)
						: (cut < 0 ? value : value.substring(0, cut));
			} else {
				name = value.startsWith(first + " ") ? value.substring(first.length() + 1)
						: value.substring(cut + 1);
			}
			if (name.trim().equals("")) {
				return "-1";
			}
			p.addProperty(type == 1 ? "FirstName" : "LastName", name.trim());
			break;
		case 5:
			p.addProperty("BodyBirthDay", value);
			break;
		case 6:
			p.addProperty("Gender", num(b, "m_fGoalVal"));
			break;
		case 7:
			p.addProperty("BodyWgt", dbl(b, "m_fGoalVal"));
			p.addProperty("WgtUnit", num(b, "m_nValUnit"));
			break;
		case 8:
			p.addProperty("BodyHgt", dbl(b, "m_fGoalVal"));
			p.addProperty("HgtUnit", num(b, "m_nValUnit"));
			break;
		case 9:
			p.addProperty("FitLvl", num(b, "m_fGoalVal"));
			break;
		case 23:
			p.addProperty("ChestSize", dbl(b, "m_fGoalVal"));
			break;
		case 24:
			p.addProperty("WaistLine", dbl(b, "m_fGoalVal"));
			break;
		case 11:
		case 12:
		case 13:
		case 14:
			// One goal per type: a new type gets a new id, a known one keeps its id.
			JsonObject g = a.goals.get(type);
			if (g == null) {
				g = new JsonObject();
				g.addProperty("_nGoalId", mNextId++);
				g.addProperty("_nType", type);
				g.addProperty("_sLocaInfo", "");
				g.addProperty("_sProgNes", "");
				g.addProperty("_sGrpNes", "");
				a.goals.put(type, g);
			}
			g.addProperty("_fGoalVal", dbl(b, "m_fGoalVal"));
			g.addProperty("_nGoalUn", num(b, "m_nValUnit"));
			break;
		default:
			return "-1";
		}
		return "OK";
	}

	private String goals(Account a) {
		JsonArray list = new JsonArray();
		if (a != null) {
			for (JsonObject g : a.goals.values()) {
				list.add(g);
			}
		}
		return list.toString();
	}

	/** A heart session (hType 0) is opened under the new id; the other types only take an id. */
	private String newId(Account a, int hType) {
		if (a == null) {
			return "-1";
		}
		int id = mNextId++;
		if (hType == 0) {
			Session s = new Session();
			s.id = id;
			a.sessions.put(id, s);
		}
		return String.valueOf(id);
	}

	// ---- heart ----

	private String heartUpload(Account a, JsonObject b) {
		Session s = a == null ? null : a.sessions.get(num(b, "m_nHrateId"));
		if (s == null) {
			return "-1";
		}
		if (b.has("m_nStatClass")) {
			s.stats.put(num(b, "m_nStatClass"), b);
		} else if (b.has("HrateVal")) {
			JsonObject v = new JsonObject();
			v.addProperty("time", str(b, "MeasTime"));
			v.addProperty("value", num(b, "HrateVal"));
			s.values.add(v);
		} else {
			if (b.has("m_sStart")) {
				s.start = str(b, "m_sStart");
			}
			if (b.has("m_sEnd")) {
				s.end = str(b, "m_sEnd");
			}
		}
		return "OK";
	}

	/** Lines up, for the PUT Msync that follow, every value of the sessions the app lacks. */
	private String heartCount(Account a, String exist) {
		if (a == null) {
			return "0";
		}
		List<String> have = ids(exist);
		a.heartSync.clear();
		for (Session s : a.sessions.values()) {
			if (have.contains(String.valueOf(s.id))) {
				continue;
			}
			for (JsonObject v : s.values) {
				JsonObject r = new JsonObject();
				r.addProperty("nHrateId", s.id);
				r.addProperty("_nActType", s.actType);
				r.addProperty("DtStart", s.start);
				r.addProperty("DtEnd", s.end);
				r.addProperty("_sMemory", "0");
				r.addProperty("_sHrateTime", v.get("time").getAsString());
				r.addProperty("_nHrateVal", v.get("value").getAsInt());
				a.heartSync.add(r);
			}
		}
		return String.valueOf(a.heartSync.size());
	}

	private String heartChange(Account a, JsonObject b) {
		Session s = a == null ? null : a.sessions.get(num(b, "m_nHrateId"));
		if (s == null) {
			return "-1";
		}
		int hType = num(b, "hType");
		if (hType == 4) {
			s.actType = num(b, "_nActType");
		} else if (hType == 99) {
			a.sessions.remove(s.id);
		}
		return "OK";
	}

	// ---- blood ----

	private String bloodUpload(Account a, JsonObject b) {
		if (a == null) {
			return "-1";
		}
		JsonObject r = new JsonObject();
		r.addProperty("MeasId", num(b, "MeasId"));
		r.addProperty("BldpHval", num(b, "BldpHval"));
		r.addProperty("BldpLval", num(b, "BldpLval"));
		r.addProperty("Hrate", num(b, "Hrate"));
		r.addProperty("MeasDate", str(b, "MeasDate"));
		replaceByMeasId(a.bloods, r);
		return "OK";
	}

	/** The readings in FrDt..ToDt, oldest first. */
	private String bloodDownload(Account a, String frDt, String toDt) {
		List<JsonObject> found = new ArrayList<JsonObject>();
		if (a != null) {
			long from = time(frDt, Long.MIN_VALUE);
			long to = time(toDt, Long.MAX_VALUE);
			for (JsonObject r : a.bloods) {
				long t = time(r.get("MeasDate").getAsString(), -1);
				if (t >= from && t <= to) {
					found.add(r);
				}
			}
		}
		found.sort(Comparator.comparingLong(r -> time(r.get("MeasDate").getAsString(), -1)));
		return found.toString();
	}

	// ---- weight ----

	private String weightUpload(Account a, JsonObject b) {
		if (a == null) {
			return "[]";
		}
		if (num(b, "_nType") == 6) {
			replaceByMeasId(a.fats, fat(num(b, "_nMeasFatId"), str(b, "_sCurtDateTime"),
					dbl(b, "_fFatVal"), dbl(b, "_fWatVal")));
		} else {
			replaceByMeasId(a.weights, weight(num(b, "_nMeasWgtId"), str(b, "_sCurtDateTime"),
					dbl(b, "_fWgtVal"), num(b, "_nWgtUnit")));
		}
		return "[" + b + "]";
	}

	private String bindScale(Account a, String devId) {
		if (a == null || devId.equals("")) {
			return "-1";
		}
		a.scaleId = devId;
		return "OK";
	}

	private String takeWifiReading(Account a) {
		if (a == null || a.wifi == null) {
			return "[]";
		}
		String reply = "[" + a.wifi + "]";
		a.wifi = null;
		return reply;
	}

	/** A WiFi scale's reading goes to every body bound to its device id, as stored records too. */
	private String scaleReading(String devId, JsonObject b) {
		int count = 0;
		String now = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss").format(new Date());
		for (Account a : mAccounts.values()) {
			if (devId.equals("") || !devId.equals(a.scaleId)) {
				continue;
			}
			double fat = dbl(b, "fat");
			double water = dbl(b, "water");
			int wgtId = mNextId++;
			int fatId = fat > 0 ? mNextId++ : 0;
			a.weights.add(weight(wgtId, now, dbl(b, "weight"), 1));
			if (fat > 0) {
				a.fats.add(fat(fatId, now, fat, water));
			}
			JsonObject r = new JsonObject();
			r.addProperty("_nBodyId", a.id);
			r.addProperty("_sDevId", devId);
			r.addProperty("_fWgtVal", dbl(b, "weight"));
			r.addProperty("_nWgtUnit", 1);
			r.addProperty("_sCurtDateTime", now);
			// the scale sends fat in tenths of a percent
			r.addProperty("_fFatVal", fat * 10);
			r.addProperty("_fWatVal", water);
			r.addProperty("_nOthVal1", 0);
			r.addProperty("_nOthVal2", 0);
			r.addProperty("_nMeasWgtId", wgtId);
			r.addProperty("_nMeasFatId", fatId);
			a.wifi = r;
			count++;
		}
		return "OK:" + count;
	}

	/** Lines up, for the PUT Wgt that follow, the weights (idx 1) or fats (idx 2) the app lacks. */
	private String weightCount(Account a, String exist, String idx) {
		if (a == null) {
			return "0";
		}
		boolean isFat = "2".equals(idx);
		List<JsonObject> sync = isFat ? a.fatSync : a.wgtSync;
		List<String> have = ids(exist);
		sync.clear();
		for (JsonObject r : isFat ? a.fats : a.weights) {
			if (!have.contains(r.get("MeasId").getAsString())) {
				sync.add(r);
			}
		}
		return String.valueOf(sync.size());
	}

	private static JsonObject weight(int measId, String date, double value, int unit) {
		JsonObject r = new JsonObject();
		r.addProperty("id", "w" + measId);
		r.addProperty("MeasId", measId);
		r.addProperty("MeasDate", date);
		r.addProperty("WgtValue", value);
		r.addProperty("MeasUnit", unit);
		return r;
	}

	private static JsonObject fat(int measId, String date, double fat, double water) {
		JsonObject r = new JsonObject();
		r.addProperty("id", "f" + measId);
		r.addProperty("MeasId", measId);
		r.addProperty("MeasDate", date);
		r.addProperty("_dFatValue", fat);
		r.addProperty("_dWatValue", water);
		return r;
	}

	// ---- helpers ----

	private void mailCode(Account a) {
		a.code = String.format("%06d", mRandom.nextInt(1000000));
		System.out.println("MAIL to " + a.email + ": code " + a.code);
	}

	private Account findByEmail(String email) {
		for (Account a : mAccounts.values()) {
			if (a.email.equalsIgnoreCase(email == null ? "" : email.trim())) {
				return a;
			}
		}
		return null;
	}

	private Account account(String id) {
		try {
			return mAccounts.get(Integer.valueOf(id.trim()));
		} catch (Exception e) {
			return null;
		}
	}

	private static String record(List<JsonObject> list, int pos) {
		if (pos < 0 || pos >= list.size()) {
			return "[]";
		}
		return "[" + list.get(pos) + "]";
	}

	private static void replaceByMeasId(List<JsonObject> list, JsonObject r) {
		for (Iterator<JsonObject> it = list.iterator(); it.hasNext();) {
			if (it.next().get("MeasId").getAsInt() == r.get("MeasId").getAsInt()) {
				it.remove();
			}
		}
		list.add(r);
	}

	/** "(1,2,3)" as the app sends the ids it already holds. */
	private static List<String> ids(String exist) {
		List<String> list = new ArrayList<String>();
		if (exist != null) {
			for (String s : exist.replace("(", "").replace(")", "").split(",")) {
				if (!s.trim().equals("")) {
					list.add(s.trim());
				}
			}
		}
		return list;
	}

	private static long time(String s, long def) {
		try {
			return new SimpleDateFormat("MM/dd/yyyy HH:mm:ss").parse(s).getTime();
		} catch (Exception e) {
			return def;
		}
	}

	private static String str(JsonObject o, String key) {
		JsonElement e = o.get(key);
		return e == null || e.isJsonNull() ? "" : e.getAsString();
	}

	private static double dbl(JsonObject o, String key) {
		try {
			return Double.parseDouble(str(o, key).trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static int num(JsonObject o, String key) {
		return (int) dbl(o, key);
	}

	private static JsonObject parseBody(InputStream in) throws IOException {
		String text = new String(in.readAllBytes(), StandardCharsets.UTF_8).trim();
		if (text.startsWith("{")) {
			return JsonParser.parseString(text).getAsJsonObject();
		}
		return new JsonObject();
	}

	private static Map<String, String> parseQuery(String raw) throws IOException {
		Map<String, String> map = new HashMap<String, String>();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
				}
			}
		}
		return map;
	}
}
