package com.selnotix.kmss.sys.attachment.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stream helpers of the attachment module.
 */
public class IOUtil {

	private static final int BUFFER_SIZE = 8192;

	/**
	 * Copies the whole input to the output and flushes it; neither stream is closed. Returns the
	 * number of bytes copied.
	 */
	public static long write(InputStream input, OutputStream output) throws IOException {
		byte[] buf = new byte[BUFFER_SIZE];
		long count = 0;
		int n;
		while ((n = input.read(buf)) != -1) {
			output.write(buf, 0, n);
			count += n;
		}
		output.flush();
		return count;
	}
}
