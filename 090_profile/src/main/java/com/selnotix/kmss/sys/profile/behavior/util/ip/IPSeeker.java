package com.selnotix.kmss.sys.profile.behavior.util.ip;

import com.selnotix.kmss.util.ResourceUtil;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Looks up the region of an IPv4 address in an IP database of the QQWry format (a GBK text per
 * address range), read from the file "qqwry.dat" in the resource folder. Without the file, or for
 * an address not found, the region is "".
 */
public class IPSeeker {

	private static final Log logger = LogFactory.getLog(IPSeeker.class);

	private static final int IP_RECORD_LENGTH = 7;

	private static final byte REDIRECT_MODE_1 = 0x01;

	private static final byte REDIRECT_MODE_2 = 0x02;

	private static IPSeeker instance;

	private MappedByteBuffer buffer;

	private long indexBegin;

	private long indexEnd;

	private IPSeeker() {
		File file = new File(ResourceUtil.KMSS_RESOURCE_PATH, "qqwry.dat");
		if (!file.exists()) {
			logger.warn("IP地址库不存在：" + file.getAbsolutePath());
			return;
		}
		try (RandomAccessFile raf = new RandomAccessFile(file, "r")) {
			buffer = raf.getChannel().map(FileChannel.MapMode.READ_ONLY, 0, raf.length());
			buffer.order(java.nio.ByteOrder.LITTLE_ENDIAN);
			indexBegin = buffer.getInt(0) & 0xFFFFFFFFL;
			indexEnd = buffer.getInt(4) & 0xFFFFFFFFL;
		} catch (Exception e) {
			logger.error("IP地址库读取失败", e);
			buffer = null;
		}
	}

	public static synchronized IPSeeker getInstance() {
		if (instance == null) {
			instance = new IPSeeker();
		}
		return instance;
	}

	/**
	 * The region (country or province and city) of the address, "" when unknown.
	 */
	public synchronized String getCountry(String ip) {
		if (buffer == null || ip == null) {
			return "";
		}
		long address = toLong(ip);
		if (address < 0) {
			return "";
		}
		long offset = locate(address);
		if (offset < 0) {
			return "";
		}
		return readCountry((int) offset + 4);
	}

	private static long toLong(String ip) {
		String[] parts = ip.trim().split("\\.");
		if (parts.length != 4) {
			return -1;
		}
		long value = 0;
		try {
			for (String part : parts) {
				int n = Integer.parseInt(part);
				if (n < 0 || n > 255) {
					return -1;
				}
				value = (value << 8) | n;
			}
		} catch (NumberFormatException e) {
			return -1;
		}
		return value;
	}

	/**
	 * Binary search of the index for the range holding the address; the offset of its record.
	 */
	private long locate(long address) {
		long low = 0;
		long high = (indexEnd - indexBegin) / IP_RECORD_LENGTH;
		while (low <= high) {
			long mid = (low + high) >>> 1;
			int pos = (int) (indexBegin + mid * IP_RECORD_LENGTH);
			long start = buffer.getInt(pos) & 0xFFFFFFFFL;
			if (address < start) {
				high = mid - 1;
			} else {
				int record = read3(pos + 4);
				long end = buffer.getInt(record) & 0xFFFFFFFFL;
				if (address <= end) {
					return record;
				}
				low = mid + 1;
			}
		}
		return -1;
	}

	private String readCountry(int pos) {
		byte mode = buffer.get(pos);
		if (mode == REDIRECT_MODE_1) {
			int target = read3(pos + 1);
			if (buffer.get(target) == REDIRECT_MODE_2) {
				return readString(read3(target + 1));
			}
			return readString(target);
		}
		if (mode == REDIRECT_MODE_2) {
			return readString(read3(pos + 1));
		}
		return readString(pos);
	}

	private int read3(int pos) {
		return (buffer.get(pos) & 0xFF) | ((buffer.get(pos + 1) & 0xFF) << 8)
				| ((buffer.get(pos + 2) & 0xFF) << 16);
	}

	private String readString(int pos) {
		int end = pos;
		while (end < buffer.limit() && buffer.get(end) != 0) {
			end++;
		}
		byte[] bytes = new byte[end - pos];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = buffer.get(pos + i);
		}
		try {
			return new String(bytes, "GBK");
		} catch (java.io.UnsupportedEncodingException e) {
			return new String(bytes);
		}
	}
}
