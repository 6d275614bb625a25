package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

// Text input screen
public final class TextInput extends Form {
	// Commands
	private final static Command okCommand = new Command("Ok", Command.OK, 1);
	private final static Command cancelCommand = new Command("Cancel", Command.SCREEN, 4);
	private final static Command exitCommand = new Command("Exit", Command.EXIT, 5);
	// text input field
	private TextField textField;
	// what user typed in
	public String result = null;

	// constructor
	public TextInput() {
		super("eMSN");

		// init controls
		textField = new TextField("Text", "", 1000, TextField.ANY);

		// add commands
		addCommand(okCommand);
		addCommand(cancelCommand);
		addCommand(exitCommand);
		append(textField);
		append(new StringItem("Tip", "Change font: press 9 in the main screen."));
		this.setCommandListener(AppUtil.controller);
		// The form shows itself as soon as it is built.
		AppUtil.showScreen(this);
	}

	// read query from user
	public final boolean runDialog() throws Exception {
		AppRunner service = AppUtil.controller;
		Command command;
		// Exit, or session state 0, returns false. OK and Cancel both return true; Cancel leaves
		// result null so the caller can tell the two apart.
		while (((command = service.takeCommand()) != exitCommand) &&
			   (AppUtil.session.status != 0)) {
			// cancel command
			if (command == cancelCommand) {
				result = null;
				return true;
			}

			// ok command
			if (command == okCommand) {
				result = textField.getString();
				return true;
			}

			// process session events while in session, then some sleep
			if (AppUtil.inSession) {
				AppUtil.messenger.poll();
				AppUtil.messenger.sync();
				AppUtil.messenger.process();
			}
			Thread.sleep(100);
		}
		return false;
	}
}
