package platform;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

/**
 * Reaches the MIDlet's display: shows screens, tells which one is current, and ends the MIDlet.
 */
public final class ScreenFactory {
	/** Set by the MIDlet's constructor. */
	public static MIDlet midlet;

	public static void show(Displayable d) {
		// midlet must be set before any call here, since every call looks up the display through
		// it.
		Display.getDisplay(midlet).setCurrent(d);
	}

	public static Displayable current() {
		return Display.getDisplay(midlet).getCurrent();
	}

	/** Ends the MIDlet; the code tells why and is not used further. */
	public static void exit(int code) {
		midlet.notifyDestroyed();
	}
}
