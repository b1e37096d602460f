/*
 * Converts between objects and bytes for Redis storage: whole objects by Java serialization,
 * strings by encoding, and longs as eight big-endian bytes. Null passes through toByte, toObject,
 * str2Byte and byte2String as null, and failures during serialization or deserialization are
 * rethrown as RuntimeException.
 */
package com.selnotix.kmss.sys.cache.redis;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.apache.poi.util.IOUtils;

public abstract class SerializeUtils {
	public static final Charset UTF8 = Charset.forName("UTF-8");

	public static byte[] toByte(Object object) {
		if (object == null) {
			return null;
		}
		ByteArrayOutputStream bos = null;
		ObjectOutputStream oos = null;
		try {
			bos = new ByteArrayOutputStream();
			oos = new ObjectOutputStream(bos);

			oos.writeObject(object);
			return bos.toByteArray();
		} catch (IOException e) {
			throw new RuntimeException(e);
		} finally {
			IOUtils.closeQuietly(oos);
			IOUtils.closeQuietly(bos);
		}
	}

	/**
	 * Uses the platform default charset, as byteArray2StringList does, whereas str2Byte and
	 * byte2String fix UTF-8.
	 */
	public static byte[][] stringList2ByteArray(List<String> objects) {
		byte[][] array = new byte[objects.size()][];
		for (int i = 0; i < objects.size(); i++) {
			array[i] = objects.get(i).getBytes();
		}
		return array;
	}

	public static Object toObject(byte[] bs) {
		if (bs == null) {
			return null;
		}
		ByteArrayInputStream bis = null;
		ObjectInputStream ois = null;
		try {
			bis = new ByteArrayInputStream(bs);
			ois = new ObjectInputStream(bis);

			return ois.readObject();

		} catch (Exception e) {
			throw new RuntimeException(e);
		} finally {
			IOUtils.closeQuietly(ois);
			IOUtils.closeQuietly(bis);
		}
	}

	public static List<String> byteArray2StringList(Set<byte[]> array) {
		List<String> list = new ArrayList<String>();
		for (byte[] bs : array) {
			list.add(new String(bs));
		}
		return list;
	}

	public static byte[] str2Byte(String str) {
		return str == null ? null : str.getBytes(UTF8);
	}

	public static String byte2String(byte[] bs) {
		return bs == null ? null : new String(bs, UTF8);
	}

	/**
	 * Puts the most significant byte first, so 258 becomes the bytes 0,0,0,0,0,0,1,2.
	 */
	public static byte[] longToBytes(long l) {
		byte b[] = new byte[8];
		b[0] = (byte) (l >>> 56);
		b[1] = (byte) (l >>> 48);
		b[2] = (byte) (l >>> 40);
		b[3] = (byte) (l >>> 32);
		b[4] = (byte) (l >>> 24);
		b[5] = (byte) (l >>> 16);
		b[6] = (byte) (l >>> 8);
		b[7] = (byte) l;
		return b;
	}

	/**
	 * Masks each byte after widening so its sign extension cannot set higher bits; byte -1 at b[7]
	 * adds 0xff, not -1. The array needs at least eight bytes.
	 */
	public static long bytesToLong(byte[] b) {
		long l = ((long) b[0] << 56) & 0xff00000000000000L;
		l |= ((long) b[1] << 48) & 0xff000000000000L;
		l |= ((long) b[2] << 40) & 0xff0000000000L;
		l |= ((long) b[3] << 32) & 0xff00000000L;
		l |= ((long) b[4] << 24) & 0xff000000L;
		l |= ((long) b[5] << 16) & 0xff0000L;
		l |= ((long) b[6] << 8) & 0xff00L;
		l |= b[7] & 0xffL;
		return l;
	}

	// test
	public static void main(String[] args) {
		// Round-trips the current time and its negation through longToBytes and bytesToLong,
		// printing true for each match.
		long l = System.currentTimeMillis();
		System.out.println(bytesToLong(longToBytes(l)) == l);
		l = -l;
		System.out.println(bytesToLong(longToBytes(l)) == l);
	}
}
