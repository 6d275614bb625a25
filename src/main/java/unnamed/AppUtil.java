package unnamed;

import platform.ScreenFactory;

import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

// application singleton
public final class AppUtil {		
	public static final String[] serverHosts = { 
		"server2.example", "server1.example" 
	};
		
	public static Display display;
	public static MailSender messenger;
	public static Roster roster;
	public static ConnectionHandler connection;
	public static SessionConfig session;
	
	public static MIDlet midlet;
	public static AppRunner controller;
	
	public static int screenWidth, screenHeight;
	
	public static EmoticonSet emoticons;
	public static Image[] onlineIcons = new Image[7]; 
	public static Image[] groupIcons = new Image[2];
	
	public static boolean rightToLeft = false;
	public static boolean inSession = false;
	
	public static char escapeChar = '\u0001';
	
	public static void init(MIDlet midlet, Display display, SessionConfig session, AppRunner controller, ConnectionHandler connection) throws Exception {
		markStartTime();
		
		initServices();
		
		AppUtil.connection = connection;
		AppUtil.display = display;
		AppUtil.session = session;
		AppUtil.midlet = midlet;
		AppUtil.controller = controller;
		
		loadIcons();
		
		emoticons = new EmoticonSet();
		
		// probe screen dimensions
		Displayable d = new ScreenProbe();
		screenWidth = d.getWidth();
		screenHeight = d.getHeight();
	}
	
	public static void initServices() {
		messenger = new MailSender();
		roster = new Roster();
	}
		
	private static long startTime;
	
	private static void markStartTime() {
		startTime = System.currentTimeMillis();
	}
	
	public static int elapsedMillis() {
		return (int)(System.currentTimeMillis() - startTime);
	}
		
	// shows a screen and blocks until it is actually displayed
	public synchronized static void showScreen(Displayable d) {
		ScreenFactory.show(d);
		while (ScreenFactory.current() != d) {
			try {
				Thread.sleep(100);
			} catch(Exception e) { }
		}
	}
	
	public static void showError(String text) {
		showAlert(text, "Warning", AlertType.ERROR, Alert.FOREVER);
	}
	
	public static void showAlert(String text, String header, AlertType type, int duration) {
		Displayable current = ScreenFactory.current();
		Alert alert = new Alert(header, text, null, type);
		alert.setTimeout(duration);
		showScreen(alert);
		while (ScreenFactory.current() == alert) {
			try {
				Thread.sleep(300);
			} catch (Exception e) { }
		}
		showScreen(current);
	}
	
	public static boolean confirm(String text, boolean onlyQuestion) throws Exception {
		ConfirmDialog dialog = new ConfirmDialog(text);
		return dialog.waitForChoice();
	}
	
	// decodes the escape character followed by two hex digits into the character with that code
	public static String unescapeSpecial(String input) {
		return decodeEscapes(escapeChar, input);
	}
	
	public static String urlDecode(String input) {
		return decodeEscapes('%', input);
	}
	
	private static String decodeEscapes(char c, String input) {
		int state = 0;
		StringBuffer b = new StringBuffer();
		for (int i = 0; i < input.length(); i++) {
			char c2;
			if (state == 0) {
				if ((c2 = input.charAt(i)) == c) {
					state = 1;
				} else {
					b.append(c2);
				}
			} else {
				try {
					b.append((char)Integer.parseInt(input.substring(i, i+2), 16));					
				} catch (Exception ex) {
					return input;
				}				
				state = 0;
				i++;
			}
		}
		return b.toString();
	}
	
	// replaces every occurrence of a character with a string
	public static String replaceChar(char l, String r, String input) {	
		StringBuffer b = new StringBuffer();
		for (int i = 0; i < input.length(); i++) {
			if (input.charAt(i) == l) {
				b.append(r);
			} else {
				b.append(input.charAt(i));
			}
		}
		return b.toString();
	}
	
	public static String[] splitWords(String input) throws Exception {		
		int nWords = 0;
		int pos = 0;
		Vector words = new Vector(10, 10);
		String tmp;
		while (pos < input.length()) {
			int substrEnd, next;
			if ((substrEnd = input.indexOf(" ", pos)) == -1) {
				tmp = input.substring(pos, input.length());
				next = input.length();
			} else {
				tmp = input.substring(pos, substrEnd);
				next = substrEnd + 1;
			}
			pos = next;
			words.addElement(tmp);			
			nWords++;
		}
		String[] result = new String[nWords];
		for (int i = 0; i < nWords; i++) {
			result[i] = (String)words.elementAt(i);
		}
		return result;
	}
						
	// load online status and group icons
	private static void loadIcons() throws Exception {
		try {
			for (int i = 0; i < 7; i++) {
				String filename = "/icons/online" + i + ".png";
				onlineIcons[i] = Image.createImage(filename);
			}			
			groupIcons[0] = Image.createImage("/icons/g_open.png");
			groupIcons[1] = Image.createImage("/icons/g_closed.png");
		} catch (Exception e) {
			Assert.check(false, "Failed to load resources");
		}		
	}
	
	// converts a string from UTF-16 to bytes in UTF-8
	// returns a Java string representing a string of bytes in UTF-8
	public static String toByteString(String input) {		
		byte[] bytes;
		try {
			bytes = input.getBytes("UTF-8");
		} catch (Exception e) {
			return input;
		}
		String result = "";
		for (int i = 0; i < bytes.length; i++) {
			result += (char)bytes[i];
		}
		return result;
	}
	
	// converts a byte-string to UTF-16
	public static String fromByteString(String input) {
		byte[] bytes = new byte[input.length()];
		for (int i = 0; i < input.length(); i++) {
			bytes[i] = (byte)input.charAt(i);
		}
		String result;
		try {
			result = new String(bytes, "UTF-8");
		} catch (Exception e) {
			return input;
		}
		return result;	
	}
	
	private static int toUnsigned(byte b) {
		return b & 0XFF;
	}
	
	// returns a URL-encoded version of the input string
	// input is expected to be a byte string (see toByteString)
	public static String urlEncode(String input) {
		StringBuffer b = new StringBuffer();
		for (int i = 0; i < input.length(); i++) {
			if (
				(input.charAt(i) >= '0' && input.charAt(i) <= '9') ||
				(input.charAt(i) >= 'A' && input.charAt(i) <= 'Z') ||
				(input.charAt(i) >= 'a' && input.charAt(i) <= 'z') ||
				input.charAt(i) == 127
			) {
				b.append(input.charAt(i));
			} else {
				String hex = Integer.toHexString(toUnsigned((byte)input.charAt(i)));
				if (hex.length() == 1) {
					hex = "0" + hex;
				}
				b.append("%" + hex);
			}
		}		
		return b.toString();
	}
}
