/*
 * Stand-in for the messenger gateway that the MIDlet logs in to (the real one can't be had).
 * Run: java stubs/gateway/gateway/Gateway.java PORT ACCOUNTS-FILE [OUTBOX-DIR]
 * The MIDlet reaches it through the JVM's proxy settings, so the host names it asks for arrive
 * in the request line; this gateway calls itself server1.example and redirects a login sent to
 * any other host there. Accounts and contact lists come from the accounts file; sessions,
 * presence, chats, messages and sketches live in memory; mails are written to the outbox folder.
 */
package gateway;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public final class Gateway implements HttpHandler {
	public static final String HOST = "server1.example";

	private final Map<String, String> passwords = new HashMap<String, String>();
	// user -> group -> [email, name] pairs, names URL-encoded as in the file
	private final Map<String, Map<String, List<String[]>>> lists = new HashMap<String, Map<String, List<String[]>>>();
	private final Map<String, List<String>> queues = new HashMap<String, List<String>>();
	private final Map<String, Set<String>> chats = new HashMap<String, Set<String>>();
	private final List<byte[]> sketches = new ArrayList<byte[]>();
	private final File outbox;
	private int nextChat = 1;
	private int nextMail = 1;
	private HttpServer server;

	/*
	 * Accounts file lines: "user EMAIL PASSWORD" and "contact OWNER GROUP EMAIL NAME"; group
	 * and name are URL-encoded words. Lines starting with # are comments.
	 */
	public Gateway(String accounts, File outbox) throws Exception {
		this.outbox = outbox;
		BufferedReader in = new BufferedReader(new FileReader(accounts));
		String line;
		while ((line = in.readLine()) != null) {
			String[] w = line.trim().split(" +");
			if (w[0].equals("user")) {
				passwords.put(w[1], w[2]);
			} else if (w[0].equals("contact")) {
				group(w[1], w[2]).add(new String[] { w[3], w[4] });
			}
		}
		in.close();
	}

	public void start(int port) throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this);
		server.start();
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws Exception {
		Gateway g = new Gateway(args[1], new File(args.length > 2 ? args[2] : "outbox"));
		g.start(Integer.parseInt(args[0]));
		System.out.println("gateway " + HOST + " on 127.0.0.1:" + g.port());
	}

	private List<String[]> group(String owner, String name) {
		Map<String, List<String[]>> groups = lists.get(owner);
		if (groups == null) {
			groups = new LinkedHashMap<String, List<String[]>>();
			lists.put(owner, groups);
		}
		List<String[]> members = groups.get(name);
		if (members == null) {
			members = new ArrayList<String[]>();
			groups.put(name, members);
		}
		return members;
	}

	private boolean hasContact(String owner, String email) {
		Map<String, List<String[]>> groups = lists.get(owner);
		if (groups != null) {
			for (List<String[]> members : groups.values()) {
				for (String[] m : members) {
					if (m[0].equals(email)) {
						return true;
					}
				}
			}
		}
		return false;
	}

	private void queue(String user, String event) {
		List<String> q = queues.get(user);
		if (q != null) {
			q.add(event);
		}
	}

	// tells each online user who lists this one of its presence
	private void announce(String user, String code) {
		for (String other : queues.keySet()) {
			if (!other.equals(user) && hasContact(other, user)) {
				queue(other, "status " + user + " " + code);
			}
		}
	}

	private static String encode(String text) throws Exception {
		return java.net.URLEncoder.encode(text, "UTF-8").replace("+", "%20");
	}

	public synchronized void handle(HttpExchange ex) throws java.io.IOException {
		String reply;
		try {
			reply = answer(ex);
		} catch (Exception e) {
			reply = "error " + e;
		}
		byte[] out = reply.getBytes("UTF-8");
		ex.sendResponseHeaders(200, out.length);
		OutputStream os = ex.getResponseBody();
		os.write(out);
		os.close();
	}

	private String answer(HttpExchange ex) throws Exception {
		URI uri = ex.getRequestURI();
		String op = uri.getPath().substring(1);
		Map<String, String> p = new HashMap<String, String>();
		Map<String, String> raw = new HashMap<String, String>();
		if (uri.getRawQuery() != null) {
			for (String kv : uri.getRawQuery().split("&")) {
				int eq = kv.indexOf('=');
				raw.put(kv.substring(0, eq), kv.substring(eq + 1));
				p.put(kv.substring(0, eq), URLDecoder.decode(kv.substring(eq + 1), "UTF-8"));
			}
		}
		String u = p.get("u");
		String host = uri.getHost() != null ? uri.getHost() : ex.getRequestHeaders().getFirst("Host");
		if (op.equals("login")) {
			if (!HOST.equals(host)) {
				return "redirect " + HOST;
			}
			if (!p.get("p").equals(passwords.get(u))) {
				return "error denied";
			}
			List<String> q = new ArrayList<String>();
			queues.put(u, q);
			StringBuilder b = new StringBuilder("ok 1 1");
			Map<String, List<String[]>> groups = lists.get(u);
			b.append(" ").append(groups == null ? 0 : groups.size());
			if (groups != null) {
				for (Map.Entry<String, List<String[]>> g : groups.entrySet()) {
					b.append(" ").append(g.getKey()).append(" ").append(g.getValue().size());
					for (String[] m : g.getValue()) {
						b.append(" ").append(m[0]).append(" ").append(m[1]);
						if (queues.containsKey(m[0])) {
							q.add("status " + m[0] + " NLN");
						}
					}
				}
			}
			announce(u, "NLN");
			return b.toString();
		}
		if (!queues.containsKey(u)) {
			return "error";
		}
		String c = p.get("c");
		Set<String> chat = c == null ? null : chats.get(c);
		if (op.equals("poll")) {
			StringBuilder b = new StringBuilder();
			for (String e : queues.get(u)) {
				b.append(e).append("\n");
			}
			queues.get(u).clear();
			return b.toString();
		} else if (op.equals("logout")) {
			for (String id : new ArrayList<String>(chats.keySet())) {
				leave(id, u);
			}
			queues.remove(u);
			announce(u, "FLN");
		} else if (op.equals("chat")) {
			String id = "c" + nextChat++;
			chats.put(id, new HashSet<String>());
			chats.get(id).add(u);
			return "ok " + id;
		} else if (op.equals("invite")) {
			String w = p.get("w");
			if (chat == null || !chat.contains(u)) {
				return "error nochat";
			}
			if (!queues.containsKey(w)) {
				return "error offline";
			}
			for (String m : chat) {
				queue(m, "join " + c + " " + w);
				queue(w, "join " + c + " " + m);
			}
			chat.add(w);
		} else if (op.equals("send")) {
			if (chat == null || !chat.contains(u)) {
				return "error nochat";
			}
			tellOthers(chat, c, u, raw.get("m"));
		} else if (op.equals("leave")) {
			leave(c, u);
		} else if (op.equals("add")) {
			String w = p.get("w");
			Map<String, List<String[]>> groups = lists.get(u);
			String first = groups == null || groups.isEmpty() ? "Contacts" : groups.keySet().iterator().next();
			group(u, first).add(new String[] { w, encode(w) });
			if (queues.containsKey(w)) {
				queue(u, "status " + w + " NLN");
			}
		} else if (op.equals("remove")) {
			String w = p.get("w");
			if (lists.containsKey(u)) {
				for (List<String[]> members : lists.get(u).values()) {
					for (int i = members.size() - 1; i >= 0; i--) {
						if (members.get(i)[0].equals(w)) {
							members.remove(i);
						}
					}
				}
			}
		} else if (op.equals("sketch")) {
			if (chat == null || !chat.contains(u)) {
				return "error nochat";
			}
			byte[] data = ex.getRequestBody().readAllBytes();
			sketches.add(data);
			tellOthers(chat, c, u, encode("sent a sketch: sketch" + sketches.size() + " (" + data.length + " bytes)"));
		} else if (op.equals("mail")) {
			byte[] data = ex.getRequestBody().readAllBytes();
			outbox.mkdirs();
			String name = "mail" + nextMail++;
			StringBuilder b = new StringBuilder();
			b.append("From: ").append(u).append("\nTo: ").append(p.get("t")).append("\nSubject: ").append(p.get("s"));
			if (data.length > 0) {
				b.append("\nAttachment: ").append(name).append(".sketch (").append(data.length).append(" bytes)");
				Files.write(new File(outbox, name + ".sketch").toPath(), data);
			}
			b.append("\n\n").append(p.get("b")).append("\n");
			Files.write(new File(outbox, name + ".txt").toPath(), b.toString().getBytes("UTF-8"));
		} else {
			return "error unknown";
		}
		return "ok";
	}

	private void leave(String id, String user) {
		Set<String> chat = chats.get(id);
		if (chat != null && chat.remove(user)) {
			for (String m : chat) {
				queue(m, "leave " + id + " " + user);
			}
		}
	}

	// a chat message from user to the others in the chat; text is URL-encoded
	private void tellOthers(Set<String> chat, String id, String user, String text) {
		for (String m : chat) {
			if (!m.equals(user)) {
				queue(m, "msg " + id + " " + user + " " + text);
			}
		}
	}
}
