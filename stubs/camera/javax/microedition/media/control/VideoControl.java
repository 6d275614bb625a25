/*
 * Stand-in for the phone camera's video control (see javax.microedition.media.Manager here).
 */
package javax.microedition.media.control;

import javax.microedition.media.Control;
import javax.microedition.media.MediaException;

/**
 * The MMAPI VideoControl extends GUIControl, not Control, and has display-size and location calls.
 */
public interface VideoControl extends Control {
	int USE_DIRECT_VIDEO = 1;

	Object initDisplayMode(int mode, Object arg);

	void setVisible(boolean visible);

	byte[] getSnapshot(String type) throws MediaException;
}
