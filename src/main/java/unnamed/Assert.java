package unnamed;

/** Checks a condition, and throws an exception if not true. */
public final class Assert {

	/** Throws exception with given message, if the given condition is false. */
	public static void check(boolean condition, String messageIfFalse)
			throws Exception {
		// Prints the message, then throws it, so callers must handle or pass on the Exception.
		if (!condition) {
			System.out.println("assert: " + messageIfFalse);
			throw new Exception(messageIfFalse);
		}
	}
}
