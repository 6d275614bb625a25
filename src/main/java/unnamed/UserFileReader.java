/*
 * Reads the bundled resource /user.txt into a string and returns null when the resource is missing
 * or reading fails.
 */
package unnamed;

import java.io.InputStream;
import java.io.InputStreamReader;

// reads user.txt
public final class UserFileReader {
	public final String readUserFile() {
		String result = null;
		try {
			InputStream stream = getClass().getResourceAsStream("/user.txt");
			if (stream == null) {
				return null;
			}			
			// Uses the platform's default encoding.
			InputStreamReader r = new InputStreamReader(stream);			
			StringBuffer b = new StringBuffer();
			int c;
			while ((c = r.read()) != -1) {
				b.append((char)c);
			}
			result = b.toString();
			r.close();			
			stream.close();			
		} catch (Exception e) { }		
		return result;	
	}
}
