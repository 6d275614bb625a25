/*
 * Compose screen for a chat: a single text field with Send, Emoticons, Cancel and Exit, whose
 * commands go to the AppRunner passed in. waitForSend reads commands from AppUtil.controller and
 * runs messenger poll, sync and process every 100 ms until a command ends the wait. Send echoes
 * the text to the ChatScreen, sends it through the messenger and clears the field.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public final class MessageForm extends Form
{
    private static final Command sendCmd = new Command("Send!", Command.OK, 1);
    private static final Command emoticonCmd = new Command("Emoticons", Command.SCREEN, 2);
    private static final Command cancelCmd = new Command("Cancel", Command.SCREEN, 4);
    private static final Command exitCmd = new Command("Exit", Command.EXIT, 5);
    private TextField input;
    private ChatScreen chatScreen;
    private GridCanvas emoticons = new GridCanvas();
    public MessageForm(ChatScreen chat, AppRunner c)
            throws Exception
    {
        super("eMSN");
        this.chatScreen = chat;
        this.input = new TextField("Message...", "", 1000, 0);
        addCommand(sendCmd);
        addCommand(emoticonCmd);
        addCommand(cancelCmd);
        addCommand(exitCmd);
        append(this.input);
        setCommandListener(c);
    }

    public final void clearInput() {
        this.input.setString("");
    }

    /**
     * Returns true after Send or Cancel, and false on Exit, on session shutdown, or when the
     * emoticon picker yields no choice. Messenger work continues while the user is typing.
     */
    public final boolean waitForSend()
            throws Exception
    {
        AppRunner control = AppUtil.controller;
        for (;;) {
            Command c = control.takeCommand();

            if ((c == exitCmd) || (AppUtil.session.status == 0))
                return false;
            if (c == cancelCmd)
                break;
            if (c == sendCmd) {
                // The echo and the send both read the field before it is cleared, so both see the
                // same text.
                this.chatScreen.showMessage(">>I say: " + ChatView.COLOR_BLUE + this.input.getString() + ChatView.COLOR_BLACK);
                AppUtil.messenger.sendMessage(this.input.getString());
                this.input.setString("");
                return true;
            }
            if ((c == emoticonCmd) && (!insertEmoticon())) {
                return false;
            }
            AppUtil.messenger.poll();
            AppUtil.messenger.sync();
            AppUtil.messenger.process();
            Thread.sleep(100L);
        }
        return true;
    }

    private boolean insertEmoticon()
            throws Exception
    {
        AppUtil.showScreen(this.emoticons);
        String str;
        boolean result;
        if ((str = this.emoticons.waitForSelection()) != null)
        {
            int pos;
            // A caret at 0 is treated as no position and the emoticon goes to the end. For
            // example, with the text "hi" and the caret at 0, the insert happens at position 2. An
            // emoticon therefore cannot be placed at the very start of non-empty text.
            if ((pos = this.input.getCaretPosition()) == 0)
                pos = this.input.size();
            this.input.insert(str, pos);
            result = true;
        } else {
            result = false;
        }
        // The form is shown again whether or not an emoticon was chosen.
        AppUtil.showScreen(this);
        return result;
    }
}
