package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

/**
 * Drawing with optional background image. Keeps a history of strokes
 * for undo and redo, and can draw the image state from the background
 * image and the strokes.
 */
public final class SketchBoard {

	/** Background image data, or null. */
	private byte[] background = null;
	/**
	 * Drawn strokes in order; redraw replays them over the background.
	 */
	private Vector/* <Element> */strokes = new Vector();
	/**
	 * Undone strokes in stack order for redo; any new stroke clears it.
	 */
	private Vector/* <Element> */undone = new Vector();
	private int width, height;

	/**
	 * Static, so all boards share the one record of the store; it stays true until loadFromStore
	 * has read the record or saveToStore has added it.
	 */
	private static boolean isNewRecord = true;
	private static int recordId;

	public Image canvasImage = null;
	public boolean dirty = false;

	/** Constructs board of given size. Does <em>not</em> load the stored drawing. */
	public SketchBoard(int width, int height) {
		this.width = width;
		this.height = height;
		this.canvasImage = Image.createImage(width, height);
	}

	/** Stores data to draw a background image. */
	public final void setBackground(final byte[] image) {
		dirty = true;
		this.background = image;
		redraw();
	}

	/** Clears the screen buffer, and draws background image and strokes there. */
	private void redraw() {
		// clear screen buffer
		Graphics graphics = this.canvasImage.getGraphics();
		graphics.setColor(0xffffff);
		graphics.fillRect(0, 0, width, height);

		// draw background image centred into canvas
		if (this.background != null) {
			Image image = Image.createImage(this.background, 0,
					background.length);
			// Centres the image; an image larger than the board gets negative offsets and is
			// cropped on both sides.
			int x = (width - image.getWidth()) / 2;
			int y = (height - image.getHeight()) / 2;
			graphics.drawImage(image, x, y, Graphics.TOP | Graphics.LEFT);
		}

		// render image state from history
		for (int i = 0; i < strokes.size(); i++) {
			Element shape = (Element) strokes.elementAt(i);
			shape.draw(graphics);
		}
	}

	public final void addStroke(final Element stroke) {
		this.dirty = true;
		// A new stroke discards the redo history.
		this.undone.removeAllElements();
		this.strokes.addElement(stroke);
		stroke.draw(this.canvasImage.getGraphics());
	}

	public final void clear() {
		this.dirty = true;
		// Pops every stroke onto the undone stack, so the strokes can be brought back with redo.
		for (int i = strokes.size(); i > 0; i--) {
			popStroke();
		}
		this.setBackground(null);
	}

	private void popStroke() {
		int count = this.strokes.size();
		if (count > 0) {
			Object stroke = this.strokes.elementAt(count - 1);
			this.strokes.removeElementAt(count - 1);
			this.undone.addElement(stroke);
		}
	}

	public final void undo() {
		this.dirty = true;
		popStroke();
		redraw();
	}

	public final void redo() {
		this.dirty = true;
		int count = this.undone.size();
		if (count > 0) {
			Element stroke = (Element) this.undone.elementAt(count - 1);
			this.undone.removeElementAt(count - 1);
			this.strokes.addElement(stroke);
			stroke.draw(this.canvasImage.getGraphics());
		}
	}

	public final void saveToStore() {
		RecordStore store = null;
		try {
			store = RecordStore.openRecordStore("eMSNcompletedrawing", true);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			this.writeState(new DataOutputStream(out));
			byte[] b = out.toByteArray();
			// The first save into an empty store adds the record; later saves overwrite it.
			if (isNewRecord) {
				recordId = store.addRecord(b, 0, b.length);
				isNewRecord = false;
			} else {
				store.setRecord(recordId, b, 0, b.length);
			}
			store.closeRecordStore();
			dirty = false;
		} catch (Exception e) {
			e.printStackTrace();
			if (store != null)
				try { store.closeRecordStore(); } catch (Exception e2) { }
		}
	}

	/** Writes size, background image and strokes to the given stream. */
	public final void writeTo(final DataOutputStream out) {
		try {
			out.writeInt(width);
			out.writeInt(height);

			out.writeBoolean(background != null);
			if (background != null) {
				out.writeInt(background.length);
				out.write(background);
			}
			out.writeInt(this.strokes.size());
			for (int i = 0; i < this.strokes.size(); i++) {
				Element shape = (Element) this.strokes.elementAt(i);
				shape.save(out);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** Writes background image and strokes for the record store. */
	private void writeState(final DataOutputStream out) {
		try {
			out.writeBoolean(this.background != null);
			if (this.background != null) {
				out.writeInt(this.background.length);
				out.write(this.background);
			}
			out.writeInt(this.strokes.size());
			for (int i = 0; i < this.strokes.size(); i++) {
				Element shape = (Element) this.strokes.elementAt(i);
				shape.writeData(out);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** Loads background image and strokes from the record store. */
	public final void loadFromStore() {
		RecordStore store = null;
		try {
			store = RecordStore.openRecordStore("eMSNcompletedrawing", true);
			RecordEnumeration e = store.enumerateRecords(null, null, true);
			// Takes the first enumerated record; on an empty store this throws, the catch below
			// leaves the board empty, and isNewRecord stays true.
			recordId = e.nextRecordId();
			isNewRecord = false;
			byte[] b = store.getRecord(recordId);
			ByteArrayInputStream in = new ByteArrayInputStream(b);
			DataInputStream data = new DataInputStream(in);

			// load background
			if (data.readBoolean()) {
				byte[] imageData = new byte[data.readInt()];
				// A single read may fill only part of the array.
				data.read(imageData);
				this.background = imageData;
			}
			// load shapes
			int shapesCount = data.readInt();
			for (int i = 0; i < shapesCount; i++) {
				int shapeType = data.readInt();
				Element element = ElementFactory.create(
						shapeType, 0, 0, 0, 0, width, height);
				element.readData(data);
				this.strokes.addElement(element);
			}
			store.closeRecordStore();
		} catch (Exception e) {
			e.printStackTrace();
			if (store != null)
				try { store.closeRecordStore(); } catch (Exception e2) { }
		}
		// Runs even after a failed load, so the buffer shows whatever state was read.
		redraw();
		dirty = false;
	}
}
