package com.selnotix.kmss.util;

import java.security.SecureRandom;
import java.util.Date;

/**
 * 主键生成器。An id is 32 lowercase hex digits: 11 for the creation time in milliseconds, 4 for a
 * counter and 17 random ones, so ids sort by their creation time and the time can be read back.
 */
public class IDGenerator {

	private static final SecureRandom random = new SecureRandom();

	private static int counter = 0;

	public static String generateID() {
		return generateID(new Date());
	}

	/**
	 * An id carrying the given time.
	 */
	public static String generateID(Date date) {
		return generateID(date.getTime());
	}

	/**
	 * An id carrying the given time in milliseconds.
	 */
	public static String generateID(long time) {
		int count;
		synchronized (IDGenerator.class) {
			counter = (counter + 1) & 0xffff;
			count = counter;
		}
		StringBuilder sb = new StringBuilder(32);
		sb.append(pad(Long.toHexString(time), 11));
		sb.append(pad(Integer.toHexString(count), 4));
		sb.append(pad(Long.toHexString(random.nextLong() & 0xfffffffffffffL), 13));
		sb.append(pad(Integer.toHexString(random.nextInt(0x10000)), 4));
		return sb.toString();
	}

	private static String pad(String hex, int length) {
		StringBuilder sb = new StringBuilder(length);
		for (int i = hex.length(); i < length; i++) {
			sb.append('0');
		}
		return sb.append(hex).toString();
	}

	/**
	 * The creation time held in the first 11 digits of the id.
	 */
	public static Date getIDCreateTime(String id) {
		return new Date(Long.parseLong(id.substring(0, 11), 16));
	}
}
