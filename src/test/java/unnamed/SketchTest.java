/*
 * Tests the sketch board reached from the login form, without logging in, in name order on one
 * MIDlet. Pictures are stored in a record store and reloaded when the board is opened again; the
 * camera's snapshot is the PNG file named by the system property camera.image. A direct save and
 * load of every shape kind runs before Exit ends the MIDlet.
 */
package unnamed;

import static org.junit.Assert.*;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Snap&Sketch from the login form, then Exit. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SketchTest {
	@BeforeClass
	public static void start() throws Exception {
		Phone.start();
		Phone.await(LoginForm.class);
	}

	static Vector strokes(SketchCanvas sketch) throws Exception {
		// Strokes live in the canvas's history object, reached through two private fields.
		return (Vector) Phone.field(Phone.field(sketch, "history"), "strokes");
	}

	@Test
	public void a_drawsWithEveryKeyAndStoresThePicture() throws Exception {
		Phone.press("Snap&Sketch");
		SketchCanvas sketch = (SketchCanvas) Phone.await(SketchCanvas.class);
		Phone.key(Canvas.KEY_NUM1);
		Phone.key(Canvas.KEY_NUM2);
		// Keys 1 and 2 have set a white colour and a size of 4.
		assertEquals(0xffffff, sketch.tool.color);
		assertEquals(4, sketch.tool.size);
		Phone.action(Canvas.FIRE);
		Phone.action(Canvas.RIGHT);
		Phone.action(Canvas.DOWN);
		Phone.action(Canvas.FIRE);
		Phone.action(Canvas.FIRE);
		assertTrue(sketch.tool instanceof LineShape);
		// The key sequence leaves a line tool with state 0.
		assertEquals(0, sketch.tool.state);
		Phone.press("Store picture");
		Phone.await(ConfirmDialog.class);
		Phone.press("Yes");
		Phone.await(SketchCanvas.class);
		Phone.key(Canvas.KEY_NUM3);
		assertTrue(sketch.tool instanceof RectShape);
		Phone.key(Canvas.KEY_NUM4);
		Phone.key(Canvas.KEY_NUM6);
		for (int i = 0; i < 4; i++) {
			Phone.key(Canvas.KEY_NUM3);
		}
		// From the rectangle, keys 4, 6 and four more 3s step the tool on to text.
		assertTrue(sketch.tool instanceof TextElement);
		Phone.key(Canvas.KEY_NUM9);
		Phone.action(Canvas.FIRE);
		TextInput input = (TextInput) Phone.await(TextInput.class);
		((javax.microedition.lcdui.TextField) input.get(0)).setString("hello");
		Phone.press("Ok");
		Phone.await(SketchCanvas.class);
		Phone.action(Canvas.FIRE);
		Phone.press("Store picture");
		Phone.await(ConfirmDialog.class);
		Phone.press("Yes");
		Phone.await(SketchCanvas.class);
		Phone.press("Cancel");
		// Cancel closes the board; reopening it below loads what was last stored.
		Phone.await(LoginForm.class);

		Phone.press("Snap&Sketch");
		sketch = (SketchCanvas) Phone.await(SketchCanvas.class);
		Vector strokes = strokes(sketch);
		// Only the line and the text were stored; the rectangle steps added no stroke.
		assertEquals(2, strokes.size());
		assertTrue(strokes.elementAt(0) instanceof LineShape);
		assertEquals("hello", Phone.field(strokes.elementAt(1), "text"));
		// the second store overwrote the first picture's record
		assertEquals(1, javax.microedition.rms.RecordStore.openRecordStore("eMSNcompletedrawing", false).getNumRecords());
	}

	@Test
	public void b_helpAndClear() throws Exception {
		SketchCanvas sketch = (SketchCanvas) Phone.await(SketchCanvas.class);
		Phone.press("Help");
		Phone.await(HelpForm.class);
		Phone.press("Ok");
		Phone.await(SketchCanvas.class);
		Phone.press("Clear drawing");
		Phone.await(ConfirmDialog.class);
		Phone.press("Yes");
		Phone.await(SketchCanvas.class);
		// Clear drawing, once confirmed, empties the stroke history.
		assertEquals(0, strokes(sketch).size());
	}

	@Test
	public void c_photoBehindTheDrawing() throws Exception {
		SketchCanvas sketch = (SketchCanvas) Phone.await(SketchCanvas.class);
		Phone.press("photo");
		Phone.await(CameraCanvas.class);
		Phone.press("Snap photo");
		// camera.image is not set yet, so the snapshot fails and the alert shows the error.
		assertTrue(Phone.alert().startsWith("camera error"));
		Phone.await(SketchCanvas.class);

		// the failed snapshot released the camera, so the next one can be taken
		System.setProperty("camera.image", "src/main/resources/icons/pencil.png");
		Phone.press("photo");
		Phone.await(CameraCanvas.class);
		Phone.press("Snap photo");
		Phone.await(ImageCanvas.class);
		Phone.press("Again");
		Phone.await(CameraCanvas.class);
		Phone.press("Snap photo");
		Phone.await(ImageCanvas.class);
		Phone.press("Cancel");
		Phone.await(SketchCanvas.class);
		// Cancel on the photo leaves the drawing without a background.
		assertNull(Phone.field(Phone.field(sketch, "history"), "background"));

		Phone.press("photo");
		Phone.await(CameraCanvas.class);
		Phone.press("Snap photo");
		Phone.await(ImageCanvas.class);
		Phone.press("Ok");
		Phone.await(SketchCanvas.class);
		// Ok keeps the snapshot bytes as they are, so their length equals the PNG file's.
		assertEquals(new java.io.File("src/main/resources/icons/pencil.png").length(),
				((byte[]) Phone.field(Phone.field(sketch, "history"), "background")).length);
		Phone.press("Ok");
		Phone.await(ConfirmDialog.class);
		// Ok on the board, then No, goes back to the login form.
		Phone.press("No");
		Phone.await(LoginForm.class);
	}

	@Test
	public void d_filledShapesReloadAsTheirKind() throws Exception {
		SketchBoard board = new SketchBoard(100, 100);
		for (int kind = 0; kind < 6; kind++) {
			// State 3 is set on each of the six kinds before saving; the reload must rebuild every
			// stroke as the class create gives for its kind.
			Element e = ElementFactory.create(kind, 1, 2, 0, 3, 100, 100);
			e.state = 3;
			board.addStroke(e);
		}
		board.saveToStore();
		SketchBoard loaded = new SketchBoard(100, 100);
		loaded.loadFromStore();
		Vector strokes = (Vector) Phone.field(loaded, "strokes");
		assertEquals(6, strokes.size());
		for (int kind = 0; kind < 6; kind++) {
			assertEquals(ElementFactory.create(kind, 0, 0, 0, 0, 9, 9).getClass(), strokes.elementAt(kind).getClass());
		}
	}

	@Test
	public void e_exitEndsTheMidlet() throws Exception {
		Phone.press("Exit");
		// Waits up to 5 seconds for the emulator to drop this MIDlet.
		for (int i = 0; i < 50 && org.microemu.MIDletBridge.getCurrentMIDlet() == platform.ScreenFactory.midlet; i++) {
			Thread.sleep(100);
		}
		assertNotSame(platform.ScreenFactory.midlet, org.microemu.MIDletBridge.getCurrentMIDlet());
	}
}
