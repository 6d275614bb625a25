/*
 * Shows one text field and blocks the caller in waitForInput until the user chooses ok, cancel or
 * exit, then shows the screen that was current when the form was built. The form is its own
 * command listener, and chosenCommand is volatile because it is written on the event thread and
 * read by the polling loop.
 */
package unnamed;

import platform.ScreenFactory;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public final class TextInputForm extends Form implements CommandListener {
	private TextField input;
	private Command cancelCommand = new Command("Cancel", Command.CANCEL, 1);
	private Command okCommand = new Command("Ok", Command.OK, 1);
	private Command exitCommand = new Command("Exit", Command.EXIT, 2);
	
	private volatile Command chosenCommand = null;
	
	private Displayable returnScreen;
	
	public TextInputForm(String title, String initial, int maxLen, int constraints) {
		super("eMSN");
		
		input = new TextField(title, initial, maxLen, constraints);
		append(input);
			
		// This has to be read before showScreen, or it would capture this form.
		returnScreen = ScreenFactory.current();
		AppUtil.showScreen(this);
		
		addCommand(okCommand);
		addCommand(cancelCommand);
		addCommand(exitCommand);
		setCommandListener(this);
	}
	
	// waits for user input; returns 2 on ok, 1 on cancel and 0 on exit
	public final int waitForInput(StringBuffer output) {
		int result;
		while (true) {
			if (chosenCommand == okCommand) {
				// The text is added to the caller's buffer, not put in place of its contents, and
				// only on ok.
				output.append(input.getString());
				result = 2;
				break;
			}
			if (chosenCommand == cancelCommand) {
				result = 1;
				break;
			}
			// A session status of 0 counts as exit.
			if (chosenCommand == exitCommand || AppUtil.session.status == 0) {
				result = 0;
				break;
			}
			try {
				Thread.sleep(300);
			} catch (Exception e) { }
		}
		AppUtil.showScreen(returnScreen);
		return result;
	}
	
	public final void commandAction(Command c, Displayable d) {		
		chosenCommand = c;	
	}
}
