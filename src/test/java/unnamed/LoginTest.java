/*
 * Runs the login flow on one MIDlet in name order, each test continuing from the screen the
 * previous one left: a refused login, a login through the gateway's redirect, the contact list,
 * presence driven by a second user's HTTP calls, adding and deleting a contact, and Exit with its
 * stored settings. The last test checks Roster's reply parsing and status codes on their own.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Login through the gateway, the contact list, presence, contacts, and Exit. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LoginTest {
	static final String BOB = "u=bob%40example%2ecom";

	@BeforeClass
	public static void start() throws Exception {
		Phone.start();
	}

	@Test
	public void a_wrongPasswordShowsTheErrorAndTheFormAgain() throws Exception {
		Phone.login("alice@example.com", "wrong");
		assertTrue(Phone.alert().startsWith("Login error: "));
		LoginForm form = (LoginForm) Phone.await(LoginForm.class);
		assertEquals("alice@example.com", form.emailField.getString());
	}

	@Test
	public void b_loginFollowsTheRedirectAndShowsTheGroups() throws Exception {
		Phone.login("alice@example.com", "alice1");
		Phone.await(MainScreen.class);
		// The first gateway answers with a redirect, and the groups come from the reply of the
		// host it names.
		assertEquals(2, AppUtil.roster.groups.size());
		assertEquals("Friends", ((GroupItem) AppUtil.roster.groups.elementAt(0)).name);
		assertEquals("Bob Builder", AppUtil.roster.findContact("bob@example.com").displayText);
	}

	@Test
	public void c_groupsOpenAndClose() throws Exception {
		Phone.select("Friends");
		Phone.action(javax.microedition.lcdui.Canvas.FIRE);
		Phone.select("Carol");
		Phone.select("Friends");
		Phone.press("Close group");
		// With the group closed its contacts are gone, so DOWN from it reaches the next group.
		Phone.action(javax.microedition.lcdui.Canvas.DOWN);
		assertEquals("Work", Phone.selected());
	}

	@Test
	public void d_presenceFollowsTheContactsLogins() throws Exception {
		final OptionItem bob = AppUtil.roster.findContact("bob@example.com");
		// State 2 is offline, the value parseStatus gives for FLN.
		assertEquals(2, bob.state);
		assertTrue(Phone.http("login?" + BOB + "&p=bob1").startsWith("ok"));
		Phone.until(() -> bob.state == 0);
		Phone.press("Show online contacts");
		assertEquals("Bob Builder", Phone.selected());
		Phone.action(javax.microedition.lcdui.Canvas.DOWN);
		// DOWN leaves the selection where it was, so the filtered list holds only this contact.
		assertEquals("Bob Builder", Phone.selected());
		assertEquals("ok", Phone.http("logout?" + BOB));
		Phone.until(() -> bob.state == 2);
		Phone.until(() -> Phone.selected() == null);
		Phone.press("Show all contacts");
		assertEquals("Friends", Phone.selected());
	}

	@Test
	public void e_addAndDeleteAContact() throws Exception {
		Phone.press("Add MSN contact");
		TextInputForm form = (TextInputForm) Phone.await(TextInputForm.class);
		((javax.microedition.lcdui.TextField) form.get(0)).setString("erin@example.com");
		Phone.press("Ok");
		Phone.await(MainScreen.class);
		// addContact puts the new contact into the first group, which is opened here to reach it.
		Phone.until(() -> AppUtil.roster.findContact("erin@example.com") != null);
		Phone.select("Friends");
		Phone.press("Open group");
		Phone.select("erin@example.com");
		Phone.press("Delete MSN contact");
		Phone.await(ConfirmDialog.class);
		Phone.press("Yes");
		Phone.await(MainScreen.class);
		assertNull(AppUtil.roster.findContact("erin@example.com"));
		Phone.http("login?" + BOB + "&p=bob1");
		// The gateway's login reply carries the roster, so this shows the deletion reached the
		// server.
		assertFalse(Phone.http("login?u=alice%40example%2ecom&p=alice1").contains("erin"));
	}

	@Test
	public void f_exitLogsOutAndStoresTheLogin() throws Exception {
		Phone.http("poll?" + BOB);
		Phone.press("Exit");
		// FLN in the second user's events shows that Exit logged out.
		Phone.until(() -> Phone.http("poll?" + BOB).contains("status alice@example.com FLN"));
		ConnectionHandler stored = new ConnectionHandler();
		stored.load();
		assertEquals("alice@example.com", stored.loginName);
		assertEquals("alice1", stored.password);
		// each save rewrote the one settings record
		assertEquals(1, javax.microedition.rms.RecordStore.openRecordStore("eMSN1", false).getNumRecords());
	}

	@Test
	public void g_rosterRepliesAndPresenceCodes() throws Exception {
		Roster r = new Roster();
		// Reply layout traced: ok, version 3, revision 7, 2 groups; My Group with 2 members as
		// email and name pairs, then Empty with 0; an accepted reply returns null.
		assertNull(r.load("ok 3 7 2 My%20Group 2 u1@x A%20B u2@x C Empty 0"));
		assertEquals(3, r.version);
		assertEquals(7, r.revision);
		assertEquals("My Group", ((GroupItem) r.groups.elementAt(0)).name);
		assertEquals(2, ((GroupItem) r.groups.elementAt(0)).members.size());
		assertEquals("A B", r.findContact("u1@x").displayText);
		assertEquals("server1.example", r.load("redirect server1.example"));
		assertEquals(0, r.groups.size());
		try {
			r.load("error denied");
			fail("refused login accepted");
		} catch (Exception expected) {
		}
		try {
			// Group G promises 2 members but only one pair follows, so parsing reads past the end.
			r.load("ok 1 1 1 G 2 u1@x A");
			fail("short reply accepted");
		} catch (ArrayIndexOutOfBoundsException expected) {
		}
		String[] codes = { "NLN", "BSY", "IDL", "BRB", "AWY", "PHN", "LUN", "FLN" };
		int[] states = { 0, 1, 2, 3, 4, 5, 6, 2 };
		for (int i = 0; i < codes.length; i++) {
			assertEquals(codes[i], states[i], Roster.parseStatus(codes[i]));
		}
	}
}
