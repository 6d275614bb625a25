/*
 * Stand-in for the phone's camera, which MicroEmulator does not have. It comes before the
 * MicroEmulator jar on the class path. createPlayer("capture://video") gives a player whose
 * VideoControl snapshot is the PNG file named by the system property camera.image. Like a
 * phone's, the camera is held from createPlayer until that player is closed.
 */
package javax.microedition.media;

import java.nio.file.Files;
import java.nio.file.Paths;

import javax.microedition.media.control.VideoControl;

public final class Manager {
	private static boolean held;

	public static Player createPlayer(String locator) throws MediaException {
		if (!"capture://video".equals(locator)) {
			throw new MediaException("no player for " + locator);
		}
		if (held) {
			throw new MediaException("camera in use");
		}
		held = true;
		final VideoControl video = new VideoControl() {
			// Always null here; on a real phone USE_GUI_PRIMITIVE gives an Item that shows the
			// video.
			public Object initDisplayMode(int mode, Object arg) {
				return null;
			}

			public void setVisible(boolean visible) {
			}

			public byte[] getSnapshot(String type) throws MediaException {
				String file = System.getProperty("camera.image");
				if (file == null) {
					throw new MediaException("no camera image set (camera.image)");
				}
				try {
					return Files.readAllBytes(Paths.get(file));
				} catch (Exception e) {
					throw new MediaException(e.toString());
				}
			}
		};
		return new Player() {
			public void realize() {
			}

			public void start() {
			}

			public void close() {
				held = false;
			}

			// The control is given in any state; a real player throws IllegalStateException before
			// realize or after close.
			public Control getControl(String type) {
				return "VideoControl".equals(type) ? video : null;
			}
		};
	}
}
