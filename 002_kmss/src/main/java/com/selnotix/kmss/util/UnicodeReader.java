/*
 * Decodes a byte stream into characters, picking the charset on the first read or close. Up to
 * four leading bytes are checked for a byte order mark, and any bytes after the mark are pushed
 * back. An InputStreamReader over the pushback stream then does all further decoding.
 */
package com.selnotix.kmss.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PushbackInputStream;
import java.io.Reader;

/**
 * A reader that takes the encoding from the byte order mark at the start of the stream (UTF-8,
 * UTF-16, UTF-32), skipping the mark, and else uses the given default encoding.
 */
public class UnicodeReader extends Reader {

	private static final int BOM_SIZE = 4;

	private final PushbackInputStream in;

	private final String defaultEncoding;

	private InputStreamReader reader;

	public UnicodeReader(InputStream in, String defaultEncoding) {
		this.in = new PushbackInputStream(in, BOM_SIZE);
		this.defaultEncoding = defaultEncoding;
	}

	public String getEncoding() {
		return reader == null ? null : reader.getEncoding();
	}

	private void init() throws IOException {
		if (reader != null) {
			return;
		}
		byte[] bom = new byte[BOM_SIZE];
		// n may be below four, or -1 on an empty stream; then unread is at most zero and nothing
		// is pushed back.
		int n = in.read(bom, 0, bom.length);
		String encoding;
		int unread;
		if (n >= 4 && bom[0] == 0 && bom[1] == 0 && bom[2] == (byte) 0xFE && bom[3] == (byte) 0xFF) {
			encoding = "UTF-32BE";
			unread = n - 4;
		} else if (n >= 4 && bom[0] == (byte) 0xFF && bom[1] == (byte) 0xFE && bom[2] == 0
				&& bom[3] == 0) {
			// This test must come before UTF-16LE, because that mark, FF FE, is also the start of
			// this one.
			encoding = "UTF-32LE";
			unread = n - 4;
		} else if (n >= 3 && bom[0] == (byte) 0xEF && bom[1] == (byte) 0xBB
				&& bom[2] == (byte) 0xBF) {
			encoding = "UTF-8";
			unread = n - 3;
		} else if (n >= 2 && bom[0] == (byte) 0xFE && bom[1] == (byte) 0xFF) {
			encoding = "UTF-16BE";
			unread = n - 2;
		} else if (n >= 2 && bom[0] == (byte) 0xFF && bom[1] == (byte) 0xFE) {
			encoding = "UTF-16LE";
			unread = n - 2;
		} else {
			encoding = defaultEncoding;
			unread = n;
		}
		if (unread > 0) {
			// Pushes back only the bytes after the mark; e.g. for UTF-8 with n = 4 it unreads
			// bom[3] alone.
			in.unread(bom, n - unread, unread);
		}
		// With a null default and no mark, the reader falls back to the platform charset.
		reader = encoding == null ? new InputStreamReader(in) : new InputStreamReader(in, encoding);
	}

	@Override
	public int read(char[] cbuf, int off, int len) throws IOException {
		init();
		return reader.read(cbuf, off, len);
	}

	@Override
	public void close() throws IOException {
		// Close also runs init, so closing a reader that was never read still consumes up to four
		// bytes first.
		init();
		reader.close();
	}
}
