/*
 * Stand-in for the phone's media player interface: the members the camera stand-in
 * (Manager) and the MIDlet call.
 */
package javax.microedition.media;

/**
 * The MMAPI Player also has prefetch, stop, deallocate, getState and listener calls.
 */
public interface Player {
	void realize() throws MediaException;

	void start() throws MediaException;

	void close();

	Control getControl(String type);
}
