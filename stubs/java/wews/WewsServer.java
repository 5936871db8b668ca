/*
 * Stand-in for the WEWS web service.
 *
 * The real WEWS SOAP service (namespace http://ixberio/) cannot be had here.
 * This class is a small replacement for it, for runs and tests on 127.0.0.1:
 * it answers the same SOAP 1.1 calls the app makes, serves the words, packages
 * and pictures listed in a plain data file (stubs/wews-data.txt) and keeps all
 * user state (sessions, statuses, quiz answers) in memory, per server instance.
 *
 * Run: java -cp <classes> wews.WewsServer [port] [data file]
 */
package wews;

import java.io.*;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class WewsServer implements HttpHandler {

	private static final String NS = "http://ixberio/";
	private static final String SOAP_NS = "http://schemas.xmlsoap.org/soap/envelope/";
	private static final long DAY = 86400000L;

	private static class User {
		int id;
		String email, password, name, lastname, nickname, dictionary;
		Set<String> guids = new HashSet<String>();
		Map<Integer, long[]> status = new HashMap<Integer, long[]>(); // word id -> {status, time}
		List<long[]> answers = new ArrayList<long[]>(); // {word id, 1 right / 0 wrong, time}
		Set<Integer> worked = new LinkedHashSet<Integer>(); // package ids
	}

	private static class Category {
		int id, parentId;
		String name;
	}

	private static class Pack {
		int id, categoryId, downloads;
		String name, description;
		List<Word> words = new ArrayList<Word>();
	}

	private static class Word {
		int id, packageId;
		String english, turkish, type;
	}

	private final List<User> users = new ArrayList<User>();
	private final List<Category> categories = new ArrayList<Category>();
	private final List<Pack> packages = new ArrayList<Pack>();
	private final Map<Integer, Word> words = new LinkedHashMap<Integer, Word>();
	private final List<String[]> dictionaries = new ArrayList<String[]>();
	private final Map<Integer, File> pictures = new HashMap<Integer, File>();
	private HttpServer server;
	private ExecutorService executor;
	private int port;

	public static WewsServer start(int port, String dataFile) throws IOException {
		final WewsServer w = new WewsServer();
		w.load(new File(dataFile));
		w.server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		w.server.createContext("/", w);
		w.executor = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r);
			t.setDaemon(true);
			return t;
		});
		w.server.setExecutor(w.executor);
		// start from a daemon thread: the server's dispatcher thread takes its daemon flag from it
		try {
			w.executor.submit(() -> w.server.start()).get();
		} catch (Exception e) {
			throw new IOException("cannot start server", e);
		}
		w.port = w.server.getAddress().getPort();
		return w;
	}

	public String url() {
		return "http://127.0.0.1:" + port + "/WEWS/services/WEWS";
	}

	public void stop() {
		server.stop(0);
		executor.shutdownNow();
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		String data = args.length > 1 ? args[1] : "stubs/wews-data.txt";
		WewsServer w = start(port, data);
		System.out.println(w.url());
		Thread.currentThread().join();
	}

	// ---- data file ----

	private void load(File file) throws IOException {
		File dir = file.getAbsoluteFile().getParentFile();
		try (BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"))) {
			String line;
			int n = 0;
			while ((line = in.readLine()) != null) {
				n++;
				line = line.trim();
				if (line.length() == 0 || line.startsWith("#")) continue;
				try {
					add(line.split("\\s*\\|\\s*", -1), dir);
				} catch (RuntimeException e) {
					throw new IOException(file + ":" + n + ": bad line: " + line, e);
				}
			}
		}
	}

	private void add(String[] f, File dir) {
		if (f[0].equals("user")) {
			User u = new User();
			u.id = Integer.parseInt(f[1]);
			u.email = f[2];
			u.password = f[3];
			u.name = f[4];
			u.lastname = f[5];
			u.nickname = f[6];
			u.dictionary = f[7];
			users.add(u);
		} else if (f[0].equals("category")) {
			Category c = new Category();
			c.id = Integer.parseInt(f[1]);
			c.parentId = Integer.parseInt(f[2]);
			c.name = f[3];
			categories.add(c);
		} else if (f[0].equals("package")) {
			Pack p = new Pack();
			p.id = Integer.parseInt(f[1]);
			p.categoryId = Integer.parseInt(f[2]);
			p.name = f[3];
			p.description = f[4];
			p.downloads = Integer.parseInt(f[5]);
			packages.add(p);
		} else if (f[0].equals("word")) {
			Word w = new Word();
			w.packageId = Integer.parseInt(f[1]);
			w.id = Integer.parseInt(f[2]);
			w.english = f[3];
			w.turkish = f[4];
			w.type = f[5];
			Pack p = pack(w.packageId);
			if (p == null || words.containsKey(w.id))
				throw new IllegalArgumentException("unknown package or duplicate word");
			p.words.add(w);
			words.put(w.id, w);
		} else if (f[0].equals("dictionary")) {
			dictionaries.add(new String[] { f[1], f[2] });
		} else if (f[0].equals("picture")) {
			File p = new File(dir, f[2]);
			if (!p.isFile())
				throw new IllegalArgumentException("no such picture");
			pictures.put(Integer.parseInt(f[1]), p);
		} else {
			throw new IllegalArgumentException("unknown record");
		}
	}

	// ---- HTTP and SOAP ----

	public void handle(HttpExchange ex) throws IOException {
		int code = 200;
		String body;
		try {
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setNamespaceAware(true);
			InputStream in = ex.getRequestBody();
			Document doc = f.newDocumentBuilder().parse(in);
			in.close();
			NodeList bodies = doc.getElementsByTagNameNS(SOAP_NS, "Body");
			Element call = bodies.getLength() == 0 ? null : firstElement(bodies.item(0));
			if (call == null)
				throw new IllegalArgumentException("No method in request");
			Map<String, String> args = new HashMap<String, String>();
			for (Node n = call.getFirstChild(); n != null; n = n.getNextSibling())
				if (n.getNodeType() == Node.ELEMENT_NODE)
					args.put(n.getLocalName(), n.getTextContent());
			String m = call.getLocalName();
			String returns = call(m, args);
			body = "<ns2:" + m + "Response xmlns:ns2=\"" + NS + "\">" + returns + "</ns2:" + m + "Response>";
		} catch (Exception e) {
			code = 500;
			body = "<S:Fault><faultcode>S:Server</faultcode><faultstring>" + esc(String.valueOf(e.getMessage()))
					+ "</faultstring></S:Fault>";
		}
		byte[] out = ("<?xml version=\"1.0\" encoding=\"utf-8\"?><S:Envelope xmlns:S=\"" + SOAP_NS + "\"><S:Body>"
				+ body + "</S:Body></S:Envelope>").getBytes("UTF-8");
		ex.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
		ex.sendResponseHeaders(code, out.length);
		OutputStream os = ex.getResponseBody();
		os.write(out);
		os.close();
	}

	private static Element firstElement(Node parent) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
			if (n.getNodeType() == Node.ELEMENT_NODE) return (Element) n;
		return null;
	}

	private synchronized String call(String m, Map<String, String> a) throws IOException {
		StringBuilder r = new StringBuilder();
		String a0 = arg(a, 0), a1 = arg(a, 1), a2 = arg(a, 2), a3 = arg(a, 3), a4 = arg(a, 4);
		switch (m) {
		case "login": login(r, a0, a1); break;
		case "getPackageListByCategory": packageList(r, a0, a1); break;
		case "getQuizQuestions": quizQuestions(r, a0, a1, a2, a3); break;
		case "setQuizAnswersStr": quizAnswers(r, a0, a1, a3); break;
		case "setWordStatus": wordStatus(r, a0, a1, a3, a4); break;
		case "getDictionaries": dictionaryList(r, a0); break;
		case "getSplashWords": splashWords(r, a0, a1, a2, a3, a4); break;
		case "getUserReportByPackage": packageReport(r, a0, a1); break;
		case "getImages": images(r, a0, a1, a3); break;
		case "getQuizReportByDifficultyWords": difficultWords(r, a0, a1, a2, a3); break;
		case "getLearnedWords": learnedWords(r, a0, a1, a2); break;
		default: throw new IllegalArgumentException("Unknown method: " + m);
		}
		return r.toString();
	}

	// ---- service methods ----

	private void login(StringBuilder r, String user, String password) {
		for (User u : users) {
			if ((u.email.equalsIgnoreCase(user) || u.nickname.equalsIgnoreCase(user)) && u.password.equals(password)) {
				String guid = UUID.randomUUID().toString();
				u.guids.add(guid);
				int score = 0;
				for (long[] s : u.status.values())
					if (s[0] == 1 || s[0] == 2)
						score++;
				obj(r, "id", "" + u.id, "guid", guid, "email", u.email, "name", u.name, "lastname", u.lastname,
						"nickname", u.nickname, "dictionary", u.dictionary, "lang", "en", "isadmin", "false",
						"mailPermission", "false", "score", "" + score, "clientMessage", "Welcome, " + u.name);
				return;
			}
		}
	}

	private void packageList(StringBuilder r, String uid, String parentId) {
		Integer p = num(parentId);
		if (user(uid) == null || p == null) return;
		if (p != 0) {
			String up = "0";
			for (Category c : categories)
				if (c.id == p)
					up = "" + c.parentId;
			// the way up: left is this category, type its parent
			entry(r, "...", "", "0", "" + p, up, "true");
		}
		for (Category c : categories)
			if (c.parentId == p)
				entry(r, c.name, "", "0", "" + c.id, "0", "true");
		for (Pack k : packages)
			if (k.categoryId == p)
				entry(r, k.name, k.description, "" + k.downloads, "" + k.id, "" + k.words.size(), "false");
	}

	private void quizQuestions(StringBuilder r, String uid, String guid, String source, String packageId) {
		User u = auth(uid, guid);
		Pack k = pack(num(packageId));
		if (u == null || k == null) return;
		u.worked.add(k.id);
		for (Word w : k.words)
			word(r, w, source, status(u, w.id));
	}

	private void quizAnswers(StringBuilder r, String uid, String guid, String answers) {
		User u = auth(uid, guid);
		if (u == null) return;
		long now = System.currentTimeMillis();
		int n = 0;
		for (int id : ids(answers)) {
			Word w = words.get(Math.abs(id));
			if (w == null) continue;
			u.answers.add(new long[] { w.id, id > 0 ? 1 : 0, now });
			u.worked.add(w.packageId);
			n++;
		}
		scalar(r, "" + n);
	}

	private void wordStatus(StringBuilder r, String uid, String guid, String qid, String status) {
		User u = auth(uid, guid);
		Integer q = num(qid), s = num(status);
		if (u == null || q == null || s == null || !words.containsKey(q)) return;
		u.status.put(q, new long[] { s, System.currentTimeMillis() });
		u.worked.add(words.get(q).packageId);
		scalar(r, "true");
	}

	private void dictionaryList(StringBuilder r, String uid) {
		if (user(uid) == null) return;
		for (String[] d : dictionaries)
			entry(r, d[0], d[1], "0", "0", "0", "false");
	}

	private void splashWords(StringBuilder r, String uid, String guid, String existIds, String packageId, String count) {
		User u = auth(uid, guid);
		Pack k = pack(num(packageId));
		Integer max = num(count);
		if (u == null || k == null || max == null) return;
		u.worked.add(k.id);
		List<Integer> skip = ids(existIds);
		int n = 0;
		for (Word w : k.words) {
			int s = status(u, w.id);
			if (n >= max) break;
			if (s == 1 || s == 2 || skip.contains(w.id)) continue;
			word(r, w, "", s);
			n++;
		}
	}

	private void packageReport(StringBuilder r, String uid, String guid) {
		User u = auth(uid, guid);
		if (u == null) return;
		for (Pack k : packages) {
			if (!u.worked.contains(k.id)) continue;
			int learned = 0, known = 0;
			for (Word w : k.words) {
				int s = status(u, w.id);
				if (s == 1)
					learned++;
				else if (s == 2)
					known++;
			}
			obj(r, "packageDefId", "" + k.id, "engWord", "" + learned, "source", "" + known, "qid",
					"" + k.words.size(), "trWord", k.name, "status", "0");
		}
	}

	private void images(StringBuilder r, String uid, String guid, String wordIds) throws IOException {
		if (auth(uid, guid) == null) return;
		for (int id : ids(wordIds)) {
			File f = pictures.get(id);
			if (f != null)
				obj(r, "wid", "" + id, "imageData", Base64.getEncoder().encodeToString(Files.readAllBytes(f.toPath())));
		}
	}

	private void difficultWords(StringBuilder r, String uid, String guid, String days, String label) {
		User u = auth(uid, guid);
		Integer d = num(days);
		if (u == null || d == null) return;
		long from = System.currentTimeMillis() - d * DAY;
		for (Word w : words.values()) {
			int wrong = 0;
			for (long[] a : u.answers)
				if (a[0] == w.id && a[1] == 0 && a[2] >= from)
					wrong++;
			if (wrong > 0)
				word(r, w, label + " " + wrong, status(u, w.id));
		}
	}

	private void learnedWords(StringBuilder r, String uid, String guid, String days) {
		User u = auth(uid, guid);
		Integer d = num(days);
		if (u == null || d == null) return;
		long from = System.currentTimeMillis() - d * DAY;
		for (Word w : words.values()) {
			long[] s = u.status.get(w.id);
			if (s != null && (s[0] == 1 || s[0] == 2) && s[1] >= from)
				word(r, w, "", (int) s[0]);
		}
	}

	// ---- helpers ----

	private static String arg(Map<String, String> a, int i) {
		String s = a.get("arg" + i);
		return s == null ? "" : s;
	}

	private static Integer num(String s) {
		try {
			return Integer.valueOf(s.trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/** Numbers of a comma-separated list; blank and bad items are skipped. */
	private static List<Integer> ids(String list) {
		List<Integer> l = new ArrayList<Integer>();
		for (String s : list.split(",")) {
			Integer n = num(s);
			if (n != null && n != 0)
				l.add(n);
		}
		return l;
	}

	private User user(String uid) {
		Integer id = num(uid);
		for (User u : users)
			if (id != null && u.id == id) return u;
		return null;
	}

	private User auth(String uid, String guid) {
		User u = user(uid);
		return u != null && u.guids.contains(guid) ? u : null;
	}

	private Pack pack(Integer id) {
		for (Pack p : packages)
			if (id != null && p.id == id) return p;
		return null;
	}

	private static int status(User u, int wordId) {
		long[] s = u.status.get(wordId);
		return s == null ? 0 : (int) s[0];
	}

	private static void word(StringBuilder r, Word w, String source, int status) {
		obj(r, "qid", "" + w.id, "engWord", w.english, "trWord", w.turkish, "wType", w.type, "source", source,
				"packageDefId", "" + w.packageId, "status", "" + status);
	}

	private static void entry(StringBuilder r, String name, String address, String top, String left, String type,
			String voice) {
		obj(r, "name", name, "address", address, "top", top, "left", left, "type", type, "voice", voice);
	}

	private static void obj(StringBuilder r, String... fields) {
		r.append("<return>");
		// an empty value is left out, so the field keeps its own default
		for (int i = 0; i < fields.length; i += 2)
			if (fields[i + 1].length() > 0)
				r.append('<').append(fields[i]).append('>').append(esc(fields[i + 1])).append("</").append(fields[i])
						.append('>');
		r.append("</return>");
	}

	private static void scalar(StringBuilder r, String value) {
		r.append("<return>").append(esc(value)).append("</return>");
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
