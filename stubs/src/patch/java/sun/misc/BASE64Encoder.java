/*
 * Stand-in for the JDK's sun.misc.BASE64Encoder, removed in Java 9 (not on Maven Central): only the
 * member this project calls. It is patched into the module jdk.unsupported (see README).
 */
package sun.misc;

import java.util.Base64;

public class BASE64Encoder {

	/**
	 * Standard Base64 on one line: callers put the result into data: URLs, HTTP Basic headers and
	 * XML values, where line breaks would not belong.
	 */
	public String encode(byte[] data) {
		return Base64.getEncoder().encodeToString(data);
	}
}
