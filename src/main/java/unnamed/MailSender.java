package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

// The messenger: talks to the gateway over HTTP, keeps the roster current and runs one chat.
public final class MailSender {
	// chat screen that shows the conversation
	public ChatScreen chatScreen;
	// id of the open chat, or null
	public String chat = null;
	// other users in the open chat
	private Vector members = new Vector();
	// logged-in email and the gateway host
	private String user;
	private String host;
	private boolean connected = false;
	// event lines fetched by poll, applied by process
	private Vector events = new Vector();
	// messages waiting for sync
	private Vector outgoing = new Vector();

	// logs in, trying the hosts in order and following redirects; fills the roster
	public final void login(String email, String password) throws Exception {
		user = email;
		String query = "login?u=" + param(email) + "&p=" + param(password);
		String reply = null;
		// The loop stops at the first host that answers, and host keeps that one for all later
		// requests.
		for (int i = 0; i < AppUtil.serverHosts.length && reply == null; i++) {
			host = AppUtil.serverHosts[i];
			try {
				reply = request(query, null);
			} catch (Exception e) {
				// unreachable host, try the next one
			}
		}
		Assert.check(reply != null, "no server reachable");
		String redirect;
		// A non-null result is a redirect host; the same login query is sent there and its reply
		// loaded in turn.
		while ((redirect = AppUtil.roster.load(reply)) != null) {
			host = redirect;
			reply = request(query, null);
		}
		connected = true;
	}

	// logs out
	public final void shutdown() throws Exception {
		// connected is cleared first, so it stays false even when the logout request throws.
		connected = false;
		request("logout?u=" + param(user), null);
	}

	public final boolean isConnected() {
		return connected;
	}

	// fetches the gateway's events for this user
	public final void poll() throws Exception {
		String reply = request("poll?u=" + param(user), null);
		// On an error reply nothing is parsed, and events fetched earlier stay queued.
		if (reply.equals("error")) {
			connected = false;
			return;
		}
		int pos = 0;
		while (pos < reply.length()) {
			// Each line becomes one event and empty lines are skipped; for example, "a\n\nb" adds
			// "a" and "b".
			int end = reply.indexOf('\n', pos);
			if (end == -1) {
				end = reply.length();
			}
			if (end > pos) {
				events.addElement(reply.substring(pos, end));
			}
			pos = end + 1;
		}
	}

	// sends the queued messages into the chat
	public final void sync() throws Exception {
		// The queue is emptied even with no chat open, and the messages are then dropped.
		while (outgoing.size() > 0) {
			String text = (String) outgoing.firstElement();
			outgoing.removeElementAt(0);
			if (chat != null) {
				request("send?u=" + param(user) + "&c=" + param(chat) + "&m=" + param(text), null);
			}
		}
	}

	// applies the fetched events; true when another user opened a chat with us
	public final boolean process() throws Exception {
		boolean invited = false;
		while (events.size() > 0) {
			// Event words are the kind, then either an email and a status code or a chat id and an
			// email; msg adds the encoded text.
			String[] args = AppUtil.splitWords((String) events.firstElement());
			events.removeElementAt(0);
			if (args[0].equals("status")) {
				OptionItem contact = AppUtil.roster.findContact(args[1]);
				if (contact != null) {
					contact.state = Roster.parseStatus(args[2]);
					AppUtil.roster.loading = true;
				}
			} else if (args[0].equals("join")) {
				// A join while no chat is open enters that chat, so the check below then also
				// records the member; joins for another chat are ignored.
				if (chat == null) {
					enterChat(args[1]);
					invited = true;
				}
				if (args[1].equals(chat)) {
					members.addElement(args[2]);
					chatScreen.showMessage(nameOf(args[2]) + " joined the chat");
				}
			} else if (args[0].equals("leave") && args[1].equals(chat)) {
				members.removeElement(args[2]);
				chatScreen.showMessage(nameOf(args[2]) + " left the chat");
				// The chat ends when the last other member leaves, and the screen keeps its
				// history.
				if (members.size() == 0) {
					chat = null;
				}
			} else if (args[0].equals("msg") && args[1].equals(chat)) {
				// The text comes URL-encoded and byte by byte, so it is decoded in that order.
				String text = AppUtil.fromByteString(AppUtil.urlDecode(args[3]));
				chatScreen.showMessage(nameOf(args[2]) + " says: " + text);
			}
		}
		return invited;
	}

