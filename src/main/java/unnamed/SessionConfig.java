/*
 * Holds the lifecycle status, volatile so polling loops on other threads see changes made by the
 * MIDlet.
 */
package unnamed;

public final class SessionConfig {
      public volatile int status;

  }
