package unnamed;

import platform.ScreenFactory;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.StringItem;

/**
 * Form that shows a progress gauge, optionally below an advertisement,
 * and provides cancel and exit commands.
 */
public final class ProgressForm extends Form {

	private ProgressGauge gauge;
	private static final Command cancelCommand = new Command("Cancel",
			Command.CANCEL, 1);
	private static final Command exitCommand = new Command("Exit",
			Command.EXIT, 2);
	/** Page to return to when this form is dismissed. */
	public Displayable returnTo;
	
	/**
	 * Creates progress form, and makes form visible.
	 * Shows items, and starts a progressing thread for the gauge.
	 */
	public ProgressForm(final String heading, int duration) {
		super("eMSN");
		// The advertisement and its spacer are shown only for a positive duration.
		if (duration > 0) {
			byte[] adImage = AppUtil.connection.pollBlob();
			if (adImage != null) {
				Image adImg = Image.createImage(adImage, 0, adImage.length);
				ImageItem imageItem = new ImageItem("Advertisement: ", adImg,
						ImageItem.LAYOUT_CENTER, "loading...");
				append(imageItem);
			} else {
				String text = AppUtil.connection.pollMessage();
				if (text != null) {
					StringItem text2 = new StringItem("Advertisement: ", text);
					append(text2);
				}
			}
			// Blank item separates the advertisement from the gauge.
			append(new StringItem("", " "));
		}

		this.gauge = new ProgressGauge(heading, duration);
		append(this.gauge);
		this.addCommand(cancelCommand);
		this.addCommand(exitCommand);

		// The return page is taken before this form is shown, so dismiss() can switch back to it.
		this.returnTo = ScreenFactory.current();
		AppUtil.showScreen(this);
		this.setCommandListener(AppUtil.controller);
	}

	/** Returns 1 if the user exited, 2 if the user canceled, else 0. */
	public static int pollCommandResult() {
		int r = 0;
		Command cmd = AppUtil.controller.takeCommand();
		// An inactive session counts as an exit even with no command, and forces the session flag
		// to 0.
		if (cmd == exitCommand || AppUtil.session.status == 0) {
			AppUtil.session.status = 0;
			r = 1;
		}
		// Checked after the exit test, so a cancel command yields 2 even while the session is
		// inactive.
		if (cmd == cancelCommand) {
			r = 2;
		}
		return r;
	}

	/** Stops the busy process, then displays the page to return to. */
	public final void dismiss() {
		// Blocks until the gauge's minimum duration has passed before switching screens.
		gauge.finish();
		AppUtil.showScreen(this.returnTo);
	}

	/** Stops the busy process. */
	public final void stopProgress() {
		this.gauge.finish();
	}
}
