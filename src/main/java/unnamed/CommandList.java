package unnamed;

import java.util.Vector;

/** A list of commands that can be compared with and copied from another. */
public final class CommandList extends Vector {
	public final boolean sameAs(CommandList other) {
		if (size() != other.size()) {
			return false;
		}
		for (int i = 0; i < size(); i++) {
			// Commands are compared by identity, so equal-looking commands that are different
			// objects make the lists differ.
			if (elementAt(i) != other.elementAt(i)) {
				return false;
			}
		}
		return true;
	}

	public final void copyFrom(CommandList other) {
		removeAllElements();
		for (int i = 0; i < other.size(); i++) {
			addElement(other.elementAt(i));
		}
	}
}
