/*
 * Drives one logged-in MIDlet through chat scenarios in name order, each test starting on the
 * screen the previous one left. The second user has no phone: Phone.http makes its gateway calls,
 * and bobSees polls its events until an expected line shows up. Screens are read through private
 * fields by reflection, and the last test builds a ChatView directly to check wrapping, emoticon
 * codes and right-to-left painting.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import platform.ScreenFactory;

/** Chat both ways with a second user driven by HTTP calls, incoming chat, sketches and email. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ChatTest {
	static final String BOB = "u=bob%40example%2ecom";
	/**
	 * Grows with every poll reply and is never cleared, so text that arrived during an earlier
	 * wait still satisfies a later check.
	 */
	static String bobsEvents = "";

	@BeforeClass
	public static void start() throws Exception {
		Phone.start();
		Phone.login("alice@example.com", "alice1");
		Phone.await(MainScreen.class);
		Phone.press("Open group");
	}

	/** The chat screen's text, colour and emoticon codes as they are stored. */
	static String chatText() throws Exception {
		Object view = Phone.field(ScreenFactory.current(), "chatView");
		// The Vector's toString joins the rows as [row, row], so contains can match text together
		// with the marker characters stored in it.
		return Phone.field(view, "lines").toString();
	}

	/** Waits for the second user to receive an event containing the text. */
	static void bobSees(final String text) throws Exception {
		Phone.until(() -> (bobsEvents += Phone.http("poll?" + BOB)).contains(text));
	}

	@Test
	public void a_invitingAnOfflineContactSaysSo() throws Exception {
		Phone.select("Bob Builder");
		Phone.press("Email");
		Phone.await(EmailForm.class);
		Phone.press("Cancel");
		Phone.select("Carol");
		Phone.action(Canvas.FIRE);
		Phone.await(EmailForm.class);
		Phone.press("Cancel");
		// chosen from the menu just as the contact is seen offline
		MainScreen main = (MainScreen) ScreenFactory.current();
		// The command is handed to the controller directly, so it runs whether or not the current
		// menu offers it.
		AppUtil.controller.commandAction((javax.microedition.lcdui.Command) Phone.field(main, "inviteCmd"), main);
		assertEquals("Carol is offline.", Phone.alert());
		Phone.await(MainScreen.class);
	}

	@Test
	public void b_inviteOpensTheChatAndMessagesGoBothWays() throws Exception {
		Phone.http("login?" + BOB + "&p=bob1");
		// State 0 is the online code, the one Roster.parseStatus gives for NLN, so this waits for
		// the app's poll to apply the login.
		Phone.until(() -> AppUtil.roster.findContact("bob@example.com").state == 0);
		Phone.select("Bob Builder");
		Phone.action(Canvas.FIRE);
		Phone.await(ChatScreen.class);
		bobSees("join c1 alice@example.com");

		Phone.press("Send message");
		Form form = (Form) Phone.await(MessageForm.class);
		((TextField) form.get(0)).setString("hello ");
		Phone.press("Emoticons");
		Phone.await(GridCanvas.class);
		Phone.action(Canvas.RIGHT);
		Phone.press("Select");
		Phone.await(MessageForm.class);
		assertEquals("hello :(", ((TextField) form.get(0)).getString());
		Phone.press("Send!");
		Phone.await(ChatScreen.class);
		// The sent line is stored with the own prefix, the typed emoticon turned into one code
		// character, and a marker character at each end.
		assertTrue(chatText().contains(">>I say: \uffffhello \ufffb\ufffe"));
		// The gateway receives the text percent-encoded, with the colon and bracket as %3a and
		// %28.
		bobSees("msg c1 alice@example.com hello%20%3a%28");

		Phone.http("send?" + BOB + "&c=c1&m=hi%20%3b%29%20there");
		Phone.until(() -> chatText().contains("Bob Builder says: hi \ufffa there"));
		Phone.action(Canvas.UP);
		Phone.action(Canvas.DOWN);
	}

	@Test
	public void c_sketchGoesIntoTheChat() throws Exception {
		Phone.press("Snap&Sketch");
		Phone.await(SketchCanvas.class);
		bobSees("I%27m%20drawing%20a%20picture");
		Phone.action(Canvas.FIRE);
		Phone.action(Canvas.RIGHT);
		Phone.action(Canvas.FIRE);
		Phone.action(Canvas.FIRE);
		Phone.action(Canvas.FIRE);
		Phone.press("Send!");
		Phone.await(ConfirmDialog.class);
		Phone.press("No");
		Phone.await(ChatScreen.class);
		bobSees("msg c1 alice@example.com sent%20a%20sketch%3A%20sketch1");
	}

	@Test
	public void d_backToChatAndCloseSession() throws Exception {
		// Invite leaves the chat for the contact list while the chat stays open, which is why Back
		// to chat can return to it.
		Phone.press("Invite");
		Phone.await(MainScreen.class);
		Phone.press("Back to chat");
		Phone.await(ChatScreen.class);
		Phone.press("Close session");
		Phone.await(MainScreen.class);
		assertNull(AppUtil.messenger.chat);
		bobSees("leave c1 alice@example.com");
	}

	@Test
	public void e_incomingChatOpensByItselfAndEndsWhenTheOtherLeaves() throws Exception {
		assertEquals("ok c2", Phone.http("chat?" + BOB));
		assertEquals("ok", Phone.http("invite?" + BOB + "&c=c2&w=alice%40example.com"));
		// The app's poll brings a join event while no chat is open, so process enters the invited
		// chat and reports it, and the chat screen comes up unasked.
		Phone.await(ChatScreen.class);
		Phone.until(() -> chatText().contains("Bob Builder joined the chat"));
		Phone.http("leave?" + BOB + "&c=c2");
		// The leave event removes the last other member, which clears the chat, and the app goes
		// back to the contact list.
		Phone.await(MainScreen.class);
		assertNull(AppUtil.messenger.chat);
	}

	@Test
	public void f_emailWithASketchReachesTheOutbox() throws Exception {
		Phone.select("Bob Builder");
		Phone.press("Email");
		Form form = (Form) Phone.await(EmailForm.class);
		((TextField) form.get(1)).setString("Hi Bob");
		((TextField) form.get(2)).setString("See the drawing.");
		Phone.press("Add Snap&Sketch");
		Phone.await(SketchCanvas.class);
		Phone.action(Canvas.FIRE);
		Phone.action(Canvas.DOWN);
		Phone.press("Ok");
		Phone.await(ConfirmDialog.class);
		Phone.press("No");
		Phone.await(EmailForm.class);
		Phone.press("Send!");
		Phone.await(MainScreen.class);
		File mail = new File(Phone.outbox, "mail1.txt");
		Phone.until(() -> mail.exists());
		String text = new String(java.nio.file.Files.readAllBytes(mail.toPath()), "UTF-8");
		assertTrue(text, text.startsWith("From: alice@example.com\nTo: bob@example.com\nSubject: Hi Bob\nAttachment: mail1.sketch"));
		assertTrue(text, text.endsWith("\n\nSee the drawing.\n"));
		byte[] sketch = java.nio.file.Files.readAllBytes(new File(Phone.outbox, "mail1.sketch").toPath());
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(sketch));
		// The attachment is what SketchBoard.writeTo wrote, opening with the screen size the
		// drawing was made at.
		assertEquals(AppUtil.screenWidth, in.readInt());
		assertEquals(AppUtil.screenHeight, in.readInt());
		assertFalse(in.readBoolean());
		assertEquals(1, in.readInt());
		assertEquals(0, in.readInt());
	}

	@Test
	public void g_droppedSessionEndsTheApp() throws Exception {
		Phone.select("Bob Builder");
		Phone.press("Invite");
		Phone.await(ChatScreen.class);
		// Ends the app's session at the gateway from outside; the MIDlet is expected to end by
		// itself once it notices.
		Phone.http("logout?u=alice%40example.com");
		Phone.until(() -> org.microemu.MIDletBridge.getCurrentMIDlet() != ScreenFactory.midlet);
	}

	@Test
	public void h_chatViewWrapsAndCodesEmoticons() throws Exception {
		ChatView view = new ChatView(0, 0, 60, 100, "");
		view.clear();
		view.setMessage("aaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaa b :( x");
		Vector lines = (Vector) Phone.field(view, "lines");
		// a word wider than the row is split; the emoticon, wider than the room left, starts a row
		String black = "\ufffe";
		// The 32 a's fill four rows of seven and leave four, which share the fifth row with b.
		assertEquals("[" + black + "aaaaaaa, " + black + "aaaaaaa, " + black + "aaaaaaa, " + black + "aaaaaaa, " + black
				+ "aaaa b, " + black + "\ufffb x]", lines.toString());
		// :) and :-) give the same code, so three emoticons yield three codes with the outer two
		// alike.
		assertEquals("\ufffd\ufffc\ufffd", AppUtil.emoticons.replaceCodes(":):-):)"));

		// right to left, the row's colour marker takes no room: the text ends at the right margin
		AppUtil.rightToLeft = true;
		javax.microedition.lcdui.Image shot = javax.microedition.lcdui.Image.createImage(60, 20);
		new ChatView(0, 0, 60, 20, "x").paint(shot.getGraphics());
		AppUtil.rightToLeft = false;
		int[] pixels = new int[60 * 20];
		shot.getRGB(pixels, 0, 60, 0, 0, 60, 20);
		int right = 0;
		for (int i = 0; i < pixels.length; i++) {
			if ((pixels[i] & 0xffffff) != 0xffffff) {
				right = Math.max(right, i % 60);
			}
		}
		// The rightmost drawn column must lie within one character width left of column 57, the
		// right margin this view keeps.
		assertTrue("text ends at " + right, right >= 57 - view.font.charWidth('x') && right < 57);
	}
}
