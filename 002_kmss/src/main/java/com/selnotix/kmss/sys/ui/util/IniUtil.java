/*
 * Reads the file line by line into an insertion-ordered map; a repeated key takes the later value
 * but keeps its first position.
 */
package com.selnotix.kmss.sys.ui.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Reads an ini file (UTF-8) into a map: "key=value" lines; section headers, comments (";" or "#")
 * and blank lines are skipped.
 */
public class IniUtil {

	public static Map<String, String> loadIniFile(File file) throws IOException {
		Map<String, String> values = new LinkedHashMap<String, String>();
		BufferedReader reader = new BufferedReader(
				new InputStreamReader(new FileInputStream(file), "UTF-8"));
		try {
			String line;
			while ((line = reader.readLine()) != null) {
				line = line.trim();
				// trim keeps a byte order mark, so it is cut here.
				if (line.startsWith("\uFEFF")) {
					line = line.substring(1);
				}
				if (line.length() == 0 || line.startsWith(";") || line.startsWith("#")
						|| line.startsWith("[")) {
					continue;
				}
				int index = line.indexOf('=');
				// A line without '=' or beginning with it is dropped; "a=b=c" gives key a and
				// value "b=c".
				if (index > 0) {
					values.put(line.substring(0, index).trim(), line.substring(index + 1).trim());
				}
			}
		} finally {
			reader.close();
		}
		return values;
	}
}
