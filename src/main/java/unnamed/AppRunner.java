/*
 * Runs the whole application on a worker thread started by the constructor: it loads the
 * connection settings, fills the shared state in AppUtil, then runs the login, main and chat
 * screens before saving the settings and exiting. Menu commands arrive on the LCDUI event thread
 * through commandAction and wait in one slot guarded by lock. The screen loops on the worker
 * thread poll takeCommand, so only the latest unread command is kept.
 */
package unnamed;

import platform.ScreenFactory;
import com.valtetor.eMSNLite.Main.MSN;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

// this class runs the main application (initialization + core + shutdown)
public final class AppRunner implements CommandListener, Runnable {
	// processes command actions and stores them for later processing by application threads
	private Object lock = new Object();
	/**
	 * Holds at most one command, and a new one overwrites any command not yet taken.
	 */
	private Command pendingCommand = null;
	
	private Display display;
	private SessionConfig config;		
	private MIDlet midlet;	
	private ConnectionHandler connection = null;
		
	public final MSN getApp() { 
		return (MSN)midlet; 
	}
	
	public AppRunner(MIDlet midlet, SessionConfig config, Display display) {
		this.midlet = midlet;
		this.config = config;
		this.display = display;
		
		// The fields are assigned before start(), so the new thread sees them when run begins.
		Thread t = new Thread(this);
		t.start();				
	}

	// MAIN LOOP
	public final void run() {		
		try {	
			connection = new ConnectionHandler();
			// Loading has to come before AppUtil.init, which stores this handler for the login
			// form and the other screens.
			connection.load();
			AppUtil.init(midlet, display, config, this, connection);
			runSession();
			connection.save();
			// inSession is set only in the screen loop of runSession, so a cancelled login skips
			// the messenger shutdown.
			if (AppUtil.inSession) {
				AppUtil.messenger.shutdown();
			}
		} catch (Exception e) {
			e.printStackTrace();
			AppUtil.showError("Error: " + e.getMessage());
		}

		// Reached after a normal end and after an error alike.
		ScreenFactory.exit(4);
	}
	
	private void runSession() throws Exception {
		boolean first = true;
		// A failed login shows the error and rebuilds the messenger and roster through
		// initServices, then asks again; runLogin returning false saves and leaves without a
		// session.
		while (first) {
			LoginForm f = new LoginForm(this, connection);
			try {	
				if (!f.runLogin()) {
					connection.save();
					return;
				}
				first = false;
			} catch (Exception e) {
				AppUtil.showError("Login error: " + e.getMessage());
				e.printStackTrace();
				AppUtil.initServices();
			}
		}
		
		// Both screens are built once and reused on every round trip; a true result from chat
		// returns to the main screen.
		MainScreen mainScreen = new MainScreen(this);
		ChatScreen chatScreen = new ChatScreen(this);
		while (true) {
			AppUtil.inSession = true;
			AppUtil.showScreen(mainScreen);
			if (mainScreen.runLoop()) {
				AppUtil.showScreen(chatScreen);
				if (!chatScreen.runEventLoop()) {
					return;
				}
			} else {
				return;
			}
		}		
	}
	
	public final void commandAction(Command c, Displayable d) {
		synchronized(lock) {
			pendingCommand = c;
		}
	}
	
	public final Command takeCommand() {
		synchronized(lock) {
			// Reading and clearing under the lock delivers each command once, and the result is
			// null when nothing is pending.
			Command copy = pendingCommand;
			pendingCommand = null;
		
			return copy;
		}
	}
}
