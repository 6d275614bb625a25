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
		outbox = new File("target/outbox-" + System.nanoTime());
		gateway = new Gateway("stubs/gateway/accounts.txt", outbox);
		gateway.start(0);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + gateway.port());
		org.microemu.app.Headless.main(new String[] { "--usesystemclassloader", "com.valtetor.eMSNLite.Main.MSN" });
	}

	/** Waits until the current screen is of the given class. */
	public static Displayable await(Class type) throws Exception {
		for (int i = 0; i < 150; i++) {
			Displayable d = ScreenFactory.midlet == null ? null : ScreenFactory.current();
			if (type.isInstance(d)) {
				return d;
			}
			Thread.sleep(100);
		}
		throw new AssertionError("no " + type.getName() + " shown; current: " + ScreenFactory.current());
	}

	/** Chooses the command with this label on the current screen, as the phone's menu does. */
	public static void press(String label) throws Exception {
		Displayable d = ScreenFactory.current();
		Method m = Displayable.class.getDeclaredMethod("getCommands");
		m.setAccessible(true);
		Vector commands = (Vector) m.invoke(d);
		Command c = d instanceof Alert ? Alert.DISMISS_COMMAND : null;
		for (int i = 0; i < commands.size(); i++) {
			if (((Command) commands.elementAt(i)).getLabel().equals(label)) {
				c = (Command) commands.elementAt(i);
			}
		}
		if (c == null) {
			throw new AssertionError("no command " + label + " on " + d);
		}
		MIDletBridge.getMIDletAccess().getDisplayAccess().commandAction(c, d);
		Thread.sleep(400);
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
		key(((Canvas) ScreenFactory.current()).getKeyCode(gameAction));
	}

	/** Returns the alert's text and dismisses it. */
	public static String alert() throws Exception {
		String text = ((Alert) await(Alert.class)).getString();
		press("Done");
		return text;
	}
}
