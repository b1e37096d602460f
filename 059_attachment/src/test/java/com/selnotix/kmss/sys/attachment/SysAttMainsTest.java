package com.selnotix.kmss.sys.attachment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.selnotix.kmss.sys.attachment.actions.Test;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.HashSet;
import java.util.Set;

/** The command-line main of the attachments, its output read. */
public class SysAttMainsTest {

	/**
	 * 10,000 threads fill one unsynchronised map and print the running count. A thread that the shared map throws
	 * at prints nothing, so the lines are read until no more come: each thread's line holds a count of its own.
	 */
	@org.junit.Test
	public void threadsCount() throws Exception {
		PrintStream old = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buffer, true, "UTF-8"));
		String[] lines;
		try {
			Test.main(new String[0]);
			int seen = -1;
			for (int i = 0; i < 600; i++) {
				Thread.sleep(500);
				lines = buffer.toString("UTF-8").split("\n");
				// a pause in the lines ends the reading only once the count asserted below is reached
				if (lines.length == 10000 || lines.length == seen && lines.length > 9000) {
					break;
				}
				seen = lines.length;
			}
		} finally {
			System.setOut(old);
		}
		int printed = 0;
		Set<String> counts = new HashSet<>();
		for (String line : buffer.toString("UTF-8").split("\n")) {
			if (line.matches("Thread-\\d+  \\d+")) {
				printed++;
				counts.add(line.substring(line.indexOf("  ") + 2));
			}
		}
		assertTrue(printed > 9000);
		assertEquals(printed, counts.size());
	}
}
