package com.selnotix.kmss.util;

import java.io.IOException;
import java.io.InputStream;

/**
 * 文件类型：the real type of a file read from its first bytes, whatever its name says.
 */
public class FileTypeUtil {

	private static final String[][] HEADERS = { { "ffd8ff", "jpg" }, { "89504e47", "png" },
			{ "47494638", "gif" }, { "424d", "bmp" }, { "49492a00", "tif" }, { "4d4d002a", "tif" },
			{ "25504446", "pdf" }, { "504b0304", "zip" }, { "52617221", "rar" },
			{ "377abcaf271c", "7z" }, { "1f8b08", "gz" }, { "d0cf11e0a1b11ae1", "doc" },
			{ "7b5c727466", "rtf" }, { "4d5a", "exe" }, { "7f454c46", "elf" },
			{ "3c3f786d6c", "xml" }, { "3c68746d6c", "html" }, { "3c21444f43", "html" },
			{ "cafebabe", "class" }, { "494433", "mp3" }, { "52494646", "wav" },
			{ "000000", "mp4" } };

	/**
	 * The type of the stream's content ("jpg", "png", "pdf", "zip", "doc" for the old office
	 * files, "exe" ...), or null when the header is not known. Reads at most 8 bytes.
	 */
	public static String getFileType(InputStream in) {
		byte[] head = new byte[8];
		int length;
		try {
			length = in.read(head);
		} catch (IOException e) {
			return null;
		}
		if (length <= 0) {
			return null;
		}
		byte[] read = new byte[length];
		System.arraycopy(head, 0, read, 0, length);
		String hex = StringUtil.toHexString(read);
		for (String[] header : HEADERS) {
			if (hex.startsWith(header[0])) {
				return header[1];
			}
		}
		return null;
	}
}
