/*
 * Stand-in for the app's backend web service, which doesn't exist here: the ChapterQuestionService the app calls
 * at elearning.example:84 and api.service.example:84, the privacy policy page at portal.example:83 and the MI form
 * at https://jsonblob.com/api/JSON_BLOB_ID. It listens on 127.0.0.1 (ports 84, 83 and 443); the JVM hosts file
 * stubs/hosts points those host names here. Its data comes from stubs/server/seed.json (or the file named by
 * -Dbackend.seed) and from what the app sent since the last reset; answers are worked out from both.
 * Tests call start(), reset(), data() and when("now+5s"); main() runs it alone (see README.md).
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.Provider;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

public class BackendStub {
	static final String SERVICE = "/ChapterQuestionService.svc/Json/";
	static final String TIME = "yyyy-MM-dd HH:mm:ss";
	// the form of the dates the app puts into result URLs (DateUtils.toFormat and quizStartTime)
	static final String URL_TIME = "yyyy-MM-dd'T'HH:mm:ss";
	static final Pattern RELATIVE = Pattern.compile("now(?:([+-]\\d+)([smhd]))?");
	static final Object LOCK = new Object();

	static final String OWNER = "backend-stub-listeners";

	private static volatile JsonObject state;
	private static Thread owner;

	/**
	 * Starts the three listeners and loads the seed data; nothing when this copy of the class already serves.
	 * Robolectric loads a copy of this class per sandbox: a copy that starts stops the one that held the ports.
	 */
	public static synchronized void start() {
		if (owner != null && owner.isAlive()) return;
		for (Thread other : Thread.getAllStackTraces().keySet()) {
			if (!other.getName().equals(OWNER)) continue;
			other.interrupt();
			try {
				other.join();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		reset();
		CountDownLatch ready = new CountDownLatch(1);
		Throwable[] error = new Throwable[1];
		// this daemon thread opens the listeners and closes them when interrupted; the server threads it starts
		// are daemons too, so they never keep a JVM alive
		Thread serving = new Thread(() -> {
			List<HttpServer> servers = new ArrayList<>();
			ExecutorService pool = Executors.newCachedThreadPool(r -> {
				Thread t = new Thread(r, "backend-stub");
				t.setDaemon(true);
				return t;
			});
			try {
				HttpServer service = HttpServer.create(new InetSocketAddress("127.0.0.1", 84), 0);
				servers.add(service);
				service.createContext(SERVICE, BackendStub::service);
				HttpServer portal = HttpServer.create(new InetSocketAddress("127.0.0.1", 83), 0);
				servers.add(portal);
				portal.createContext("/policy/PrivacyPolicy", BackendStub::policy);
				HttpsServer blob = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
				servers.add(blob);
				blob.setHttpsConfigurator(new HttpsConfigurator(tls()));
				blob.createContext("/api/", BackendStub::blob);
				for (HttpServer server : servers) {
					server.setExecutor(pool);
					server.start();
				}
				// one handshake now, so a TLS fault shows at start
				try (SSLSocket socket = (SSLSocket) HttpsURLConnection.getDefaultSSLSocketFactory().createSocket("127.0.0.1", 443)) {
					socket.startHandshake();
				}
				ready.countDown();
				Thread.sleep(Long.MAX_VALUE);
			} catch (InterruptedException e) {
				// asked to stop
			} catch (Throwable e) {
				error[0] = e;
			} finally {
				for (HttpServer server : servers) server.stop(0);
				pool.shutdownNow();
				ready.countDown();
			}
		}, OWNER);
		serving.setDaemon(true);
		serving.start();
		try {
			ready.await();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		if (error[0] != null) throw new IllegalStateException("backend stand-in could not start", error[0]);
		owner = serving;
	}

	/** Reloads the seed data, dropping everything the app sent. */
	public static void reset() {
		String seed = System.getProperty("backend.seed", "stubs/server/seed.json");
		try (Reader in = Files.newBufferedReader(Paths.get(seed), StandardCharsets.UTF_8)) {
			JsonObject data = JsonParser.parseReader(in).getAsJsonObject();
			resolveTimes(data, System.currentTimeMillis());
			for (String list : new String[]{"Results", "Feedback", "Logins", "SurveyAnswers", "NewSurveyAnswers"}) {
				if (!data.has(list)) data.add(list, new JsonArray());
			}
			synchronized (LOCK) {
				state = data;
			}
		} catch (IOException e) {
			throw new IllegalStateException("cannot read " + seed, e);
		}
	}

	/** The live data (seed plus what the app sent); tests may change it to arrange a case. */
	public static JsonObject data() {
		return state;
	}

	/** A time written as in the seed ("now", "now+5s", "now-2d") in the stand-in's form. */
	public static String when(String relative) {
		return resolve(relative, System.currentTimeMillis());
	}

	public static void main(String[] args) throws InterruptedException {
		start();
		System.out.println("Backend stand-in on 127.0.0.1: http :84" + SERVICE + ", http :83/policy/PrivacyPolicy, https :443/api/");
		Thread.currentThread().join();
	}

	// ---- the service on port 84 ----

	static void service(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath().substring(SERVICE.length());
		int slash = path.indexOf('/');
		String name = slash < 0 ? path : path.substring(0, slash);
		String arg = slash < 0 ? "" : path.substring(slash + 1);
		Map<String, String> q = query(ex.getRequestURI().getRawQuery());
		String body;
		try {
			synchronized (LOCK) {
				body = answer(name, arg, q);
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", "Request error: " + e);
			return;
		}
		if (body == null) send(ex, 404, "text/plain", "Not found.");
		else send(ex, 200, "application/json; charset=utf-8", body);
	}

	static String answer(String name, String arg, Map<String, String> q) {
		long now = System.currentTimeMillis();
		switch (name) {
			case "GetVersion":
				return state.get("Version").getAsString();
			case "DateTime":
				return "\"" + format(now, TIME + ".SSS") + "\"";
			case "Login": {
				JsonObject user = user(q.get("UserID"));
				boolean ok = user != null && str(user, "Password").equals(q.get("OldPassword"));
				if (ok) {
					JsonObject login = new JsonObject();
					login.addProperty("UserID", q.get("UserID"));
					login.addProperty("Version", q.get("Version"));
					login.addProperty("Token", q.get("Token"));
					login.addProperty("DateTime", format(now, TIME));
					list("Logins").add(login);
				}
				return String.valueOf(ok);
			}
			case "ChangePassword": {
				JsonObject user = user(q.get("UserID"));
				String next = q.get("NewPassword");
				if (user == null || !str(user, "Password").equals(q.get("OldPassword")) || next == null || next.isEmpty())
					return "false";
				user.addProperty("Password", next);
				return "true";
			}
			case "Chapter": {
				JsonArray out = new JsonArray();
				for (JsonObject c : objects("Chapters")) {
					if (!onOffer(c, now)) continue;
					JsonObject o = new JsonObject();
					for (String key : new String[]{"ChapterID", "ChapterTitle", "FromDate", "CategoryName", "SubCategoryName"})
						o.add(key, c.get(key));
					out.add(o);
				}
				return wrap("GetChapterResult", out);
			}
			case "QuestionOpt": {
				JsonObject c = find("Chapters", "ChapterID", arg);
				return c == null ? null : wrap("GetQustionOptResult", chapterQuiz(c));
			}
			case "MarketTypeList": {
				JsonArray out = new JsonArray();
				for (JsonObject m : objects("Markets")) {
					JsonObject o = new JsonObject();
					o.add("MarketTypeCode", m.get("MarketTypeCode"));
					out.add(o);
				}
				return wrap("GetMarketTypeListResult", out);
			}
			case "QustionsForMarket":
				return wrap("GetQustionsForMarketResult", marketQuiz(find("MarketQuizzes", "Market", arg.toUpperCase()), now));
			case "Notices": {
				JsonArray out = new JsonArray();
				List<JsonObject> notices = objects("Notices");
				notices.sort((a, b) -> str(b, "DateTime").compareTo(str(a, "DateTime")));
				for (JsonObject n : notices) {
					JsonObject o = new JsonObject();
					for (String key : new String[]{"ID", "Title", "Text", "DateTime"}) o.add(key, n.get(key));
					out.add(o);
				}
				return out.toString();
			}
			case "NoticesCount": {
				Set<String> read = new HashSet<>();
				for (String id : arg.split("-")) read.add(id.trim());
				int unread = 0;
				for (JsonObject n : objects("Notices")) if (!read.contains(str(n, "ID"))) unread++;
				return String.valueOf(unread);
			}
			case "Results":
				return arg.contains(",") ? storeResult(arg.split(",", -1), false) : results(arg);
			case "ResultsMarket":
				return storeResult(arg.split(",", -1), true);
			case "QueryApprovedList": {
				JsonArray out = new JsonArray();
				for (JsonObject query : objects("Queries")) {
					if (!str(query, "ChapterID").equals(arg)) continue;
					JsonObject o = new JsonObject();
					for (String key : new String[]{"QueryID", "QueryText", "QueryAnswer"}) o.add(key, query.get(key));
					out.add(o);
				}
				return out.toString();
			}
			case "PostQuery": {
				String chapter = q.getOrDefault("ChapterID", "");
				String text = q.getOrDefault("QueryText", "").trim();
				if (text.isEmpty() || (find("Chapters", "ChapterID", chapter) == null && find("MarketQuizzes", "MSTSL", chapter) == null))
					return "false";
				JsonObject query = new JsonObject();
				query.addProperty("QueryID", nextId("Queries", "QueryID"));
				query.addProperty("ChapterID", Integer.parseInt(chapter));
				query.addProperty("UserID", q.get("UserID"));
				query.addProperty("QueryText", text);
				query.addProperty("QueryAnswer", "");
				list("Queries").add(query);
				return "true";
			}
			case "FeedBack": {
				String text = q.getOrDefault("Text", "").trim();
				if (text.isEmpty()) return "false";
				JsonObject feedback = new JsonObject();
				feedback.addProperty("UserID", q.get("UserID"));
				feedback.addProperty("DateTime", q.get("DateTime"));
				feedback.addProperty("Text", text);
				list("Feedback").add(feedback);
				return "true";
			}
			case "Global":
				return wrap("GetGlobalResult", search(q.getOrDefault("keyWord", "").trim().toLowerCase(), now));
			case "SurveyByID": {
				JsonObject s = find("Surveys", "ID", arg);
				if (s == null) return null;
				JsonObject o = new JsonObject();
				o.add("SurveyText", s.get("SurveyText"));
				o.add("IsMultiple", s.get("IsMultiple"));
				JsonArray options = new JsonArray();
				JsonArray values = s.getAsJsonArray("Options");
				for (int i = 0; i < values.size(); i++) {
					JsonObject opt = new JsonObject();
					opt.addProperty("OptID", letter(i));
					opt.add("OptValue", values.get(i));
					options.add(opt);
				}
				o.add("SurveyList", options);
				return o.toString();
			}
			case "PostSurvey":
				return String.valueOf(storeSurveyAnswer(arg.split(",", -1), now));
			case "GetNewSurveyList": {
				JsonArray out = new JsonArray();
				for (JsonObject s : objects("NewSurveys")) {
					if (str(s, "ToDate").compareTo(format(now, TIME)) < 0 || answeredNewSurvey(q.get("UserID"), str(s, "SurveyHeadID")))
						continue;
					JsonObject o = new JsonObject();
					for (String key : new String[]{"SurveyHeadID", "SurveyHeadName", "ToDate"}) o.add(key, s.get(key));
					out.add(o);
				}
				return wrap("Data", out);
			}
			case "GetNewSurvey": {
				JsonObject s = find("NewSurveys", "SurveyHeadID", q.getOrDefault("SurveyHeadID", ""));
				return wrap("Data", s == null ? JsonNull.INSTANCE : detail(s));
			}
			case "PostNewSurvey":
				return postNewSurvey(q, now);
			case "GetMarketIntelligenceList": {
				JsonArray out = new JsonArray();
				for (JsonObject f : objects("MiForms")) {
					if (str(f, "ToDate").compareTo(format(now, TIME)) < 0) continue;
					JsonObject o = new JsonObject();
					for (String key : new String[]{"IntelligenceHeadID", "IntelligenceHeadName", "ToDate"}) o.add(key, f.get(key));
					out.add(o);
				}
				return wrap("GetMarketIntelligenceListResult", out);
			}
			case "GetComment": {
				JsonArray out = new JsonArray();
				String userId = q.getOrDefault("UserID", "");
				for (JsonObject c : objects("Comments")) {
					if (!str(c, "ChapterID").equals(q.get("ChapterID"))) continue;
					if (!"Yes".equalsIgnoreCase(str(c, "IsApproved")) && !userId.equals(str(c, "UserID"))) continue;
					JsonObject o = new JsonObject();
					o.addProperty("MasterSL", str(c, "MasterSL"));
					o.addProperty("UserID", str(c, "UserID"));
					JsonObject author = user(str(c, "UserID"));
					o.addProperty("UserName", author == null ? str(c, "UserID") : str(author, "UserName"));
					for (String key : new String[]{"EntryDate", "EvaluationValue", "IsApproved"}) o.add(key, c.get(key));
					out.add(o);
				}
				return wrap("GetCommentResult", out);
			}
			case "PostReadRatingComment":
				return wrap("PostReadRatingCommentResult", new JsonPrimitive(postEvaluation(q, now)));
			case "GetReadRating": {
				String chapter = q.getOrDefault("ChapterId", "");
				String result = find("Chapters", "ChapterID", chapter) == null ? "" : rating(chapter, q.getOrDefault("UserId", ""));
				return wrap("GetReadRatingResult", new JsonPrimitive(result));
			}
			case "EditDeleteComment":
				return wrap("EditDeleteCommentResult", new JsonPrimitive(editDeleteComment(q, now)));
			default:
				return null;
		}
	}

	static boolean onOffer(JsonObject chapter, long now) {
		String t = format(now, TIME);
		return str(chapter, "FromDate").compareTo(t) <= 0 && str(chapter, "ToDate").compareTo(t) >= 0;
	}

	/** The quiz part shared by chapters and market quizzes: question pool with codes "id-N", options "id-N-L". */
	static void addQuestions(JsonObject out, String id, JsonArray questions) {
		JsonArray list = new JsonArray();
		JsonArray answers = new JsonArray();
		for (int n = 1; n <= questions.size(); n++) {
			JsonObject src = questions.get(n - 1).getAsJsonObject();
			JsonObject question = new JsonObject();
			question.addProperty("QuestionCode", id + "-" + n);
			question.add("HtmlContent", src.get("Text"));
			JsonArray options = new JsonArray();
			JsonArray values = src.getAsJsonArray("Options");
			for (int i = 0; i < values.size(); i++) {
				JsonObject opt = new JsonObject();
				opt.addProperty("OptID", id + "-" + n + "-" + letter(i));
				opt.add("OptValue", values.get(i));
				options.add(opt);
			}
			question.add("OptList", options);
			list.add(question);
			for (JsonElement correct : src.getAsJsonArray("Answers")) {
				JsonObject ans = new JsonObject();
				ans.addProperty("AnsID", id + "-" + n + "-" + correct.getAsString());
				ans.add("AnswerDescription", src.get("Explanation"));
				answers.add(ans);
			}
		}
		out.add("QuestionList", list);
		out.add("OptAnsList", answers);
	}

	static JsonObject chapterQuiz(JsonObject c) {
		JsonObject o = new JsonObject();
		for (String key : new String[]{"ChapterID", "ChapterTitle", "CategoryName", "SubCategoryName", "FromDate", "ToDate",
				"TimeDuration", "QuestionForUser", "MarkPerQuestion", "HtmlContent"})
			o.add(key, c.get(key));
		addQuestions(o, str(c, "ChapterID"), c.getAsJsonArray("Questions"));
		return o;
	}

	/** This month's quiz of a market, its times worked out from now; QuizMonth null when the market has none. */
	static JsonObject marketQuiz(JsonObject m, long now) {
		JsonObject o = new JsonObject();
		if (m == null) {
			o.add("QuizMonth", JsonNull.INSTANCE);
			return o;
		}
		long start = parse(str(m, "StartAt"), TIME);
		int flexible = m.get("FlexibleTime").getAsInt(), duration = m.get("TimeDuration").getAsInt();
		int count = m.get("QuestionForUser").getAsInt();
		o.add("ChapterID", m.get("Market"));
		o.addProperty("ToDate", format(start + (flexible + duration) * 60000L, TIME));
		o.add("MSTSL", m.get("MSTSL"));
		o.addProperty("QuizMonth", format(start, "yyyy/MM/dd"));
		o.addProperty("StartTime", format(start, "HH:mm:ss"));
		o.addProperty("FlexibleTime", flexible);
		o.addProperty("TimeDuration", duration);
		o.add("QuestionTitle", m.get("QuestionTitle"));
		o.addProperty("QuestionForUser", count);
		o.add("MarkPerQuestion", m.get("MarkPerQuestion"));
		o.add("TotalMark", number(count * m.get("MarkPerQuestion").getAsDouble()));
		o.add("QuizAvailableDate", m.get("AvailableFrom"));
		o.addProperty("TimeInSecond", (start - now) / 1000);
		o.add("HtmlContent", m.get("HtmlContent"));
		addQuestions(o, str(m, "MSTSL"), m.getAsJsonArray("Questions"));
		return o;
	}

	/** Results/{date},{chapterId},{userId},{marks} and ResultsMarket/{date},{quizId},{market},{start},{userId},{marks},{battery}. */
	static String storeResult(String[] p, boolean market) {
		if (p.length != (market ? 7 : 4)) return "false";
		String id = p[1], userId = market ? p[4] : p[2], marks = market ? p[5] : p[3];
		JsonObject quiz = market ? find("MarketQuizzes", "MSTSL", id) : find("Chapters", "ChapterID", id);
		if (quiz == null || user(userId) == null) return "false";
		JsonObject r = new JsonObject();
		r.addProperty("Kind", market ? "Market" : "Chapter");
		r.addProperty("ID", Integer.parseInt(id));
		r.addProperty("UserID", userId);
		try {
			r.addProperty("Marks", Double.parseDouble(marks));
		} catch (NumberFormatException e) {
			return "false";
		}
		r.addProperty("DateTime", urlTime(p[0]));
		if (market) {
			r.addProperty("Market", p[2]);
			r.addProperty("StartTime", urlTime(p[3]));
			r.addProperty("Battery", p[6]);
		}
		list("Results").add(r);
		return "true";
	}

	/** One row per chapter or quiz the user took: the latest marks, with Average and Best over everyone's results. */
	static String results(String userId) {
		Map<String, List<JsonObject>> byQuiz = new HashMap<>();
		List<String> order = new ArrayList<>();
		for (JsonObject r : objects("Results")) {
			String key = str(r, "Kind") + ":" + str(r, "ID");
			byQuiz.computeIfAbsent(key, k -> new ArrayList<>()).add(r);
			if (str(r, "UserID").equals(userId)) {
				order.remove(key);
				order.add(0, key);
			}
		}
		JsonArray out = new JsonArray();
		for (String key : order) {
			List<JsonObject> all = byQuiz.get(key);
			JsonObject latest = null;
			double sum = 0, best = 0;
			for (JsonObject r : all) {
				double marks = r.get("Marks").getAsDouble();
				sum += marks;
				best = Math.max(best, marks);
				if (str(r, "UserID").equals(userId)) latest = r;
			}
			boolean market = key.startsWith("Market");
			JsonObject quiz = market ? find("MarketQuizzes", "MSTSL", str(latest, "ID")) : find("Chapters", "ChapterID", str(latest, "ID"));
			if (quiz == null) continue;
			double perQuestion = quiz.get("MarkPerQuestion").getAsDouble();
			JsonObject o = new JsonObject();
			o.add("ChapterID", latest.get("ID"));
			o.add("CategoryName", market ? new JsonPrimitive("Monthly Quiz") : quiz.get("CategoryName"));
			o.add("SubCategoryName", market ? quiz.get("Market") : quiz.get("SubCategoryName"));
			o.add("ChapterTitle", market ? quiz.get("QuestionTitle") : quiz.get("ChapterTitle"));
			o.addProperty("CurrectAnsCount", perQuestion > 0 ? Math.round(latest.get("Marks").getAsDouble() / perQuestion) : 0);
			o.add("QuestionForUser", quiz.get("QuestionForUser"));
			o.add("MarkPerQuestion", quiz.get("MarkPerQuestion"));
			o.add("Average", number(Math.round(sum / all.size() * 100) / 100.0));
			o.addProperty("Best", Math.round(best));
			o.add("DateTime", latest.get("DateTime"));
			out.add(o);
		}
		return out.toString();
	}

	static JsonArray search(String word, long now) {
		JsonArray out = new JsonArray();
		if (word.isEmpty()) return out;
		for (JsonObject c : objects("Chapters")) {
			String text = (str(c, "ChapterTitle") + " " + str(c, "CategoryName") + " " + str(c, "SubCategoryName")).toLowerCase();
			if (onOffer(c, now) && text.contains(word)) out.add(hit("Chapter", c.get("ChapterTitle"), c.get("ChapterID")));
		}
		for (JsonObject n : objects("Notices")) {
			if ((str(n, "Title") + " " + str(n, "Text")).toLowerCase().contains(word))
				out.add(hit("Notice", n.get("Title"), n.get("ID")));
		}
		return out;
	}

	static JsonObject hit(String type, JsonElement name, JsonElement id) {
		JsonObject o = new JsonObject();
		o.addProperty("Type", type);
		o.add("Name", name);
		o.add("ID", id);
		return o;
	}

	/** PostSurvey/{userId},{surveyId},{letters "A-C"}: one letter unless the survey takes several. */
	static boolean storeSurveyAnswer(String[] p, long now) {
		if (p.length != 3) return false;
		JsonObject s = find("Surveys", "ID", p[1]);
		if (s == null || p[2].isEmpty()) return false;
		String[] letters = p[2].split("-");
		if (letters.length > 1 && !"yes".equalsIgnoreCase(str(s, "IsMultiple"))) return false;
		int options = s.getAsJsonArray("Options").size();
		for (String l : letters) {
			if (l.length() != 1 || l.charAt(0) < 'A' || l.charAt(0) >= 'A' + options) return false;
		}
		JsonObject a = new JsonObject();
		a.addProperty("UserID", p[0]);
		a.addProperty("SurveyID", Integer.parseInt(p[1]));
		a.addProperty("Answer", p[2]);
		a.addProperty("DateTime", format(now, TIME));
		list("SurveyAnswers").add(a);
		return true;
	}

	/** A survey or MI form as SurveyDetail reads it. */
	static JsonObject detail(JsonObject s) {
		JsonObject o = new JsonObject();
		o.add("Questions", s.get("Questions"));
		return o;
	}

	static boolean answeredNewSurvey(String userId, String surveyId) {
		for (JsonObject a : objects("NewSurveyAnswers"))
			if (str(a, "UserID").equals(userId) && str(a, "SurveyHeadID").equals(surveyId)) return true;
		return false;
	}

	static String postNewSurvey(Map<String, String> q, long now) {
		JsonObject reply = new JsonObject();
		String userId = q.getOrDefault("UserID", ""), surveyId = q.getOrDefault("SurveyHeadID", "");
		JsonObject s = find("NewSurveys", "SurveyHeadID", surveyId);
		String problem = null;
		if (s == null || str(s, "ToDate").compareTo(format(now, TIME)) < 0) problem = "This survey is not available";
		else if (answeredNewSurvey(userId, surveyId)) problem = "You have already submitted this survey";
		if (problem == null) {
			JsonObject a = new JsonObject();
			a.addProperty("UserID", userId);
			a.addProperty("SurveyHeadID", Integer.parseInt(surveyId));
			a.add("Answers", JsonParser.parseString(q.getOrDefault("JsonString", "")).getAsJsonObject().getAsJsonArray("MasterList"));
			a.addProperty("DateTime", format(now, TIME));
			list("NewSurveyAnswers").add(a);
		}
		reply.addProperty("Status", problem == null);
		reply.addProperty("Message", problem == null ? "Survey submitted" : problem);
		return reply.toString();
	}

	/** Read: counts a read, answers the total. Rating: stores the user's rating, answers "own,avg,count". Comment: "masterSL,chapterId,comments". */
	static String postEvaluation(Map<String, String> q, long now) {
		String chapterId = q.getOrDefault("ChapterID", ""), userId = q.getOrDefault("UserID", "");
		String value = q.getOrDefault("EvaluationValue", "");
		JsonObject chapter = find("Chapters", "ChapterID", chapterId);
		if (chapter == null) return "";
		switch (q.getOrDefault("EvaluationType", "")) {
			case "Read": {
				int reads = (chapter.has("Reads") ? chapter.get("Reads").getAsInt() : 0) + 1;
				chapter.addProperty("Reads", reads);
				return String.valueOf(reads);
			}
			case "Rating": {
				double stars;
				try {
					stars = Double.parseDouble(value);
				} catch (NumberFormatException e) {
					return "";
				}
				if (stars < 1 || stars > 5) return "";
				JsonObject mine = null;
				for (JsonObject r : objects("Ratings"))
					if (str(r, "ChapterID").equals(chapterId) && str(r, "UserID").equals(userId)) mine = r;
				if (mine == null) {
					mine = new JsonObject();
					mine.addProperty("ChapterID", Integer.parseInt(chapterId));
					mine.addProperty("UserID", userId);
					list("Ratings").add(mine);
				}
				mine.addProperty("Value", stars);
				return rating(chapterId, userId);
			}
			case "Comment": {
				if (value.trim().isEmpty()) return "";
				int masterSl = nextId("Comments", "MasterSL");
				JsonObject c = new JsonObject();
				c.addProperty("MasterSL", masterSl);
				c.addProperty("ChapterID", Integer.parseInt(chapterId));
				c.addProperty("UserID", userId);
				c.addProperty("EvaluationValue", value);
				c.addProperty("IsApproved", "No");
				c.addProperty("EntryDate", format(now, TIME));
				list("Comments").add(c);
				int count = 0;
				for (JsonObject other : objects("Comments")) if (str(other, "ChapterID").equals(chapterId)) count++;
				return masterSl + "," + chapterId + "," + count;
			}
			default:
				return "";
		}
	}

	static String rating(String chapterId, String userId) {
		double sum = 0, own = 0;
		int count = 0;
		for (JsonObject r : objects("Ratings")) {
			if (!str(r, "ChapterID").equals(chapterId)) continue;
			sum += r.get("Value").getAsDouble();
			count++;
			if (str(r, "UserID").equals(userId)) own = r.get("Value").getAsDouble();
		}
		return own + "," + (count == 0 ? 0.0 : Math.round(sum / count * 10) / 10.0) + "," + count;
	}

	/** Only the author may change a comment, and only while it is not approved. */
	static boolean editDeleteComment(Map<String, String> q, long now) {
		JsonObject c = find("Comments", "MasterSL", q.getOrDefault("MasterSL", ""));
		if (c == null || !str(c, "UserID").equals(q.get("UserID")) || "Yes".equalsIgnoreCase(str(c, "IsApproved"))) return false;
		String op = q.getOrDefault("OperationType", "");
		if (op.equalsIgnoreCase("Delete")) return list("Comments").remove(c);
		String value = q.getOrDefault("EvaluationValue", "");
		if (!op.equalsIgnoreCase("Edit") || value.trim().isEmpty()) return false;
		c.addProperty("EvaluationValue", value);
		c.addProperty("EntryDate", format(now, TIME));
		return true;
	}

	// ---- the privacy policy page (port 83) and the MI form blob (https 443) ----

	static void policy(HttpExchange ex) throws IOException {
		send(ex, 200, "text/html; charset=utf-8", state.get("PrivacyPolicy").getAsString());
	}

	static void blob(HttpExchange ex) throws IOException {
		String id = ex.getRequestURI().getPath().substring("/api/".length());
		JsonObject form = null;
		synchronized (LOCK) {
			JsonObject mi = find("MiForms", "BlobID", id);
			if (mi != null) form = detail(mi);
		}
		if (form == null) send(ex, 404, "application/json", "{\"message\":\"Blob not found\"}");
		else send(ex, 200, "application/json; charset=utf-8", wrap("Data", form));
	}

	/**
	 * A self-signed certificate for jsonblob.com made with keytool under <build dir>/backend-stub (Maven's
	 * -Dbuild.dir, which surefire hands on to the tests, else target), and this JVM told to trust it (the JDK's CAs
	 * plus it) through javax.net.ssl.trustStore and HttpsURLConnection's default factory.
	 */
	static SSLContext tls() throws Exception {
		File dir = new File(System.getProperty("build.dir", "target"), "backend-stub").getAbsoluteFile();
		dir.mkdirs();
		File keys = new File(dir, "jsonblob.p12"), trust = new File(dir, "truststore.p12");
		char[] password = "changeit".toCharArray();
		if (!keys.exists()) {
			Process p = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(),
					"-genkeypair", "-alias", "jsonblob", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
					"-dname", "CN=jsonblob.com", "-ext", "SAN=dns:jsonblob.com", "-storetype", "PKCS12",
					"-keystore", keys.getPath(), "-storepass", "changeit", "-keypass", "changeit").inheritIO().start();
			if (p.waitFor() != 0) throw new IOException("keytool failed");
		}
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(keys)) {
			keyStore.load(in, password);
		}
		KeyStore trustStore = KeyStore.getInstance("PKCS12");
		trustStore.load(null, password);
		File cacerts = Paths.get(System.getProperty("java.home"), "lib", "security", "cacerts").toFile();
		if (cacerts.exists()) {
			KeyStore ca = KeyStore.getInstance(cacerts, "changeit".toCharArray());
			for (Enumeration<String> e = ca.aliases(); e.hasMoreElements(); ) {
				String alias = e.nextElement();
				if (ca.isCertificateEntry(alias)) trustStore.setCertificateEntry(alias, ca.getCertificate(alias));
			}
		}
		// Unlike the public blob service, whose certificate chains to a public CA, this stub
		// serves a self-signed certificate. It is therefore added to a trust store that becomes
		// the JVM's default for the whole process.
		trustStore.setCertificateEntry("jsonblob.com-stand-in", keyStore.getCertificate("jsonblob"));
		try (OutputStream out = new FileOutputStream(trust)) {
			trustStore.store(out, password);
		}
		System.setProperty("javax.net.ssl.trustStore", trust.getPath());
		System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
		System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		tmf.init(trustStore);
		Provider provider = conscrypt();
		SSLContext client = provider == null ? SSLContext.getInstance("TLS") : SSLContext.getInstance("TLS", provider);
		client.init(null, tmf.getTrustManagers(), null);
		HttpsURLConnection.setDefaultSSLSocketFactory(client.getSocketFactory());
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keyStore, password);
		SSLContext server = provider == null ? SSLContext.getInstance("TLS") : SSLContext.getInstance("TLS", provider);
		server.init(kmf.getKeyManagers(), null, null);
		return server;
	}

	/**
	 * Conscrypt when it is on the class path (Robolectric's): Robolectric puts it first among the security providers,
	 * after which the JDK's own TLS fails its handshakes; Conscrypt's works whatever the order.
	 */
	static Provider conscrypt() {
		try {
			return (Provider) Class.forName("org.conscrypt.OpenSSLProvider").getDeclaredConstructor().newInstance();
		} catch (Exception | LinkageError e) {
			return null;
		}
	}

	// ---- helpers ----

	static void send(HttpExchange ex, int code, String type, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}

	static Map<String, String> query(String raw) {
		Map<String, String> q = new HashMap<>();
		if (raw == null) return q;
		for (String pair : raw.split("&")) {
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq), value = eq < 0 ? "" : pair.substring(eq + 1);
			try {
				value = URLDecoder.decode(value, StandardCharsets.UTF_8);
			} catch (IllegalArgumentException e) {
				// kept as sent
			}
			q.put(key, value);
		}
		return q;
	}

	static String wrap(String key, JsonElement value) {
		JsonObject o = new JsonObject();
		o.add(key, value);
		return o.toString();
	}

	static JsonArray list(String name) {
		return state.getAsJsonArray(name);
	}

	static List<JsonObject> objects(String name) {
		return array(list(name));
	}

	static List<JsonObject> array(JsonArray a) {
		List<JsonObject> out = new ArrayList<>();
		for (JsonElement e : a) out.add(e.getAsJsonObject());
		return out;
	}

	static JsonObject find(String name, String key, String value) {
		for (JsonObject o : objects(name)) if (str(o, key).equals(value)) return o;
		return null;
	}

	static JsonObject user(String userId) {
		return userId == null ? null : find("Users", "UserID", userId);
	}

	static int nextId(String name, String key) {
		int max = 0;
		for (JsonObject o : objects(name)) max = Math.max(max, o.get(key).getAsInt());
		return max + 1;
	}

	static String str(JsonObject o, String key) {
		JsonElement e = o.get(key);
		return e == null || e.isJsonNull() ? "" : e.getAsString();
	}

	static JsonPrimitive number(double d) {
		return d == Math.rint(d) ? new JsonPrimitive((long) d) : new JsonPrimitive(d);
	}

	static String letter(int index) {
		return String.valueOf((char) ('A' + index));
	}

	static String format(long millis, String pattern) {
		return new SimpleDateFormat(pattern).format(new Date(millis));
	}

	static long parse(String text, String pattern) {
		SimpleDateFormat f = new SimpleDateFormat(pattern);
		f.setLenient(false);
		ParsePosition pos = new ParsePosition(0);
		Date d = f.parse(text, pos);
		return d == null || pos.getIndex() != text.length() ? -1 : d.getTime();
	}

	/** A date from a result URL in the stand-in's own form, or as sent when it is not in the app's form. */
	static String urlTime(String text) {
		long t = parse(text, URL_TIME);
		return t < 0 ? text : format(t, TIME);
	}

	static String resolve(String text, long now) {
		Matcher m = RELATIVE.matcher(text);
		if (!m.matches()) return text;
		long offset = 0;
		if (m.group(1) != null) {
			long unit = "s".equals(m.group(2)) ? 1000L : "m".equals(m.group(2)) ? 60000L : "h".equals(m.group(2)) ? 3600000L : 86400000L;
			offset = Long.parseLong(m.group(1)) * unit;
		}
		return format(now + offset, TIME);
	}

	/** Turns every "now±N[smhd]" string of the seed into a time, all from one instant. */
	static void resolveTimes(JsonElement e, long now) {
		if (e.isJsonObject()) {
			for (Map.Entry<String, JsonElement> entry : e.getAsJsonObject().entrySet()) {
				JsonElement v = entry.getValue();
				if (v.isJsonPrimitive() && v.getAsJsonPrimitive().isString()) entry.setValue(new JsonPrimitive(resolve(v.getAsString(), now)));
				else resolveTimes(v, now);
			}
		} else if (e.isJsonArray()) {
			for (JsonElement v : e.getAsJsonArray()) resolveTimes(v, now);
		}
	}
}
