/*
 * A full-screen drawing editor that keeps the committed strokes in a SketchBoard (history) and the
 * shape being drawn in tool, built by ElementFactory from toolTypes. The key callbacks only record
 * which key is held. runEditor is a 50 ms polling loop that takes menu commands from the
 * AppRunner, turns the held key into at most one key per tick, and handles digit keys itself while
 * passing all others to the tool. Finished shapes go into history, and the messenger is kept
 * serviced during a session. paint and the key handling lock on this, so a frame never shows a
 * tool in the middle of a change. runEditor returns true to go back to the caller and false to end
 * the application.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SketchCanvas extends Canvas {	
	private int canvasWidth, canvasHeight, originX, originY;
	private int cursorX, cursorY;	
	private int toolbarX, toolbarY;
	private int dividerWidth, dividerDy;
	private int buttonWidth, buttonDy;
	private SketchBoard history;
	/**
	 * Set to history when the editor closes by ok, send or exit; cancel leaves it null.
	 */
	public SketchBoard storedPicture = null;
	
	private Image dividerImage;
	private Image buttonImage, buttonActiveImage, pencilImage;
	
	private static final Command okCommand = new Command("Ok", Command.OK, 1);
	private static final Command sendCommand = new Command("Send!", Command.OK, 1);
	private static final Command photoCommand = new Command("photo", Command.SCREEN, 2);
	private static final Command storeCommand = new Command("Store picture", Command.SCREEN, 3);
	private static final Command cancelCommand = new Command("Cancel", Command.CANCEL, 4);
	private static final Command clearCommand = new Command("Clear drawing", Command.SCREEN, 5);
	private static final Command helpCommand = new Command("Help", Command.SCREEN, 6);
	private static final Command exitCommand = new Command("Exit", Command.EXIT, 7);

	private AppRunner commandSource;

	// colors and line widths
	private int[] colors = {
		0, 0X00FFFFFF, 0X00C0C0C0, 0X00FF0000, 0X00FFFF00, 0X0000FF00, 0X0000FFFF, 
		0X000000FF, 0X00FF00FF, 0X00FFFF80, 0X0000FF80, 0X0080FFFF, 0X008080FF,
		0X00FF0080, 0X00FF8040, 0X00804000 
	};
	/**
	 * Field initializers run in order, so colors exists here; index 0 starts with black.
	 */
	private int colorIndex = 0, color = colors[colorIndex];
	
	private int[] lineWidths = {1, 2, 3, 4, 5};
	/**
	 * Index 2 starts the pen at 3 pixels.
	 */
	private int widthIndex = 2, lineWidth = lineWidths[widthIndex];
	
	private int toolIndex = 0;
	private int[] toolTypes = { 0, 3, 4, 2, 5, 1 };
	public Element tool = null;
	
	// last pressed keys	
	private volatile int heldKey = 9999;
	private volatile boolean repeating = false;
	private int heldTicks = 0;
	
	public SketchCanvas(AppRunner parent, boolean editMode) throws Exception {	
		this.commandSource = parent;
		pencilImage = Image.createImage("/icons/pencil.png");
		initLayout();
		// initLayout must run first, because it sets the cursor and the canvas size that the tool
		// is built with.
		tool = ElementFactory.create(toolTypes[toolIndex], cursorX, cursorY, color, lineWidth, canvasWidth, canvasHeight);
		history = new SketchBoard(canvasWidth, canvasHeight);		
		history.loadFromStore();
		addCommands(editMode);
		setCommandListener(parent);
		AppUtil.showScreen(this);
	}

	/**
	 * Only a started tool (state not 0) is stored, and its replacement starts at the cursor with
	 * the current style, so the next shape begins where the last one ended.
	 */
	private void commitTool() throws Exception {
		if (tool.state != 0) {
			history.addStroke(tool);
			tool = ElementFactory.create(toolTypes[toolIndex], cursorX, cursorY, color, lineWidth, canvasWidth, canvasHeight);
		}
	}
	
	private void initLayout() throws Exception {
		cursorX = 20;
		cursorY = 20;
		
		buttonImage = Image.createImage("/icons/empty.png");
		buttonActiveImage = Image.createImage("/icons/empty_active.png");
		
		canvasWidth = AppUtil.screenWidth;
		canvasHeight = AppUtil.screenHeight;
		originX = 0;
		originY = 0;		

		toolbarX = 0;
		// The toolbar is one button high along the bottom and overlaps the full-screen drawing
		// area.
		toolbarY = AppUtil.screenHeight - buttonImage.getHeight();
		
		dividerImage = Image.createImage("/icons/divider_hor.png");
		dividerWidth = dividerImage.getWidth();
		dividerDy = 0;
		
		buttonWidth = buttonImage.getWidth();
		buttonDy = 0;
	}
	
	private void addCommands(boolean onlyEdit) throws Exception {
		if (onlyEdit) {
			addCommand(sendCommand);
		} else {
			addCommand(okCommand);
		}
		addCommand(storeCommand);
		addCommand(photoCommand);
		addCommand(cancelCommand);
		addCommand(clearCommand);
		addCommand(helpCommand);
		addCommand(exitCommand);
	}
	
	public final void paint(Graphics g) {
		synchronized (this) {
			// The toolbar is laid out left to right: colour button, divider, width button,
			// divider, tool button; with 20-pixel buttons and 4-pixel dividers they sit at x 0, 24
			// and 48.
			int saveX = toolbarX, saveY = toolbarY;
			int bw = buttonImage.getWidth(), bh = buttonImage.getHeight();
				
			// clear background
			g.setColor(0X00FFFFFF);
			g.fillRect(
				0, 0, AppUtil.screenWidth, AppUtil.screenHeight);
			
			// draw the picture and the current tool
			g.clipRect(originX, originY, canvasWidth, canvasHeight);
			g.translate(originX, originY);			
			g.drawImage(history.canvasImage, 0, 0, Graphics.TOP | Graphics.LEFT);
			tool.draw(g);
			
			// remove translation both visually and programatically
			g.translate(-g.getTranslateX(), -g.getTranslateY());			
			g.clipRect(0, 0, AppUtil.screenWidth, AppUtil.screenHeight);
			
			// button 1: small color box
			g.drawImage(buttonImage, saveX, saveY, Graphics.TOP | Graphics.LEFT);
			g.setColor(color);
			// Inset by 2 pixels with the black frame drawn over it, so the swatch sits inside the
			// button artwork.
			g.fillRect(saveX + 2, saveY + 2, bw - 5, bh - 5);
			g.setColor(0);
			g.drawRect(saveX + 2, saveY + 2, bw - 5, bh - 5);
			saveX += buttonWidth;
			saveY += buttonDy;
										
			// line width selector
			g.drawImage(dividerImage, saveX, saveY, Graphics.TOP | Graphics.LEFT);
			saveX += dividerWidth;
			saveY += dividerDy;
			g.drawImage(buttonImage, saveX, saveY, Graphics.TOP | Graphics.LEFT);
			// A bar as tall as the line width, drawn in the black still set on the line before.
			g.fillRect(saveX + 2, saveY + bh / 2, bw - 5, lineWidth);
			saveX += buttonWidth;
			saveY += buttonDy;
			
			// tool selector
			g.drawImage(dividerImage, saveX, saveY, Graphics.TOP | Graphics.LEFT);
			saveX += dividerWidth;
			saveY += dividerDy;
			// The active button is shown once the tool has started a shape.
			g.drawImage(tool.state == 0 ? buttonImage : buttonActiveImage, saveX, saveY, 
				Graphics.TOP | Graphics.LEFT);
			g.drawImage(tool.image, saveX, saveY, Graphics.TOP | Graphics.LEFT);
								
			// cursor
			g.drawImage(pencilImage, cursorX + originX, cursorY + originY, Graphics.BOTTOM | Graphics.LEFT);
		}
	}

	/**
	 * Runs on the event thread and only records state; runEditor acts on the key.
	 */
	public final void keyPressed(int keyCode) {
		heldKey = keyCode;
		repeating = false;
		heldTicks = 0;
	}
	
	// key repeated
	public final void keyRepeated(int keyCode) {
		heldKey = keyCode;
		repeating = true;
	}
	
	public final void keyReleased(int keyCode) {
		heldKey = 9999;
		repeating = false;
		heldTicks = 0;
	}
	
	/**
	 * getGameAction throws IllegalArgumentException for codes that are not keys, such as 9999, and
	 * then 9999 is returned.
	 */
	private int safeGameAction(int keyCode) {
		int action = 9999;
		try {
			action = getGameAction(keyCode);
		} catch(Exception e) { }
		return action;		
	}
	
	public final boolean runEditor() throws Exception {
		repaint();
		while (true) {
			Command c = commandSource.takeCommand();
			// Exit and a closed session both leave the loop for the code at its end, which
			// commits, offers to store and returns false.
			if (c == exitCommand || AppUtil.session.status == 0) {
				break;
			}
			if (c == storeCommand) {
				commitTool();
				if (history.dirty) {
					if (AppUtil.confirm("Previously stored picture will be removed. Continue?", false)) {
						history.saveToStore();	
					}
					// Dropping the held key keeps a key pressed before the dialog from being
					// replayed after it.
					heldKey = 9999;
				}
			}
			if (c == cancelCommand) {
				commitTool();
				return true;
			}
			if (c == okCommand || c == sendCommand) {
				commitTool();
				if (history.dirty) {
					if (AppUtil.confirm("Store this picture? (Previously stored image will be removed)", false)) {
						history.saveToStore();	
					}
				}
				heldKey = 9999;
				storedPicture = history;
				return true;
			}
			if (c == helpCommand) {
				new HelpForm(
					"\nIn this screen you can snap a photo " + 
					"(if supported) and use it as background. On top of " +
					"the background you can add your own texts, lines, circles, rectangles.\n\n" + 
					"Use the arrow keys to go to a location and press " +
					"the ok or fire button (sometimes this is button 5) to add a " +
					"drawing object. After that use the arrow keys again to size/move " +
					"the object.\n\n" + 
					"Use the following keys:\n\n" +
					"1: Change color\n" +
					"2: Change line width\n" +
					"3: Select type of object (line, circle, etc...)\n" + 
					"4: Undo\n" + 
					"6: Redo\n"
				);																
				if (!HelpForm.waitForOk()) {
					return false;
				}
				heldKey = 9999;
				AppUtil.showScreen(this);				
			}
			if (c == clearCommand) {
				if (AppUtil.confirm("Are you sure to clear your drawing?", false)) {
					history.clear();
				}
				heldKey = 9999;
				repaint();
			}
			if (c == photoCommand) {
				CameraCanvas photo = new CameraCanvas();
				boolean cont = photo.capturePhoto();
				AppUtil.showScreen(this);
				if (!cont) {
					return false;
				}
				byte[] photoData = photo.photo;
				if (photoData != null) {
					history.setBackground(photoData);
				}
				repaint();
			}
			
			// Key timing: a press delivers its key on tick 1, nothing on ticks 2 to 10, then every
			// tick from 11 on as a repeat; a platform repeat delivers on every tick.
			if (heldKey != 9999) {
				heldTicks++;
			}
			
			int key = 9999;					
			boolean rpt = repeating;
			
			if (heldTicks == 1 || heldTicks > 10 || repeating) {
				key = heldKey;
				if (heldTicks > 10) {
					rpt = true;
				}
			}
			
			// handle keys
			boolean handled = true;
			synchronized(this) {
				switch (key) {
					case Canvas.KEY_NUM1:
						// Cycles through all 16 colours, from the last back to black.
						colorIndex = (colorIndex + 1) % colors.length;
						color = colors[colorIndex];
						tool.setStyle(color, lineWidth);
						repaint();
						break;
					case Canvas.KEY_NUM2:
						widthIndex = (widthIndex + 1) % lineWidths.length;
						lineWidth = lineWidths[widthIndex];
						tool.setStyle(color, lineWidth);
						repaint();
						break;
					case Canvas.KEY_NUM3:
						// The current shape is committed first so switching tools keeps it.
						commitTool();
						toolIndex = (toolIndex + 1) % toolTypes.length;
						tool = ElementFactory.create(
							toolTypes[toolIndex], cursorX, cursorY, color, lineWidth, canvasWidth, canvasHeight);						
						repaint();
						break;
					case Canvas.KEY_NUM4:
						// Committing first makes the shape in progress the stroke that undo
						// removes.
						commitTool();
						history.undo();
						repaint();
						break;											
					case Canvas.KEY_NUM6:
						history.redo();
						repaint();
						break;						
					default:
						handled = false;
				}
				
				// The default branch also covers idle ticks, so the tool gets handleKey with key
				// 9999 on every tick.
				int action = safeGameAction(key);
				if (!handled) {
					int result = tool.handleKey(action, key, rpt);
					// A tool that opened its own editing screen needs the canvas shown again and
					// the held key dropped.
					if (tool.isEditing()) {
						heldKey = 9999;
						AppUtil.showScreen(this);
					}
					// A result of -1 ends the application and 3 commits the tool; the cursor
					// follows the tool in between.
					if (result == -1) {
						return false;
					}
					cursorX = tool.getX();
					cursorY = tool.getY();
					if (tool.consumeChanged()) {
						repaint();
					}
					if (result == 3) {						
						commitTool();
					}
				}
			}
	
			// Keeps the messenger polled, synced and processed while the editor is open, but only
			// during a session.
			if (AppUtil.inSession) {
				AppUtil.messenger.poll();
				AppUtil.messenger.sync();
				AppUtil.messenger.process();
			}
			Thread.sleep(50);
		}
		
		commitTool();
		if (history.dirty) {
			if (AppUtil.confirm("Store this picture? (Previously stored image will be removed)", false)) {
				history.saveToStore();	
			}
		}
		heldKey = 9999;
		storedPicture = history;
		return false;
	}
}
