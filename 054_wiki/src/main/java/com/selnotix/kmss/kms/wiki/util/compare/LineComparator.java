/*
 * Splits a text stream into lines so RangeDifferencer can compare two texts line by line. Two
 * lines match only when their strings are equal.
 */
package com.selnotix.kmss.kms.wiki.util.compare;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * 按行比较的文本：每一行是一个比较单位
 */
public class LineComparator implements IRangeComparator {

	private final List<String> lines = new ArrayList<String>();

	public LineComparator(InputStream is, String encoding) throws IOException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(is,
				encoding));
		String line;
		// readLine drops the line terminator, so a line ending in LF and the same line ending in
		// CRLF compare equal.
		while ((line = reader.readLine()) != null) {
			lines.add(line);
		}
	}

	public String getLine(int index) {
		return lines.get(index);
	}

	@Override
	public int getRangeCount() {
		return lines.size();
	}

	@Override
	public boolean rangesEqual(int ourIndex, IRangeComparator other,
			int otherIndex) {
		// A comparator of any other type never matches.
		return other instanceof LineComparator
				&& getLine(ourIndex).equals(
						((LineComparator) other).getLine(otherIndex));
	}

	@Override
	public boolean skipRangeComparison(int length, int maxLength,
			IRangeComparator other) {
		return false;
	}
}
