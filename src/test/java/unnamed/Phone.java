package unnamed;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

import gateway.Gateway;
import platform.ScreenFactory;

/** Starts the gateway stand-in on a loopback port and the real MIDlet in MicroEmulator's headless host. */
public final class Phone {
	public static Gateway gateway;
	public static File outbox;

	public static void start() throws Exception {
		// A new outbox each run, so mail numbering starts again at 1.
		outbox = new File("target/outbox-" + System.nanoTime());
		gateway = new Gateway("stubs/gateway/accounts.txt", outbox);
		// Port 0 lets the system pick a free port.
		gateway.start(0);
		// All Java URL connections go through this proxy, so any host name, such as
		// server1.example, reaches the gateway.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + gateway.port());
		// The system class loader lets the tests read the same static fields the MIDlet uses.
		org.microemu.app.Headless.main(new String[] { "--usesystemclassloader", "com.valtetor.eMSNLite.Main.MSN" });
	}

	/** Waits until the current screen is of the given class. */
	public static Displayable await(Class type) throws Exception {
		// 150 tries of 100 ms give about 15 seconds.
		for (int i = 0; i < 150; i++) {
			// midlet is null until the MIDlet's constructor has run.
			Displayable d = ScreenFactory.midlet == null ? null : ScreenFactory.current();
			if (type.isInstance(d)) {
				// as a person would, look before typing: the app may still be filling the screen
				Thread.sleep(200);
				return d;
			}
			Thread.sleep(100);
		}
		throw new AssertionError("no " + type.getName() + " shown; current: " + ScreenFactory.current());
	}

	/** Chooses the command with this label on the current screen, as the phone's menu does. */
	public static void press(String label) throws Exception {
		// a person takes a moment: the app's thread sees each screen shown before it goes
		Thread.sleep(300);
		Displayable d = ScreenFactory.current();
		// getCommands is not public, so it is read by reflection.
		Method m = Displayable.class.getDeclaredMethod("getCommands");
		m.setAccessible(true);
		Vector commands = (Vector) m.invoke(d);
		// On an alert any label that matches nothing falls back to its dismiss command.
		Command c = d instanceof Alert ? Alert.DISMISS_COMMAND : null;
		for (int i = 0; i < commands.size(); i++) {
			// When labels repeat, the last match wins.
			if (((Command) commands.elementAt(i)).getLabel().equals(label)) {
				c = (Command) commands.elementAt(i);
			}
		}
		if (c == null) {
			throw new AssertionError("no command " + label + " on " + d);
		}
		MIDletBridge.getMIDletAccess().getDisplayAccess().commandAction(c, d);
		Thread.sleep(300);
	}

	/** Presses and releases a key, as the phone's keypad does. */
	public static void key(int keyCode) throws Exception {
		DisplayAccess keypad = MIDletBridge.getMIDletAccess().getDisplayAccess();
		keypad.keyPressed(keyCode);
		Thread.sleep(300);
		keypad.keyReleased(keyCode);
		Thread.sleep(100);
	}

	/** Presses the key of a game action (Canvas.UP, FIRE, ...). */
	public static void action(int gameAction) throws Exception {
		// The current screen must be a Canvas for its key mapping.
		key(((Canvas) ScreenFactory.current()).getKeyCode(gameAction));
	}

	/** Returns the alert's text and dismisses it. */
	public static String alert() throws Exception {
		String text = ((Alert) await(Alert.class)).getString();
		press("Done");
		return text;
	}

	/** A second user: a plain HTTP call to the gateway, as curl makes it. */
	public static String http(String query) throws Exception {
		java.io.InputStream in = new java.net.URL("http://server1.example/" + query).openStream();
		String reply = new String(in.readAllBytes(), "UTF-8");
		in.close();
		return reply;
	}

	/** Waits until the condition holds. */
	public static void until(java.util.concurrent.Callable condition) throws Exception {
		// The condition is tried up to 101 times, about 10 seconds, and its exceptions are passed
		// on.
		for (int i = 0; !Boolean.TRUE.equals(condition.call()); i++) {
			if (i == 100) {
				throw new AssertionError("condition not met");
			}
			Thread.sleep(100);
		}
	}

	public static void login(String email, String password) throws Exception {
		LoginForm form = (LoginForm) await(LoginForm.class);
		form.emailField.setString(email);
		form.passwordField.setString(password);
		press("Connect");
	}

	/** Selects the list row whose text is given, moving down, then up, as a user does. */
	public static void select(String text) throws Exception {
		await(MainScreen.class);
		int direction = Canvas.DOWN;
		for (int i = 0; i < 30 && !text.equals(selected()); i++) {
			String before = selected();
			action(direction);
			// == covers both being null; when the selection no longer moves, the list end was
			// reached and the search turns upward once.
			if (before == selected() || before.equals(selected())) {
				direction = Canvas.UP;
			}
		}
		if (!text.equals(selected())) {
			throw new AssertionError("no row " + text);
		}
	}

	public static String selected() throws Exception {
		Object row = ((ListPanel) field(ScreenFactory.current(), "list")).getSelected();
		// Group rows are matched by name and contact rows by display text.
		return row instanceof GroupItem ? ((GroupItem) row).name : row == null ? null : ((OptionItem) row).displayText;
	}

	/** Reads a private field, to look at what a screen holds. */
	public static Object field(Object o, String name) throws Exception {
		java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}
}
