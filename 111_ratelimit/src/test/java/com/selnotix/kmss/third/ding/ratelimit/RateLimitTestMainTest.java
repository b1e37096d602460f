/*
 * Runs RateLimitTest's main with standard output captured, then polls for up to five seconds until
 * 51 lines have arrived. Each line must report a token, and the largest millisecond figure after
 * the commas must fall between 1.5 and 3 seconds. Standard output is restored in finally, even
 * when main or the wait fails.
 */
package com.selnotix.kmss.third.ding.ratelimit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

/** RateLimitTest's main: 51 threads share 30 permits a second, each waiting up to 3 s. */
public class RateLimitTestMainTest {

	@Test
	public void mainSpacesThePermits() throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		PrintStream out = System.out;
		System.setOut(new PrintStream(bytes, true, "UTF-8"));
		String[] lines;
		try {
			RateLimitTest.main(new String[0]);
			// main may return before its threads print, hence the bounded wait for all 51 lines.
			long end = System.currentTimeMillis() + 5000;
			do {
				Thread.sleep(100);
				lines = bytes.toString("UTF-8").split("\n");
			} while (lines.length < 51 && System.currentTimeMillis() < end);
		} finally {
			System.setOut(out);
		}
		assertEquals(51, lines.length);
		long last = 0;
		for (String line : lines) {
			assertTrue(line, line.startsWith("获取到第 "));
			// The number after the comma is read as milliseconds; the largest of these is the time
			// of the last permit.
			last = Math.max(last, Long.parseLong(line.substring(line.indexOf(',') + 1).trim()));
		}
		// the 51st permit comes 50 intervals of 1/30 s after the first
		assertTrue(String.valueOf(last), last >= 1500 && last < 3000);
		assertTrue(new String(bytes.toByteArray(), StandardCharsets.UTF_8).contains("获取到第 50 个令牌"));
	}
}
