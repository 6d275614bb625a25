/*
 * Shows email and password fields, pre-filled from the account, with Connect, Snap&Sketch and Exit
 * commands. runLogin polls the controller every 200 ms. Exit or a session status of 0 returns
 * false, and Snap&Sketch opens the sketch editor and then shows this form again. Connect copies
 * the fields into the account, saves it and logs in while a progress form is shown, then returns
 * true.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

/** Form with login fields. Also provides command to 
 * launch the drawing editor. */
public final class LoginForm extends Form {

    private static final Command sketchCommand = new Command("Snap&Sketch",
            Command.CANCEL, 1);
    private static final Command connectCommand = new Command("Connect",
            Command.OK, 1);
    private static final Command exitCommand = new Command("Exit",
            Command.EXIT, 2);
    public TextField emailField;
    public TextField passwordField;

    private ConnectionHandler account;

    public LoginForm(AppRunner controller, ConnectionHandler account)
            throws Exception {
        super("eMSN");
        this.account = account;
        this.addCommand(connectCommand);
        this.addCommand(sketchCommand);
        this.addCommand(exitCommand);
        // TextField throws if the initial text is longer than the 80-character maximum.
        emailField = new TextField("MSN email address", account.loginName,
                80, TextField.URL);
        passwordField = new TextField("MSN password", account.password,
                80, TextField.PASSWORD);
        this.append(emailField);
        this.append(passwordField);
        this.setCommandListener(controller);
        AppUtil.showScreen(this);
    }

    /** Handles user input, performs login, and 
     * flag whether to quit app. */
    public final boolean runLogin() throws Exception {
        AppRunner controller = AppUtil.controller;
        boolean finished = false;
        while (!finished) {
            Command cmd = controller.takeCommand();
            if (AppUtil.session.status == 0 || cmd == exitCommand) {
                return false;
            } else if (cmd == connectCommand) {
                finished = true;
            }
            // If the editor is not accepted, the whole login ends with false.
            if (cmd == sketchCommand) {
                SketchCanvas sketchCanvas = new SketchCanvas(controller, false);
                boolean accepted = sketchCanvas.runEditor();
                AppUtil.showScreen(this);
                if (!accepted) {
                    return false;
                }
            }
            Thread.sleep(200);
        }
        this.account.loginName = this.emailField.getString();
        this.account.password = this.passwordField.getString();
        // The gauge runs for at least 3000 ms, because stopProgress waits until that time has
        // passed.
        ProgressForm form = new ProgressForm("Connecting", 3000);
        // The account is saved before login, so the entered values are stored even if login
        // throws.
        this.account.save();
        AppUtil.messenger.login(this.emailField.getString(), 
        		this.passwordField.getString());
        form.stopProgress();
        return true;
    }
}
