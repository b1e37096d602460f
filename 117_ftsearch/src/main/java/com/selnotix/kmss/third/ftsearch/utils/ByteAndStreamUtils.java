package com.selnotix.kmss.third.ftsearch.utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;

import org.apache.commons.io.IOUtils;

/**
 * Streams and bytes.
 */
public class ByteAndStreamUtils {

	/** Every byte left in the stream; the stream is not closed. A read error is unchecked. */
	public static byte[] StreamToBytes(InputStream in) {
		try {
			return IOUtils.toByteArray(in);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
