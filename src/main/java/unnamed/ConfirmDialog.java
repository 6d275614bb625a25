/*
 * Modal yes/no prompt. The constructor shows the message, remembers the screen it replaced and
 * sends commands to the shared controller. waitForChoice polls that controller every 200 ms. On
 * Yes or No it shows the earlier screen again, closes the player and stream and returns the
 * answer. Between polls it may restart the player, at most once every 4000 ms of elapsed time.
 */
package unnamed;

import java.io.InputStream;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.media.Player;

import platform.ScreenFactory;

public final class ConfirmDialog extends Form {
    private static final Command yesCmd = new Command("Yes", Command.OK, 1);
    private static final Command noCmd = new Command("No", Command.CANCEL, 1);
    private final Displayable previous;
    public StringItem messageItem;
    /**
     * Starting at -1 lets the first replay happen once elapsed time passes 3999 ms, since the
     * check is elapsed <= -1 + 4000.
     */
    private int lastPlayTime = -1;
    private Player player = null;
    private InputStream stream = null;

    public ConfirmDialog(String message)
            throws Exception
    {
        super("eMSN");
        addCommand(yesCmd);
        addCommand(noCmd);
        this.messageItem = new StringItem("", message);
        append(this.messageItem);

        // Captured before showScreen replaces it, so dismiss can go back to whatever was showing
        // when the dialog opened.
        this.previous = ScreenFactory.current();
        setCommandListener(AppUtil.controller);
        AppUtil.showScreen(this);
    }

    private void dismiss()
    {
        AppUtil.showScreen(this.previous);
        if (this.player != null)
            this.player.close();
        if (this.stream != null)
            try {
                this.stream.close();
            }
            catch (Exception e) {
            }
    }

    public final boolean waitForChoice()
            throws Exception
    {
        AppRunner controller = AppUtil.controller;
        Command c;
        for (;;) {
            // Any other command, or none, falls through to the replay check and the sleep, so the
            // dialog waits until Yes or No arrives.
            if ((c = controller.takeCommand()) == noCmd) {
                dismiss();
                return false;
            }
            if (c == yesCmd) {
                dismiss();
                return true;
            }
            replayIfDue();
            Thread.sleep(200L);
        }
    }

    private void replayIfDue()
    {
        if (AppUtil.elapsedMillis() <= this.lastPlayTime + 4000)
            return;
        this.lastPlayTime = AppUtil.elapsedMillis();
        if (this.player != null)
            try {
                this.player.start();
            }
            catch (Exception e)  {
            }
    }
}
