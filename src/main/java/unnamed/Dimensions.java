package unnamed;

/**
 * Methods end in 2, probably to avoid a clash with same-named Canvas and Image methods.
 */
public interface Dimensions {

	/** Returns the width in pixels. */
	int getWidth2();

	/** Returns the height in pixels. */
	int getHeight2();
}
