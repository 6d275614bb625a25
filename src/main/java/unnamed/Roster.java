package unnamed;

import java.util.Vector;

// MSN contact list
public final class Roster {
	// contacts known
	private Vector contacts = new Vector(10, 10);
	// groups in contact list
	public Vector groups = new Vector(10, 10);
	// version number
	public int version;
	// revision number
	public int revision;
	// set when a contact has been removed from the roster
	public volatile boolean changed = false;
	public volatile boolean loading = false;

	// parse status text code
	public static int parseStatus(String code) {
		// Maps the seven status codes to 0..6. Any other code also yields 2, so IDL and unknown
		// codes look the same afterwards. A null code throws.
		if (code.equals("NLN"))
			return 0;
		if (code.equals("BSY"))
			return 1;
		if (code.equals("IDL"))
			return 2;
		if (code.equals("BRB"))
			return 3;
		if (code.equals("AWY"))
			return 4;
		if (code.equals("PHN"))
			return 5;
		if (code.equals("LUN"))
			return 6;
		// anything unknown is idle by default
		return 2;
	}

	// get number of contacts
	public final synchronized int getContactCount() {
		return contacts.size();
	}

	// get contact by index
	public final synchronized OptionItem getContact(int index) {
		return (OptionItem) contacts.elementAt(index);
	}

	// add roster group
	private synchronized void addGroup(String name) {
		GroupItem group = new GroupItem(name);
		groups.addElement(group);
	}

	// add user to a group
	private synchronized void addContactToGroupNamed(String userEmail, String userName, String group) {
		// find group by name
		GroupItem g = findGroup(group);

		// also add to contact repository if not found
		OptionItem contact;
		// Contacts are keyed by email, so a contact listed in several groups is one shared
		// OptionItem, and removeContact drops it from all of them.
		if ((contact = findContact(userEmail)) == null) {
			contact = new OptionItem(userEmail, userName);
			contacts.addElement(contact);
		}
		// The group must already exist: findGroup returns null for an unknown name and this line
		// then throws. load adds each group before its members.
		g.members.addElement(contact);
	}

	/**
	 * groupid is an index into groups; an out-of-range value throws from elementAt.
	 */
	public final synchronized void addContactToGroup(String userEmail, String userName, int groupid) {
		// get group by index
		GroupItem g = (GroupItem) groups.elementAt(groupid);

		// also add to contact repository if not found
		OptionItem contact;
		if ((contact = findContact(userEmail)) == null) {
			contact = new OptionItem(userEmail, userName);
			contacts.addElement(contact);
		}
		g.members.addElement(contact);
	}

	// find contact in repository by email address
	public final synchronized OptionItem findContact(String userEmail) {
		for (int i = 0; i < contacts.size(); i++) {
			OptionItem contact = (OptionItem) contacts.elementAt(i);
			if (contact.label.equals(userEmail))
				return contact;
		}
		return null;
	}

	// remove contact from roster
	public final synchronized void removeContact(OptionItem contact) {
		// remove from repository
		contacts.removeElement(contact);

		// remove from groups
		for (int i = 0; i < groups.size(); i++) {
			GroupItem group = (GroupItem) groups.elementAt(i);
			group.members.removeElement(contact);
		}

		// Set even when the contact was not in the roster.
		this.changed = true;
	}

	// find group by name
	private synchronized GroupItem findGroup(String name) {
		for (int i = 0; i < groups.size(); i++) {
			GroupItem group = (GroupItem) groups.elementAt(i);
			if (group.name.compareTo(name) == 0)
				return group;
		}
		return null;
	}

	// load from server response, returns redirect target or null
	public final String load(String result) throws Exception {
		// Both lists are emptied before parsing, so a redirect, error or malformed response leaves
		// the roster empty.
		groups.removeAllElements();
		contacts.removeAllElements();

		String[] args = AppUtil.splitWords(result);

		// Example "ok 3 7 1 G 2 u1 n1 u2 n2" gives version 3, revision 7, and one group G with
		// members u1 and u2. Group and member names are URL-decoded; emails are taken as they are.
		if (args[0].compareTo("ok") == 0) {
			// args 1 and 2 are version and revision numbers
			version = Integer.parseInt(args[1]);
			revision = Integer.parseInt(args[2]);

			// following revision, is definition for each group:
			//	GroupName MemberCount
			int groupCount = Integer.parseInt(args[3]);
			int i = 4;
			for (int groupNum = 0; groupNum < groupCount; groupNum++) {
				// i walks through the tokens in order. A response shorter than its counts claim
				// throws ArrayIndexOutOfBoundsException, and a non-numeric count throws
				// NumberFormatException.
				String ownerGroupName = AppUtil.urlDecode(args[i++]);
				String groupName = AppUtil.fromByteString(ownerGroupName);

				// create group
				addGroup(groupName);

				int memberCount = Integer.parseInt(args[i++]);

				// members follow:
				//    MemberEmail MemberName
				for (int member = 0; member < memberCount; member++) {
					String userEmail = args[i++];
					String userName = AppUtil.urlDecode(args[i++]);
					userName = AppUtil.fromByteString(userName);

					// create user and add
					addContactToGroupNamed(userEmail, userName, groupName);
				}
			}
		}
		else {
			// Only "ok" and "redirect" are accepted. Any other first word throws.
			if (args[0].compareTo("redirect") == 0)
				return args[1];
			else
				throw new Exception("undefined");
		}

		return null;
	}
}
