package com.selnotix.kmss.sys.ftsearch.util;

/**
 * Guesses the character set of a text file from its bytes: a byte order mark, then valid UTF-8,
 * then the Chinese double-byte sets (GB18030 or Big5). detectEncoding gives an index into javaname
 * and nicename, which both hold names that Java's Charset accepts.
 */
public class BytesEncodingDetect {

	public static final int GB18030 = 0;

	public static final int UTF8 = 1;

	public static final int UTF16LE = 2;

	public static final int UTF16BE = 3;

	public static final int BIG5 = 4;

	public static final int ASCII = 5;

	public static final String[] javaname = { "GB18030", "UTF-8", "UTF-16LE", "UTF-16BE", "Big5", "US-ASCII" };

	public static final String[] nicename = { "GB18030", "UTF-8", "UTF-16LE", "UTF-16BE", "Big5", "US-ASCII" };

	public int detectEncoding(byte[] raw) {
		if (raw == null || raw.length == 0) {
			return ASCII;
		}
		if (raw.length >= 3 && (raw[0] & 0xFF) == 0xEF && (raw[1] & 0xFF) == 0xBB && (raw[2] & 0xFF) == 0xBF) {
			return UTF8;
		}
		if (raw.length >= 2 && (raw[0] & 0xFF) == 0xFF && (raw[1] & 0xFF) == 0xFE) {
			return UTF16LE;
		}
		if (raw.length >= 2 && (raw[0] & 0xFF) == 0xFE && (raw[1] & 0xFF) == 0xFF) {
			return UTF16BE;
		}
		boolean highByte = false;
		for (byte b : raw) {
			if ((b & 0x80) != 0) {
				highByte = true;
				break;
			}
		}
		if (!highByte) {
			return ASCII;
		}
		if (isUtf8(raw)) {
			return UTF8;
		}
		return big5Score(raw) > gbScore(raw) ? BIG5 : GB18030;
	}

	private static boolean isUtf8(byte[] raw) {
		int i = 0;
		while (i < raw.length) {
			int b = raw[i] & 0xFF;
			int follow;
			if (b < 0x80) {
				follow = 0;
			} else if (b >= 0xC2 && b <= 0xDF) {
				follow = 1;
			} else if (b >= 0xE0 && b <= 0xEF) {
				follow = 2;
			} else if (b >= 0xF0 && b <= 0xF4) {
				follow = 3;
			} else {
				return false;
			}
			for (int k = 1; k <= follow; k++) {
				// a sequence cut by the end of the buffer still counts as UTF-8
				if (i + k >= raw.length) {
					return true;
				}
				if ((raw[i + k] & 0xC0) != 0x80) {
					return false;
				}
			}
			i += follow + 1;
		}
		return true;
	}

	/** Pairs in the GB2312 hanzi area (lead B0-F7, trail A1-FE). */
	private static int gbScore(byte[] raw) {
		int score = 0;
		for (int i = 0; i < raw.length - 1; i++) {
			int lead = raw[i] & 0xFF;
			if (lead < 0x80) {
				continue;
			}
			int trail = raw[i + 1] & 0xFF;
			if (lead >= 0xB0 && lead <= 0xF7 && trail >= 0xA1 && trail <= 0xFE) {
				score++;
			}
			i++;
		}
		return score;
	}

	/** Pairs in the Big5 common hanzi area (lead A4-C6, trail 40-7E or A1-FE). */
	private static int big5Score(byte[] raw) {
		int score = 0;
		for (int i = 0; i < raw.length - 1; i++) {
			int lead = raw[i] & 0xFF;
			if (lead < 0x80) {
				continue;
			}
			int trail = raw[i + 1] & 0xFF;
			if (lead >= 0xA4 && lead <= 0xC6
					&& ((trail >= 0x40 && trail <= 0x7E) || (trail >= 0xA1 && trail <= 0xFE))) {
				score++;
			}
			i++;
		}
		return score;
	}
}
