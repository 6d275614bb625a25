package unnamed;

/**
 * A row of the contact list: a group or a contact.
 */
public interface Dimensions {

	/** Returns 0 for a group row and 1 for a contact row. */
	int getKind();

	/** Returns the group's open/closed status or the contact's presence state. */
	int getStatus();
}
