package unnamed;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VideoControl;

public final class CameraCanvas extends Canvas {
	private Player player;
	private VideoControl videoControl;
	public byte[] photo = null;
	private static final Command snapCommand = new Command("Snap photo",
			Command.OK, 1);
	private static final Command cancelCommand = new Command("Cancel",
			Command.CANCEL, 2);
	private static final Command exitCommand = new Command("Exit",
			Command.EXIT, 3);

	public CameraCanvas() {
		this.setCommandListener(AppUtil.controller);
		this.addCommand(snapCommand);
		this.addCommand(cancelCommand);
		this.addCommand(exitCommand);
		AppUtil.showScreen(this);
	}

	/**
	 * Draws nothing, because the preview is drawn by the video control in direct-video mode.
	 */
	public final void paint(Graphics g) {
	}

	private void startPreview() throws Exception {
		player = Manager.createPlayer("capture://video");
		player.realize();
		videoControl = (VideoControl) player.getControl("VideoControl");
		videoControl.initDisplayMode(VideoControl.USE_DIRECT_VIDEO, this);
		videoControl.setVisible(true);
		player.start();
	}

	/**
	 * player is still null if createPlayer failed, so there is nothing to close.
	 */
	private void stopPreview() {
		if (player != null)
			player.close();
	}

	/**
	 * Starts at -1 and is set to 9999 once read, so one key press can trigger at most one snap.
	 */
	private volatile int lastKey = -1;

	public final synchronized void keyPressed(int keyCode) {
		lastKey = keyCode;
	}

	public final synchronized void keyRepeated(int keyCode) {
		lastKey = keyCode;
	}

	/**
	 * getGameAction throws for codes that are not valid key codes, such as the initial -1. Those
	 * codes map to 0, which never equals FIRE.
	 */
	private int toGameAction(int keyCode) {
		int ret = 0;
		try {
			ret = getGameAction(keyCode);
		} catch (Exception e) {
		}
		return ret;
	}

	/** Returns the game action of the last key, or 9999 if none is pending. */
	private synchronized int consumeKey() {
		// Holding this lock while reading and resetting the key means a press made in between is
		// not lost.
		if (lastKey == 9999) {
			return 9999;
		}
		int ret = toGameAction(lastKey);
		lastKey = 9999;
		return ret;
	}

	public final boolean capturePhoto() {
		boolean r = true;
		try {
			startPreview();
			// If the loop throws, true is returned after the error is shown; the player is closed
			// either way.
			r = performCaptureLoop();
		} catch (Exception e) {
			AppUtil.showError("camera error: " + e.getMessage());
			e.printStackTrace();
		} finally {
			stopPreview();
		}
		return r;
	}

	/** Handles commands to snap, accept, repeat or cancel. */
	private boolean performCaptureLoop() throws Exception {
		while (true) {
			Command cmd = AppUtil.controller.takeCommand();
			int key = consumeKey();
			if (cmd == exitCommand || AppUtil.session.status == 0) {
				return false;
			} else if (cmd == cancelCommand) {
				return true;
			} else if (cmd == snapCommand || key == Canvas.FIRE) {
				// A null encoding asks the control for its default snapshot format.
				byte[] photoBytes = this.videoControl.getSnapshot(null);
				AppUtil.showAlert("photo snapped!", "eMSN2", AlertType.INFO,
						1000);
				Image img = Image.createImage(photoBytes, 0, photoBytes.length);
				new ImageCanvas(img, 1);
				int choice = ImageCanvas.waitForChoice();
				switch (choice) {
				case 0:
					return false;
				case 1:
					return true;
				case 2:
					this.photo = photoBytes;
					return true;
				// Any other review choice shows this canvas again, and the loop goes on with the
				// live preview.
				default:
					AppUtil.showScreen(this);
				}
			}
		}
	}
}
