/*
 * Shows help text in a form titled eMSN whose commands go to the shared controller. waitForOk
 * polls that controller every 100 ms. It returns true on Ok, and false on Exit or when the session
 * status is 0. While it waits inside a session, it runs the messenger's poll, sync and process
 * steps so messaging continues.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

/** Form showing help/instructions to the user. */
public final class HelpForm extends Form {
    
    private static final Command okCommand = new Command("Ok", Command.OK, 1);
    private static final Command exitCommand = new Command("Exit", 
            Command.EXIT, 5);

    public HelpForm(final String helpText) {
        super("eMSN");
        this.addCommand(okCommand);
        this.addCommand(exitCommand);
        StringItem label = new StringItem("Help", helpText);
        this.append(label);
        this.setCommandListener(AppUtil.controller);
        AppUtil.showScreen(this);
    }

    /** Gives the user time to read instructions, and return
     * either by pressing Ok or Exit. */
    public static boolean waitForOk() throws Exception {
        AppRunner controller = AppUtil.controller;
        while (true) {
            Command cmd = controller.takeCommand();
            if (cmd == exitCommand || AppUtil.session.status == 0) {
                return false;
            } else if (cmd == okCommand) {
                return true;
            } else {
                // Outside a session the messenger is not touched.
                if (AppUtil.inSession) {
                    AppUtil.messenger.poll();
                    AppUtil.messenger.sync();
                    AppUtil.messenger.process();
                }
            }
            Thread.sleep(100);
        }
    }
}