	private String nameOf(String email) {
		OptionItem contact = AppUtil.roster.findContact(email);
		return contact != null ? contact.displayText : email;
	}

	// starts a new chat
	public final boolean openChat() throws Exception {
		String[] args = AppUtil.splitWords(request("chat?u=" + param(user), null));
		if (!args[0].equals("ok")) {
			return false;
		}
		enterChat(args[1]);
		return true;
	}

	// makes the given chat the open one, with an empty history
	private void enterChat(String id) {
		chat = id;
		members.removeAllElements();
		chatScreen.reset();
	}

	// invites a contact into the open chat
	public final boolean addToChat(OptionItem contact) throws Exception {
		return request("invite?u=" + param(user) + "&c=" + param(chat) + "&w=" + param(contact.label), null).equals("ok");
	}

	public final void closeChat() throws Exception {
		if (chat != null) {
			request("leave?u=" + param(user) + "&c=" + param(chat), null);
		}
		chat = null;
		members.removeAllElements();
	}

	// queues a message for the open chat
	public final void sendMessage(String text) {
		outgoing.addElement(text);
	}

	// uploads a drawing into the open chat; returns null or an error text
	public final String sendSketch(SketchBoard image) {
		try {
			// Unlike send, all failures come back as text instead of being thrown.
			String reply = request("sketch?u=" + param(user) + "&c=" + param(chat), toBytes(image));
			return reply.equals("ok") ? null : reply;
		} catch (Exception e) {
			return e.toString();
		}
	}

	// sends an email with an optional drawing attached
	public final void send(String to, String subject, String body, SketchBoard picture) throws Exception {
		// Always sent as a POST, with an empty body when there is no picture.
		String reply = request("mail?u=" + param(user) + "&t=" + param(to) + "&s=" + param(subject)
				+ "&b=" + param(body), picture != null ? toBytes(picture) : new byte[0]);
		Assert.check(reply.equals("ok"), "Email not sent: " + reply);
	}

	public final void addContact(String email) throws Exception {
		String reply = request("add?u=" + param(user) + "&w=" + param(email), null);
		Assert.check(reply.equals("ok"), "Contact not added: " + reply);
		AppUtil.roster.addContactToGroup(email, email, 0);
		AppUtil.roster.changed = true;
	}

	public final void removeContact(OptionItem contact) throws Exception {
		request("remove?u=" + param(user) + "&w=" + param(contact.label), null);
		AppUtil.roster.removeContact(contact);
	}

	private static String param(String value) {
		// The text is first made one char per byte, then URL-encoded.
		return AppUtil.urlEncode(AppUtil.toByteString(value));
	}

	private static byte[] toBytes(SketchBoard image) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		image.writeTo(new DataOutputStream(out));
		return out.toByteArray();
	}

	// GET, or POST when a body is given; returns the reply as a byte string
	private String request(String query, byte[] body) throws Exception {
		HttpConnection c = (HttpConnection) Connector.open("http://" + host + "/" + query);
		try {
			if (body != null) {
				c.setRequestMethod(HttpConnection.POST);
				OutputStream out = c.openOutputStream();
				out.write(body);
				out.close();
			}
			InputStream in = c.openInputStream();
			StringBuffer b = new StringBuffer();
			int ch;
			while ((ch = in.read()) != -1) {
				// Each byte becomes one char, so the reply is a byte string; trim also drops the
				// trailing newline.
				b.append((char) ch);
			}
			in.close();
			return b.toString().trim();
		} finally {
			// The connection is closed even when writing or reading fails.
			c.close();
		}
	}
}
