/*
 * Builds a form for writing a mail to one fixed recipient, with subject, body and an optional
 * sketch, and shows it from the constructor. Commands go to the shared AppRunner listener, so
 * runForm polls takeCommand every 200 ms. Send passes the fields and the picture to
 * AppUtil.messenger, and the photo command opens a SketchCanvas whose stored picture becomes the
 * attachment.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

public final class EmailForm extends Form {
	private String recipient;
	
	private TextField subjectField, bodyField;
	private SketchBoard picture = null;
	private StringItem attachmentItem;
	
	private static final Command sendCommand = new Command("Send!", Command.SCREEN, 1);
	private static final Command addPhotoCommand = new Command("Add Snap&Sketch", Command.SCREEN, 3);	
	private static final Command cancelCommand = new Command("Cancel", Command.SCREEN, 4);
	private static final Command exitCommand = new Command("Exit", Command.EXIT, 7);
	
	public EmailForm(String recipientEmail) throws Exception {	
		super("eMSN");
		
		recipient = recipientEmail;
		
		addCommand(sendCommand);
		
		StringItem title = new StringItem("Email to", recipient);
		// Up to 200 characters with constraint 0, which is TextField.ANY; the body allows 500.
		subjectField = new TextField("Subject", "", 200, 0);
		bodyField = new TextField("Body", "", 500, 0);
			
		append(title);
		append(subjectField);
		append(bodyField);
		
		addCommand(addPhotoCommand);
		attachmentItem = new StringItem("Attachment", "No");
		append(attachmentItem);
		
		addCommand(cancelCommand);
		addCommand(exitCommand);
		
		// The form does not handle its own commands, so runForm must read them from the
		// controller.
		setCommandListener(AppUtil.controller);
		
		AppUtil.showScreen(this);
	}
		
	// waits for input; returns false if the application should exit
	public final boolean runForm() throws Exception {
		AppRunner inputSource = AppUtil.controller;
		while (true) {
			Command c = inputSource.takeCommand();
			// A session status of 0 ends the form even when no command is pending.
			if (AppUtil.session.status == 0 || c == exitCommand) {
				return false;
			}
			if (c == cancelCommand) {
				return true;
			}
			if (c == sendCommand) {
				MailSender sender = AppUtil.messenger;
				// Any failure in send leaves runForm as an exception and keeps the picture.
				sender.send(recipient, subjectField.getString(), bodyField.getString(), picture);
				picture = null;
				return true;
			}
			if (c == addPhotoCommand) {
				SketchCanvas sketch = new SketchCanvas(AppUtil.controller, false);
				boolean cont = sketch.runEditor();
				// The editor showed itself, so this form has to be shown again whatever the
				// result.
				AppUtil.showScreen(this);
				if (!cont) {
					return false;
				}
				picture = sketch.storedPicture;
				if (picture != null) {
					// The label changes only when the editor returned a picture.
					attachmentItem.setText("Snap&Sketch");
				}
			}
			Thread.sleep(200);
		}
	}
}
