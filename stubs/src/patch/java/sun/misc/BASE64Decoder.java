/*
 * Stand-in for the JDK's sun.misc.BASE64Decoder, removed in Java 9 (not on Maven Central): only the
 * member this project calls. It is patched into the module jdk.unsupported (see README).
 */
package sun.misc;

import java.io.IOException;
import java.util.Base64;

public class BASE64Decoder {

	/**
	 * Decodes Base64 text; line breaks and other whitespace inside it are skipped. Text that is not
	 * Base64 gives an IOException, as callers expect.
	 */
	public byte[] decodeBuffer(String text) throws IOException {
		try {
			return Base64.getDecoder().decode(text.replaceAll("\\s", ""));
		} catch (IllegalArgumentException e) {
			throw new IOException(e.getMessage(), e);
		}
	}
}
