package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;

// The chat screen
public final class ChatScreen extends Canvas {
	// commands used in screen
	private final static Command closeCommand = new Command("Close session", Command.SCREEN, 4);
	private final static Command inviteCommand = new Command("Invite", Command.SCREEN, 3);
	private final static Command sendCommand = new Command("Send message", Command.OK, 1);
	private final static Command snapCommand = new Command("Snap&Sketch", Command.SCREEN, 2);
	private final static Command exitCommand = new Command("Exit", Command.EXIT, 5);

	// text display panel
	private ChatView chatView;
	// application controller
	private AppRunner controller;
	private MessageForm composer;
	// set when the conversation needs repainting
	private boolean needsRepaint = true;
	// tracks keypress
	private volatile int pendingKey = 9999;

	// constructor
	public ChatScreen(AppRunner controller) throws Exception {
		// init
		this.controller = controller;
		chatView = new ChatView(0, 0, AppUtil.screenWidth, AppUtil.screenHeight, "");
		AppUtil.messenger.chatScreen = this;

		// add commands
		this.setCommandListener(controller);
		this.addCommand(sendCommand);
		this.addCommand(closeCommand);
		this.addCommand(inviteCommand);
		this.addCommand(snapCommand);
		this.addCommand(exitCommand);

		// add 'open' message
		showMessage("See the menu for sending messages...");

		// compose form
		composer = new MessageForm(this, controller);
		this.setCommandListener(controller);
	}

	// reset message history
	public final void reset() {
		// The history is cleared, then the opening message is shown again; a failure to show it is
		// ignored.
		chatView.clear();
		try {
			showMessage("See the menu for sending messages...");
		}
		catch (Exception ex) { }
	}

	// scroll chat screen to end
	public final void scrollToLatest() {
		chatView.scrollToEnd();
	}

	// handle key events
	public final void keyPressed(int keyCode) {
		// Only the last key is kept; the loop reads it at most once per pass. 9999 means none. The
		// field is volatile because the event thread writes it and the loop reads it.
		pendingKey = keyCode;
	}

	// handle key events
	public final void keyRepeated(int keyCode) {
		pendingKey = keyCode;
	}

	// get gameAction for key
	private int gameAction(int keyCode) {
		// An invalid key code makes getGameAction throw; that case becomes 0, no action.
		int ga = 0;
		try {
			ga = this.getGameAction(keyCode);
		}
		catch (Exception ex) { }
		return ga;
	}

	// process key events, return gameAction
	private int takePendingKey() {
		// return if not set
		if (pendingKey == 9999)
			return 9999;

		// get gameAction
		int action = gameAction(pendingKey);
		pendingKey = 9999;
		return action;
	}

	// run chatscreen
	public final boolean runEventLoop() throws Exception {
		// repaint screen
		this.repaint();

		// process service events
		while (true) {
			// get commands
			Command cmd = controller.takeCommand();
			// Each pass handles one command and one key, then sleeps 200 ms. Keys pressed within
			// one pass are lost except the last.
			int gameAction = takePendingKey();

			// exit request
			if ((cmd == exitCommand) || (AppUtil.session.status == 0))
				return false;

			// close chat session command
			if (cmd == closeCommand) {
				// Closing disconnects and returns true, while Exit or session state 0 returns
				// false.
				AppUtil.messenger.closeChat();
				return true;
			}

			// check for chat session alive
			if (AppUtil.messenger.chat == null)
				return true;

			// invite
			if (cmd == inviteCommand) {
				return true;
			}

			// send new message
			if ((cmd == sendCommand) || (gameAction == Canvas.FIRE)) {
				AppUtil.showScreen(composer);
				composer.clearInput();

				// false means the user chose to exit, and that is passed straight back to the
				// caller.
				boolean cont = composer.waitForSend();

				AppUtil.showScreen(this);
				if (!cont)
					return cont;
			}

			// Snap&Sketch command
			if (cmd == snapCommand) {
				AppUtil.messenger.sendMessage("I'm drawing a picture. This may take a while...");

				// create sketch editor
				SketchCanvas screen = new SketchCanvas(AppUtil.controller, true);

				// run editor
				boolean retval = screen.runEditor();
				// If the editor returns false, the whole chat loop returns false.
				AppUtil.showScreen(this);
				if (!retval)
					return false;

				// draw photo
				SketchBoard image = screen.storedPicture;

				// has drawn
				if (image != null) {
					// show progressbar
					ProgressForm pf = new ProgressForm("Sending photo", 0);

					// send photo
					String err = AppUtil.messenger.sendSketch(image);

					// get rid of progressbar
					pf.dismiss();

					// error has occured
					if (err != null)
						AppUtil.showError("Not able to send photo: " + err);

					// cleanup anyway
					pf.dismiss();
				}
			}

			// did user want scrolling ?
			if (gameAction == Canvas.UP) {
				chatView.scrollUp();
				this.repaint();
			}

			// scroll to down
			if (gameAction == Canvas.DOWN) {
				chatView.scrollToEnd();
				this.repaint();
			}

			// process session events
			AppUtil.messenger.poll();
			// Incoming, outgoing and events run once per pass, in that order.
			AppUtil.messenger.sync();
			AppUtil.messenger.process();

			// check if conversation was finished
			if (!AppUtil.messenger.isConnected())
				return false;

			// repaint screen, if needed
			this.repaintIfNeeded();

			// sleep before re-process screen
			Thread.sleep(200);
		}
	}

	// repaint conversation history, if needed
	private void repaintIfNeeded() {
		// needsRepaint is guarded by chatView's lock, the same one its synchronized methods hold.
		// showMessage sets the flag only after the new text is in place.
		synchronized (chatView) {
			if (needsRepaint)
				this.repaint();
			needsRepaint = false;
		}
	}

	// add message into displayed
	public final void showMessage(String input) throws Exception {
		// change contents
		chatView.setMessage(input);
		synchronized (chatView) {
			needsRepaint = true;
		}
	}

	// Canvas (draws the History scroll)
	public final void paint(Graphics g) {
		// draw chatview
		chatView.paint(g);
	}
}
