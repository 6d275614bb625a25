/*
 * Contact-list screen driven by a polling loop. On each pass runLoop takes a command from the
 * AppRunner and the last key stored by the key callbacks, acts on them, lets the messenger poll,
 * sync and process, then sleeps 200 ms. The ListPanel holds group rows, and while a group is open,
 * its contact rows below it. paint rebuilds the command set for the selected row and picks the
 * default command that the FIRE key triggers. runLoop returns true after a successful invite, on
 * Back to chat, or when the messenger's process reports true. It returns false on Exit, on session
 * shutdown, or when the email or sketch step returns false.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;

public final class MainScreen extends Canvas
{
    private int width;
    private int height;
    private Roster contacts;
    private ListPanel list;

    private static final Command inviteCmd = new Command("Invite", Command.OK, 1);
    private static final Command emailCmd = new Command("Email", Command.SCREEN, 2);
    private static final Command snapCmd = new Command("Snap&Sketch", Command.SCREEN, 4);
    private static final Command openGroupCmd = new Command("Open group", Command.OK, 1);
    private static final Command closeGroupCmd = new Command("Close group", Command.OK, 1);
    private static final Command exitCmd = new Command("Exit", Command.EXIT, 7);
    private static final Command backCmd = new Command("Back to chat", Command.SCREEN, 3);
    private static final Command deleteCmd = new Command("Delete MSN contact", Command.SCREEN, 6);
    private static final Command addContactCmd = new Command("Add MSN contact", Command.SCREEN, 5);
    private static final Command showAllCmd = new Command("Show all contacts", Command.SCREEN, 7);
    private static final Command showOnlineCmd = new Command("Show online contacts", Command.SCREEN, 8);
    private static final Command minimizeCmd = new Command("Minimize", Command.SCREEN, 9);

    private Command selectedCmd = null;
    /**
     * True lists the groups that have members; false lists every contact whose state is not 2 in
     * one flat list without group rows.
     */
    private boolean showAll = true;
    /**
     * commands is rebuilt on every paint. shownCommands mirrors what is attached to the canvas, so
     * an unchanged set is not removed and added again.
     */
    private CommandList commands = new CommandList();
    private CommandList shownCommands = new CommandList();
    private AppRunner listener;
    /**
     * Written by the key callbacks and consumed by pollKey. 9999 marks the key as consumed. The
     * starting -1 is not a valid key, so the first poll yields game action 0.
     */
    private volatile int lastKey = -1;

    public MainScreen(AppRunner c) throws Exception {
        this.contacts = AppUtil.roster;
        this.listener = c;
        this.width = AppUtil.screenWidth;
        this.height = AppUtil.screenHeight;
        this.selectedCmd = null;
        rebuildList();
        setCommandListener(c);
    }

    /**
     * Replaces the panel, so any open group rows disappear and the selection starts over. In the
     * group view every group is reset to closed (100), and groups with no members are skipped.
     */
    private void rebuildList() throws Exception {
        this.list = new ListPanel(false, this.height);
        if (this.showAll) {
            Vector groups = this.contacts.groups;
            for (int i = 0; i < groups.size(); i++) {
                GroupItem group = (GroupItem)groups.elementAt(i);
                group.setStatus(100);
                if (group.members.size() > 0) {
                    this.list.addItem(group);
                }
            }
        }
        else {
            for (int i = 0; i < this.contacts.getContactCount(); i++) {
                OptionItem contact = this.contacts.getContact(i);
                if (contact.state != 2)
                    this.list.addItem(contact);
            }
        }
    }

    /**
     * Builds the commands for the selected row, then appends the four that are always present. The
     * canvas commands are swapped only when the new set differs from shownCommands. Clearing
     * selectedCmd first means FIRE does nothing when no row is selected.
     */
    private void updateCommands()
    {
        this.commands.removeAllElements();
        this.selectedCmd = null;

        if (selectedItem() != null) {
            // getKind() is 0 for a group row and 1 for a contact row.
            if (selectedItem().getKind() == 0) {
                addGroupCommands((GroupItem)selectedItem());
            }
            else {
                addContactCommands((OptionItem)selectedItem());
            }

            if (AppUtil.messenger.chat != null) {
                this.commands.addElement(backCmd);
            }

        }

        this.commands.addElement(addContactCmd);
        this.commands.addElement(snapCmd);
        this.commands.addElement(exitCmd);
        // Offers the switch to the view that is not currently shown.
        this.commands.addElement(this.showAll ? showOnlineCmd : showAllCmd);

        if (!this.commands.sameAs(this.shownCommands)) {
            for (int i = 0; i < shownCommands.size(); i++)
                removeCommand((Command)shownCommands.elementAt(i));

            for (int i = 0; i < commands.size(); i++)
                addCommand((Command)commands.elementAt(i));

            this.shownCommands.copyFrom(this.commands);
        }
    }

    private void addGroupCommands(GroupItem item) {
        if (item.status == 101) {
            this.selectedCmd = closeGroupCmd;
            this.commands.addElement(closeGroupCmd);
        }
        else {
            this.selectedCmd = openGroupCmd;
            this.commands.addElement(openGroupCmd);
        }
    }

    /**
     * Contacts in state 2 get Email as their FIRE default, and everyone else gets Invite. Email
     * and Delete are listed for every contact, while Invite is listed only for contacts not in
     * state 2.
     */
    private void addContactCommands(OptionItem item) {
        if (item.state != 2) {
            this.selectedCmd = inviteCmd;
            this.commands.addElement(inviteCmd);
        }
        else {
            // Made the default without being added here, since emailCmd is added just below for
            // every contact.
            this.selectedCmd = emailCmd;
        }
        this.commands.addElement(emailCmd);
        this.commands.addElement(deleteCmd);
    }

    private Dimensions selectedItem()
    {
        return (Dimensions)this.list.getSelected();
    }

    /**
     * Opens only a closed group. Each member is inserted and then selectNext is called, so the
     * next insert happens relative to the moved selection. In the online view, members in state 2
     * are skipped. Marking the group 101 afterwards flips its icon and its command to Close group.
     */
    private void openGroup()
            throws Exception
    {
        Dimensions dimensions = (Dimensions)this.list.getSelected();
        if (dimensions.getStatus() == 100) {
            GroupItem group = (GroupItem)dimensions;
            for (int i = 0; i < group.members.size(); i++) {
                if (this.showAll || ((OptionItem)group.members.elementAt(i)).state != 2) {
                    this.list.insertItem((Widget)group.members.elementAt(i));
                    this.list.selectNext();
                }
            }
            group.setStatus(101);
        }
        repaint();
    }

    private void closeGroup()
            throws Exception
    {
        Dimensions dim = (Dimensions)this.list.getSelected();
        if (dim.getStatus() == 101) {
            GroupItem group = (GroupItem)dim;
            // Moves off the group row, then removes the contact rows (kind 1) that follow until a
            // row of another kind is selected.
            this.list.selectNext();
            while (((Dimensions)this.list.getSelected()).getKind() == 1) {
                this.list.removeSelected();
                this.list.selectNext();
            }
            group.setStatus(100);
        }
        repaint();
    }

    /**
     * Because updateCommands runs inside paint, any repaint after a selection change also
     * refreshes the menu and the FIRE default.
     */
    public final void paint(Graphics g)
    {
        g.setColor(0xffffff);
        g.fillRect(0, 0, this.width, this.height);
        this.list.paintItems(g);
        updateCommands();
    }

    /**
     * Only the latest key is kept, so a press arriving before pollKey runs replaces an unread one.
     */
    public final synchronized void keyPressed(int keyCode)
    {
        this.lastKey = keyCode;
    }

    public final synchronized void keyRepeated(int keyCode)
    {
        this.lastKey = keyCode;
    }

    private int toGameAction(int keyCode) {
        int result = 0;
        try {
            // getGameAction throws on codes that are not keys, such as the starting -1, and those
            // codes map to 0.
            result = getGameAction(keyCode);
        } catch (Exception ex) {
        }
        return result;
    }

    /**
     * Returns each key once. 9999 matches no action tested in runLoop (UP, DOWN, FIRE).
     */
    private synchronized int pollKey() {
        if (this.lastKey == 9999) {
            return 9999;
        }
        int action = toGameAction(this.lastKey);
        this.lastKey = 9999;
        return action;
    }

    /**
     * Only contact rows can be deleted, and only after the user confirms. The row is removed from
     * the list before the messenger is told.
     */
    private void deleteContact()
            throws Exception
    {
        Dimensions dim = (Dimensions)this.list.getSelected();
        if (dim.getKind() == 1) {
            OptionItem item = (OptionItem)dim;
            if (AppUtil.confirm("Delete " + item.displayText + "?", false)) {
                this.list.removeSelected();
                AppUtil.messenger.removeContact(item);
            }
        }
    }

    /**
     * Group rows return true, so an Email command arriving on a group keeps the loop running; for
     * contacts the form's result decides.
     */
    private boolean emailSelected()
            throws Exception
    {
        Dimensions dim = (Dimensions)this.list.getSelected();
        if (dim.getKind() == 1) {
            OptionItem cont = (OptionItem)dim;
            EmailForm email = new EmailForm(cont.label);
            boolean result = email.runForm();
            AppUtil.showScreen(this);
            return result;
        }
        return true;
    }

    public final boolean runLoop()
            throws Exception
    {
        while (true) {
            Command c = this.listener.takeCommand();
            int gameAction = pollKey();
            // The default command is read once a pass: a repaint during the pass changes it.
            Command fireCmd = (gameAction == Canvas.FIRE) ? this.selectedCmd : null;

            // Exit and shutdown are checked first, so they end the loop before any other action in
            // the same pass.
            if ((c == exitCmd) || (AppUtil.session.status == 0)) {
                return false;
            }
            if (c == minimizeCmd) {
                // pauseApp sets the session status to 3 and notifies the platform; the loop keeps
                // running.
                AppUtil.controller.getApp().pauseApp();
            }
            if ((c == openGroupCmd) || (fireCmd == openGroupCmd)) {
                openGroup();
            }
            if ((c == closeGroupCmd) || (fireCmd == closeGroupCmd)) {
                closeGroup();
            }
            if ((c == inviteCmd) || (fireCmd == inviteCmd)) {
                // A successful invite leaves the loop with true, so the caller can move on to the
                // chat.
                if (chatWithSelected())
                    return true;
            }
            if ((c == emailCmd) || (fireCmd == emailCmd)) {
                if (!emailSelected()) {
                    return false;
                }
            }
            if (c == deleteCmd) {
                deleteContact();
            }
            if (c == backCmd) {
                return true;
            }
            // A running chat is told about the sketch before the editor takes over the display.
            // This screen is shown again whatever the result, and a false result ends the loop.
            if (c == snapCmd) {
                if (AppUtil.messenger.chat != null) {
                    AppUtil.messenger.sendMessage("I'm drawing a picture. This may take a while...");
                }
                SketchCanvas ed = new SketchCanvas(AppUtil.controller, false);
                boolean ins = ed.runEditor();
                AppUtil.showScreen(this);
                if (!ins) {
                    return false;
                }
            }
            if (c == addContactCmd) {
                addContact();
            }
            if (c == showAllCmd) {
                this.showAll = true;
                // Setting changed makes the end of this pass rebuild the list in the new view.
                this.contacts.changed = true;
            }
            if (c == showOnlineCmd) {
                this.showAll = false;
                this.contacts.changed = true;
            }
            if (gameAction == Canvas.UP) {
                this.list.selectPrevious();
                repaint();
            }
            if (gameAction == Canvas.DOWN) {
                this.list.selectNext();
                repaint();
            }
            // Messenger work runs on every pass, so incoming traffic is handled even while the
            // user only navigates.
            AppUtil.messenger.poll();
            AppUtil.messenger.sync();
            if (AppUtil.messenger.process()) {
                return true;
            }

            // A rebuild closes every open group, so any roster change collapses the tree.
            if (this.contacts.changed) {
                rebuildList();
                repaint();
                this.contacts.changed = false;
            }
            // While the roster is loading, only the online view is rebuilt; the group view only
            // repaints.
            if (this.contacts.loading) {
                if (!this.showAll) {
                    rebuildList();
                }
                repaint();
                this.contacts.loading = false;
            }
            Thread.sleep(200L);
        }
    }

    /**
     * Only a result of 2 from waitForInput adds the typed address; any other result adds nothing.
     */
    private static void addContact()
            throws Exception
    {
        StringBuffer buffer = new StringBuffer();
        TextInputForm form = new TextInputForm("Input email address of new contact", "", 256, 4);

        int n = form.waitForInput(buffer);
        if (n == 2)
            AppUtil.messenger.addContact(buffer.toString());
    }

    /**
     * Returns true only when the selected contact joined a chat. Contacts in state 2 are refused
     * with an error. A missing chat is opened first. If adding the contact fails, the chat is
     * closed and this screen is shown again. Group rows just refresh the commands and return
     * false.
     */
    private boolean chatWithSelected()
            throws Exception
    {
        Dimensions dim = selectedItem();

        if (dim != null) {
            if (dim.getKind() == 1) {
                OptionItem cont = (OptionItem)dim;
                if (cont.state == 2) {
                    AppUtil.showError(cont.displayText + " is offline.");
                    updateCommands();
                    return false;
                }
                if ((AppUtil.messenger.chat == null) && (!AppUtil.messenger.openChat())) {
                    AppUtil.showError("Creating new chat-session failed");
                    updateCommands();
                    AppUtil.showScreen(this);
                    return false;
                }
                if (AppUtil.messenger.addToChat(cont)) {
                    return true;
                }
                AppUtil.showScreen(this);
                AppUtil.messenger.closeChat();
                updateCommands();
                return false;
            }
            updateCommands();
            return false;
        }
        return false;
    }
}
