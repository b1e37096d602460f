package com.selnotix.kmss.third.ftsearch.utils;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Streams and bytes.
 */
public class ByteAndStreamUtils {

	/** Every byte left in the stream; the stream is not closed. */
	public static byte[] StreamToBytes(InputStream in) throws IOException {
		return IOUtils.toByteArray(in);
	}
}
